/*
 * Completes a push enrolment once the user confirms the dialog. It packs the captured issuer,
 * account, secret, algorithm and certificate details into a result Intent and finishes AddActivity
 * with RESULT_OK. The certificate supplies the expiry and serial number. The token text and the
 * URL are combined into a Base64 field inside a six-field mode string. All inputs are captured at
 * construction and only read in onClick.
 */
package app.otpkey.ui;

import ref.PemKeyHolder;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;

import com.valmeto.authenticator.AddActivity;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import java.nio.charset.Charset;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Date;

public final class PushEnrollConfirmListener implements DialogInterface.OnClickListener {
    public final Object algorithm;
    public final Object account;
    /**
     * Only element 0 is read: it is the number of leading token bytes to decode as UTF-8, and it
     * must not exceed token.length.
     */
    public final int[] tokenLength;
    public final PemKeyHolder credential;
    public final String url;
    public final Object issuer;
    public final X509Certificate certificate;
    public final byte[] token;
    public final AddActivity activity;

    public PushEnrollConfirmListener(
            Object issuer, PemKeyHolder priKeyPEM,
            Object algorithm, X509Certificate certificate,
            byte[] token, int[] tokenLen,
            String url,
            AddActivity activity, Object account) {
        this.issuer = issuer;
        this.credential = priKeyPEM;
        this.algorithm = algorithm;
        this.certificate = certificate;
        this.token = token;
        this.tokenLength = tokenLen;
        this.url = url;
        this.activity = activity;
        this.account = account;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object issuer = this.issuer;
        PemKeyHolder priKeyPEM = this.credential;
        Object algorithm = this.algorithm;
        X509Certificate certificate = this.certificate;
        byte[] token = this.token;
        int[] tokenLen = this.tokenLength;
        String url = this.url;
        AddActivity activity = this.activity;
        Object account = this.account;
        int defaultFlag = AddActivity.DEFAULT_FLAG2;
        Intrinsics.checkNotNullParameter(priKeyPEM, "$priKeyPEM");
        Intrinsics.checkNotNullParameter(token, "$token");
        Intrinsics.checkNotNullParameter(tokenLen, "$tokenLen");
        Intrinsics.checkNotNullParameter(url, "$url");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // String.valueOf turns a null issuer into the text "null". Account and algorithm go
        // through toString() instead, so they must not be null.
        String issuerName = String.valueOf(issuer);
        // The secret is whatever the holder's pem field carries, cast to String; a non-String value
        // fails here with ClassCastException.
        String secret = (String) priKeyPEM.pem;
        Timestamp cts = new Timestamp(new Date().getTime());
        // two minutes from now, in seconds
        long otpCounter = (cts.getTime() / 1000) + ((long) 120);
        // exp keeps the certificate's notAfter in milliseconds, while counter later holds the same
        // instant in seconds. For example, 5,000,000 ms gives a counter of 5,000.
        long exp = certificate.getNotAfter().getTime();
        String sn = String.valueOf(certificate.getSerialNumber());
        StringBuilder payload = new StringBuilder().append(new String(token, 0, tokenLen[0], Charsets.UTF_8)).append("\nenrollPUSH\n").append(url);
        Charset charset = Charsets.UTF_8;
        byte[] bytes = payload.toString().getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        // Base64.DEFAULT wraps its output with newlines, which the next line strips so the field
        // stays on one line. The Base64 alphabet has no ';', so this field cannot break the mode's
        // field split.
        byte[] encode = Base64.encode(bytes, 0);
        Intrinsics.checkNotNullExpressionValue(encode, "encode((String(token,0, \u2026eArray(), Base64.DEFAULT)");
        String sig = StringsKt.replace(new String(encode, charset), "\n", "", false);
        // Six fields: push, 2048, exp, sn, sig and otpCounter. MainResultListener's rule of at
        // least five parts therefore gives this mode type 100.
        String mode = "push;" + 2048 + ";" + exp + ";" + sn + ";" + sig + ";" + otpCounter;
        activity.logDebug(">>> mode:" + mode);
        long counter = certificate.getNotAfter().getTime() / 1000;
        Intent intent = new Intent();
        intent.putExtra("issuer", issuerName);
        intent.putExtra("account", account.toString());
        intent.putExtra("secret", secret);
        intent.putExtra("algorithm", algorithm.toString());
        intent.putExtra("digits", 8);
        intent.putExtra("mode", mode);
        intent.putExtra("period", 30);
        intent.putExtra("counter", counter);
        // When editing, the existing id and index are sent along. An id extra is what makes
        // MainResultListener update the credential rather than insert it.
        if (activity.isEditing) {
            intent.putExtra("id", activity.credentialId);
            intent.putExtra("index", activity.credentialIndex);
        }
        intent.putExtra("icon", "");
        // -1 is RESULT_OK. The result is set before finish() so the launching screen receives it.
        activity.setResult(-1, intent);
        activity.finish();
    }
}
