/*
 * Builds a result Intent from the enrollment values captured in the constructor when the dialog is
 * clicked, then finishes AddActivity with that result. The "mode" extra is a semicolon-joined
 * string of a fixed tag, 2048, the certificate expiry in milliseconds, its serial number, a
 * one-line Base64 of the token, "enrollQRS" and the url, and a deadline 120 seconds past the
 * current time in seconds. When the activity is editing, its credential id and index are added as
 * well.
 */
package app.otpkey.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;

import com.valmeto.authenticator.AddActivity;

import java.nio.charset.Charset;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import ref.PemKeyHolder;

public final class ResultClickListener implements DialogInterface.OnClickListener {
    public final Object issuer;
    /**
     * The holder's pem value becomes the "secret" extra.
     */
    public final PemKeyHolder privateKeyHolder;
    public final Object algorithm;
    public final X509Certificate certificate;
    public final String token;
    public final String url;
    public final AddActivity activity;
    public final Object account;


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent3;
        // String.valueOf turns a null issuer into "null", while account and algorithm below are
        // converted with toString.
        String issuer = String.valueOf((Object) this.issuer);
        String secret = (String) this.privateKeyHolder.pem;

        long nn = new Timestamp(new Date().getTime()).getTime();
        // The deadline is in seconds; for example, nn = 5,000 ms gives cs = 5 + 120 = 125.
        long cs =  (nn/1000)+ 120;

        long before = this.certificate.getNotAfter().getTime();
        String serialNumber = String.valueOf((Object)this.certificate.getSerialNumber());

        String msg = this.token + "\n" + "enrollQRS" + "\n" + this.url;
        Charset charset = Charsets.UTF_8;
        byte[] msgBs = msg.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(msgBs, "this as java.lang.String).getBytes(charset)");
        // Base64 DEFAULT breaks lines every 76 characters and ends with a newline, so the next
        // steps strip every "\n" to keep the value inside one semicolon field.
        byte[] encodedBs = Base64.encode(msgBs, 0);
        Intrinsics.checkNotNullExpressionValue(encodedBs, "encode((\"$_token\\nenroll\u2026eArray(), Base64.DEFAULT)");
        String encoded = new String(encodedBs, charset);
        String encodedRemovedCR = StringsKt.replace(encoded, "\n", "", false);
        String mode2 = "qrs" + ";" + 2048 + ";" + before + ";" + serialNumber + ";" + encodedRemovedCR + ";" + cs;
        // The same expiry instant as before, but in seconds instead of milliseconds.
        long counter = this.certificate.getNotAfter().getTime() / ((long)1000);

        Intent intent = new Intent();
        intent.putExtra("issuer", issuer);
        intent.putExtra("account", account.toString());
        intent.putExtra("secret", secret);
        intent.putExtra("algorithm", algorithm.toString());
        // Digits and period are fixed at 8 and 30 here, whatever the form held.
        intent.putExtra("digits", 8);
        intent.putExtra("mode", mode2);
        intent.putExtra("period", 30);
        intent.putExtra("counter", counter);
        if(this.activity.isEditing){
            intent3 = intent;
            intent3.putExtra("id", this.activity.credentialId);
            intent3.putExtra("index", this.activity.credentialIndex);
        } else {
            intent3 = intent;
        }

        intent3.putExtra("icon", "");
        intent3.putExtra("url", this.url);

        // -1 is Activity.RESULT_OK, so the caller receives this Intent as a successful result.
        this.activity.setResult(-1, intent3);
        this.activity.finish();
    }

    public ResultClickListener(Object $issuer, PemKeyHolder priKeyPEM, Object $alg, X509Certificate $cert, String $_token, String $url, AddActivity activity, Object $account) {
        this.issuer = $issuer;
        this.privateKeyHolder = priKeyPEM;
        this.algorithm = $alg;
        this.certificate = $cert;
        this.token = $_token;
        this.url = $url;
        this.activity = activity;
        this.account = $account;
    }
}
