/*
 * Drives enrollment from a scanned code through one Runnable whose mode field picks the step to
 * run. Modes 1 and 2 show a waiting dialog and start a worker thread that runs mode 3 (QRS) or
 * mode 5 (PUSH), and mode 0 posts mode 4 onto the main looper. The worker modes split the scanned
 * text into five lines, generate a key pair and CSR, post a Base64 JSON request to the URL on the
 * first line, and check the nested reply. They then decrypt the returned token with the new key,
 * post a confirmation dialog to the UI thread, and post an EnrollResultTask with the outcome
 * unless an exception escapes. Mode 4 instead reads query parameters from a URI and prefills the
 * account form, and every path shares only the AddActivity, the holder passed in and the
 * activity's isStandardMode flag.
 */
package app.otpkey.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.valmeto.authenticator.AddActivity;
import com.valmeto.authenticator.R;
import com.valmeto.sdk.jni.OTPKEY;

import app.otp.OtpCore;
import ref.PemKeyHolder;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import util.Checks;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance per step; steps chain by building new EnrollTask objects with the same activity and
 * holder, so the holder's text passes unchanged from one step to the next.
 */
public final class EnrollTask implements Runnable {
    /**
     * Any value other than 0 to 4 selects the PUSH enrollment; the code itself chains to it with
     * 5.
     */
    public final int mode;
    public final AddActivity activity;
    /**
     * Its pem field carries the scanned text, either a five-line enrollment message or a URI, and
     * each branch casts it to String.
     */
    public final PemKeyHolder uri;

    @Override
    public final void run() {
        // Wrapping the whole switch lets the checked exceptions from the JSONObject calls pass
        // through rethrow, since run cannot declare them.
        try {
            // 0-2 schedule a later step, 3 enrolls QRS, 4 reads an OTP URI, the rest enrolls PUSH.
            // 3 and the PUSH step run on a worker thread and show their dialogs on the UI thread.
            switch (this.mode) {
                case 0:
                {
                    AddActivity activity = this.activity;
                    PemKeyHolder uri = this.uri;
                    int i = AddActivity.DEFAULT_FLAG2;
                    Checks.checkNotNullParameter(activity, "this$0");
                    Checks.checkNotNullParameter(uri, "$uri");
                    // Posting with a 1 ms delay on the main looper defers the URI parsing until
                    // the current UI message has finished, so mode 4 runs on the UI thread rather
                    // than on a worker.
                    new Handler(Looper.getMainLooper()).postDelayed(new EnrollTask(activity, uri, 4), 1L);
                    return;

                }
                case 1:
                {
                    AddActivity activity = this.activity;
                    PemKeyHolder uri = this.uri;
                    int i = AddActivity.DEFAULT_FLAG2;
                    Checks.checkNotNullParameter(activity, "this$0");
                    Checks.checkNotNullParameter(uri, "$uri");

                    String msg_waiting = activity.getString(R.string.msg_waiting_for_rqs_enroll);
                    Checks.checkNotNullExpressionValue(msg_waiting, "getString(R.string.msg_waiting_for_rqs_enroll)");
                    // The dialog is shown on the calling thread before the worker starts, so it is
                    // already visible while the request runs.
                    activity.showWaitingDialog(msg_waiting);

                    // Mode 3 does the network post, so it runs on a new thread instead of here.
                    new Thread(new EnrollTask(activity, uri, 3)).start();
                    return;
                }
                case 2:
                {
                    AddActivity activity = this.activity;
                    PemKeyHolder uri = this.uri;
                    int i = AddActivity.DEFAULT_FLAG2;
                    Checks.checkNotNullParameter(activity, "this$0");
                    Checks.checkNotNullParameter(uri, "$uri");

                    String message = activity.getString(R.string.msg_waiting_for_push_enroll);
                    Checks.checkNotNullExpressionValue(message, "getString(R.string.msg_waiting_for_push_enroll)");
                    activity.showWaitingDialog(message);
                    // Mode 5 falls to the default branch, the PUSH enrollment, on a new thread.
                    new Thread(new EnrollTask(activity, uri, 5)).start();
                    return;
                }
                case 3:
                {

                    AddActivity activity = this.activity;
                    PemKeyHolder uri = this.uri;
                    int i = AddActivity.DEFAULT_FLAG2;
                    Checks.checkNotNullParameter(activity, "this$0");
                    Checks.checkNotNullParameter(uri, "$uri");

                    // Kotlin's split with limit 0 keeps trailing empty parts, so "a\nb\nc\nd\ne\n"
                    // yields six parts and fails the size check below.
                    List<String> split_msg = StringsKt.split((String) uri.pem, new String[]{"\n"}, false, 0);

                    boolean enrolled = false;
                    // Only exactly five lines whose second is enrollQRS go on, read as url,
                    // action, payload, account and pubkey; anything else skips straight to
                    // reporting false.
                    if (split_msg.size() == 5 && Checks.areEqual("enrollQRS", split_msg.get(1))) {
                        // Clears the flag that mode 4 sets; here it is written from the worker
                        // thread.
                        activity.isStandardMode = false;
                        PemKeyHolder pemHolder = new PemKeyHolder();
                        // Starts empty so the holder is never null if key generation fails;
                        // afterwards it holds the first generated PEM, which the decrypt call
                        // takes as its key.
                        pemHolder.pem = "";
                        // The account line is passed with the QRS tag; index 0 of the result
                        // becomes the key PEM and index 2 the CSR, and a null result leaves csr
                        // null so no request is sent.
                        byte[][] loadPems = Checks.generateKeyPairAndCsr(activity, split_msg.get(3), "QRS");
                        String csr = null;
                        if (loadPems != null) {
                            String cred = new String(loadPems[0], Charsets.UTF_8);
                            pemHolder.pem = StringsKt.trim(cred).toString();
                            // the second PEM is read but not used
                            StringsKt.trim(new String(loadPems[1], Charsets.UTF_8)).toString();
                            String csrPem = new String(loadPems[2], Charsets.UTF_8);

                            csr = StringsKt.trim(csrPem).toString();
                        }
                        if (csr != null) {
                            String url = split_msg.get(0);
                            String action = split_msg.get(1);
                            String payload = split_msg.get(2);
                            String account = split_msg.get(3);
                            String pubkey = split_msg.get(4);
                            JSONObject jobj = new JSONObject();
                            jobj.put("req", "credential");
                            jobj.put("cmd", "issueQRS");
                            jobj.put("payload", payload);
                            jobj.put("account", account);
                            jobj.put("pubkey", pubkey);
                            jobj.put("action", action);
                            jobj.put("csr", csr);
                            activity.logDebug(">>> jobj:" + jobj);
                            String jsonStr = jobj.toString();
                            Checks.checkNotNullExpressionValue(jsonStr, "jobj.toString()");
                            // Base64.DEFAULT breaks its output into lines, so the newlines are
                            // stripped next to send one unbroken string.
                            byte[] encoded = Base64.encode(jsonStr.getBytes(Charsets.UTF_8), 0);
                            Checks.checkNotNullExpressionValue(encoded, "encode(jobj.toString().t…eArray(), Base64.DEFAULT)");
                            String b64 = new String(encoded, Charsets.UTF_8);
                            String postData = StringsKt.replace(b64, "\n", "", false);
                            activity.logDebug(">>> url:" + url);
                            activity.logDebug(">>> postData:" + postData);
                            OtpCore otpCore = OtpCore.create(activity);
                            // The reply bytes are decoded by the same OtpCore; a null result fails
                            // the check below and the run reports false.
                            byte[] response = otpCore.httpPost(url, postData.getBytes(Charsets.UTF_8));
                            JSONObject resultObj = otpCore.decodeJson(response);
                            // The reply needs result equal to the string success and a message,
                            // which is itself JSON text and is parsed again; any failure here
                            // reports false without a dialog.
                            if (resultObj != null && resultObj.has("result") && Checks.areEqual(resultObj.get("result"), "success") && resultObj.has("message")) {
                                JSONObject messageObj = new JSONObject(resultObj.get("message").toString());
                                // Only this check has an else: a message without cmd or payload
                                // shows the invalid-code dialog, while a different cmd or missing
                                // payload keys fail without one.
                                if (messageObj.has("cmd") && messageObj.has("payload")) {
                                    if (Checks.areEqual(messageObj.get("cmd"), "issueQRS")) {
                                        JSONObject jSONObj5pay = new JSONObject(messageObj.get("payload").toString());
                                        // All six keys must be present, although domain and email
                                        // are only logged.
                                        if (jSONObj5pay.has("crt") && jSONObj5pay.has("service") && jSONObj5pay.has("domain") && jSONObj5pay.has("email") && jSONObj5pay.has("account") && jSONObj5pay.has("etoken")) {

                                            Object o5pay_crt = jSONObj5pay.get("crt");
                                            Object o5pay_service = jSONObj5pay.get("service");
                                            Object o5pay_domain = jSONObj5pay.get("domain");
                                            Object o5pay_email = jSONObj5pay.get("email");
                                            Object o5pay_account = jSONObj5pay.get("account");
                                            Object o5pay_etoken = jSONObj5pay.get("etoken");
                                            activity.logDebug(">>> crt:" + o5pay_crt);
                                            activity.logDebug(">>> service:" + o5pay_service);
                                            activity.logDebug(">>> domain:" + o5pay_domain);
                                            activity.logDebug(">>> email:" + o5pay_email);
                                            activity.logDebug(">>> account:" + o5pay_account);
                                            activity.logDebug(">>> etoken:" + o5pay_etoken);

                                            // Base64.decode throws IllegalArgumentException on bad
                                            // input, which escapes through rethrow and skips the
                                            // result post.
                                            byte[] eToken = Base64.decode(o5pay_etoken.toString(), 0);
                                            // A null certificate skips the dialog and reports
                                            // false.
                                            X509Certificate x509 = Checks.parseCertificate(o5pay_crt.toString());
                                            activity.logDebug(">>> x509:" + x509);
                                            if (x509 != null && eToken != null) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                // The zeroed output buffer is twice the encrypted
                                                // length, so a 256-byte eToken gets 512 bytes; the
                                                // length sits in a one-element array so the call can
                                                // report a size back, which is then used to cut the
                                                // string.
                                                int[] tokenLength = new int[]{eToken.length * 2};
                                                byte[] token = new byte[tokenLength[0]];
                                                Arrays.fill(token, 0, tokenLength[0], (byte) 0);
                                                // Creates the shared OTPKEY instance on first use.
                                                if (OTPKEY.instance == null) {
                                                    OTPKEY.instance = new OTPKEY();
                                                }
                                                OTPKEY otpkey = OTPKEY.instance;
                                                // Decrypts with the first PEM generated in this run;
                                                // only a return of 0 goes on, and any other code
                                                // reports false.
                                                int decryptResult = otpkey.dataDecryptPrivateKey(eToken, eToken.length, token, tokenLength, (String) pemHolder.pem, null);
                                                if (decryptResult == 0) {

                                                    // Only the first tokenLength[0] bytes are decoded,
                                                    // leaving out the unused zero padding.
                                                    String _token = new String(token, 0, tokenLength[0], Charsets.UTF_8);
                                                    // Dialogs must be shown on the UI thread, so the
                                                    // builder made on this worker is configured and
                                                    // shown inside the posted lambda.
                                                    activity.runOnUiThread(() -> {
                                                        builder.setTitle(activity.getString(R.string.msg_add_qrs_cert_title));
                                                        // Yes hands the service, key holder, certificate,
                                                        // decoded token, url and account to
                                                        // ResultClickListener, and No only dismisses.
                                                        builder.setMessage(activity.getString(R.string.msg_add_qrs_cert_message))
                                                                .setCancelable(true)
                                                                .setPositiveButton(activity.getString(R.string.button_yes), new ResultClickListener(o5pay_service, pemHolder, o5pay_crt, x509, _token, url, activity, o5pay_account))
                                                                .setNegativeButton(activity.getString(R.string.button_no), DialogDismissListener.dismissAdd5);
                                                        AlertDialog dialog = builder.create();
                                                        dialog.show();
                                                        // -1 and -2 are BUTTON_POSITIVE and BUTTON_NEGATIVE;
                                                        // getButton returns them only after show(), which is
                                                        // why the colouring comes last.
                                                        dialog.getButton(-1).setTextColor(activity.resolveThemeColor(R.attr.colorPrimaryVariant));
                                                        dialog.getButton(-2).setTextColor(activity.resolveThemeColor(R.attr.colorPrimaryVariant));
                                                    });
                                                    // Set as soon as the dialog is posted, before the
                                                    // user answers, so the reported result means the
                                                    // confirmation was offered, not accepted.
                                                    enrolled = true;
                                                }
                                            }
                                        }
                                    }
                                } else activity.runOnUiThread(() -> {
                                    // Reached when the decoded message lacks cmd or payload.
                                    AlertDialog.Builder invalidBuilder = new AlertDialog.Builder(activity);
                                    invalidBuilder.setTitle(activity.getString(R.string.msg_invalid_qrcode));
                                    invalidBuilder.setMessage(activity.getString(R.string.msg_invalid_qrcode_try_restart)).setCancelable(true)
                                            .setPositiveButton(activity.getString(R.string.button_ok), DialogDismissListener.dismissAdd6);
                                    AlertDialog invalidDialog = invalidBuilder.create();
                                    invalidDialog.show();
                                    invalidDialog.getButton(-1).setTextColor(activity.resolveThemeColor(R.attr.colorPrimaryVariant));
                                });
                            }
                        }
                    }

                    // Every path that doesn't throw gets here, so EnrollResultTask with code 1
                    // runs on the UI thread once per QRS attempt, whether it succeeded or not.
                    Boolean result = enrolled;
                    activity.logDebug(">>> enrollQRS result:" + result);
                    activity.runOnUiThread(new EnrollResultTask(activity, result, 1));
                    return;
                }
                case 4:
                {
                    AddActivity activity = this.activity;
                    PemKeyHolder uri = this.uri;
                    int i = AddActivity.DEFAULT_FLAG2;
                    Checks.checkNotNullParameter(activity, "this$0");
                    Checks.checkNotNullParameter(uri, "$uri");
                    // Runs on the UI thread when reached through mode 0.
                    String scanResult = (String) uri.pem;
                    try {
                        String optionParam = activity.getQueryParam(scanResult, "options");

                        // Only option values starting with one of the two OTPKEY prefixes are
                        // handled; a null, empty or other value returns without effect.
                        if ((optionParam != null && optionParam.length() > 0) && (optionParam.startsWith("OTPKEY.Access.") || optionParam.startsWith("OTPKEY.Credential."))) {
                            // Sets the flag that the QRS and PUSH paths clear.
                            activity.isStandardMode = true;
                            String issuerFromUri = activity.parseIssuerFromUri(scanResult);
                            // The label comes from the issuer query parameter, while issuerFromUri
                            // is parsed from the URI itself, and both go to PrefillAccountTask.
                            String labelParam = activity.getQueryParam(scanResult, "issuer");
                            String secretParam = activity.getQueryParam(scanResult, "secret");
                            String algoParam = activity.getQueryParam(scanResult, "algorithm");
                            String digitsParam = activity.getQueryParam(scanResult, "digits");
                            String periodParam = activity.getQueryParam(scanResult, "period");
                            String counterParam = activity.getQueryParam(scanResult, "counter");
                            // On the mode-0 path this is already the UI thread, so runOnUiThread
                            // runs the task at once.
                            activity.runOnUiThread(new PrefillAccountTask(labelParam, activity, issuerFromUri, algoParam, secretParam, digitsParam, periodParam, counterParam, optionParam));
                            return;
                        }
                    } catch (IllegalArgumentException e) {
                        // A '%' without two hex digits after it: the scan is ignored like others.
                    }
                    return;
                }
                default:
                {
                    AddActivity activity = this.activity;
                    PemKeyHolder uri = this.uri;
                    int i = AddActivity.DEFAULT_FLAG2;
                    Checks.checkNotNullParameter(activity, "this$0");
                    Checks.checkNotNullParameter(uri, "$uri");

                    String scanResult = (String) uri.pem;

                    boolean enrolled = false;
                    // PUSH needs the device token: an empty one shows the notification-permission
                    // dialog and reports false without sending any request.
                    boolean noDeviceId = AppState.fcmTokenId.length() == 0;
                    if (noDeviceId) activity.runOnUiThread(() -> {
                        AlertDialog.Builder deniedBuilder = new AlertDialog.Builder(activity);
                        deniedBuilder.setMessage(activity.getString(R.string.push_noti_denied_message) + "\n" + activity.getString(R.string.push_noti_permission_message)).setPositiveButton(activity.getString(R.string.button_ok), DialogDismissListener.dismissAdd2);
                        deniedBuilder.create().show();
                    }); else {
                        List<String> parts = StringsKt.split(scanResult, new String[]{"\n"}, false, 0);
                        String csr;
                        // Same five-line layout as QRS, with enrollPUSH as the second line.
                        if (parts.size() == 5 && Checks.areEqual("enrollPUSH", parts.get(1))) {
                            activity.isStandardMode = false;
                            PemKeyHolder pemHolder = new PemKeyHolder();
                            pemHolder.pem = "";
                            // Same key generation as QRS with the PUSH tag: index 0 is the key PEM
                            // and index 2 the CSR.
                            byte[][] pems = Checks.generateKeyPairAndCsr(activity, parts.get(3), "PUSH");


                            if (pems != null) {
                                String cred = new String(pems[0], Charsets.UTF_8);
                                pemHolder.pem = StringsKt.trim(cred).toString();
                                // the second PEM is read but not used
                                StringsKt.trim(new String(pems[1], Charsets.UTF_8)).toString();
                                String csrPem = new String(pems[2], Charsets.UTF_8);
                                csr = StringsKt.trim(csrPem).toString();

                            } else {
                                csr = null;
                            }
                            if (csr != null) {
                                String url = parts.get(0);
                                String action = parts.get(1);
                                String payload = parts.get(2);
                                String account = parts.get(3);
                                String pubkey = parts.get(4);

                                JSONObject jobj = new JSONObject();
                                jobj.put("req", "credential");
                                jobj.put("cmd", "issuePUSH");
                                jobj.put("payload", payload);
                                jobj.put("account", account);
                                jobj.put("pubkey", pubkey);
                                jobj.put("action", action);
                                // Unlike QRS, the request carries the device token, and the reply
                                // must echo it back.
                                jobj.put("device", AppState.fcmTokenId);
                                jobj.put("csr", csr);
                                activity.logDebug(">>> jobj:" + jobj);

                                String jsonStr = jobj.toString();
                                Checks.checkNotNullExpressionValue(jsonStr, "jobj.toString()");
                                // Base64.DEFAULT adds line breaks, and the next step removes them.
                                byte[] base64Str = Base64.encode(jsonStr.getBytes(Charsets.UTF_8), 0);
                                Checks.checkNotNullExpressionValue(base64Str, "encode(jobj.toString().t…eArray(), Base64.DEFAULT)");
                                String base64Str2 = new String(base64Str, Charsets.UTF_8);
                                String postData2 = StringsKt.replace(base64Str2, "\n", "", false);

                                activity.logDebug(">>> url:" + url);
                                activity.logDebug(">>> postData:" + postData2);

                                OtpCore otpCore = OtpCore.create(activity);
                                byte[] response = otpCore.httpPost(url, postData2.getBytes(Charsets.UTF_8));
                                JSONObject resultObj = otpCore.decodeJson(response);

                                // Same reply checks as QRS; a null or failed reply reports false
                                // without a dialog.
                                if (resultObj != null && resultObj.has("result") && Checks.areEqual(resultObj.get("result"), "success") && resultObj.has("message")) {
                                    JSONObject messageObj = new JSONObject(resultObj.get("message").toString());
                                    if (messageObj.has("cmd") && messageObj.has("payload")) {
                                        if (Checks.areEqual(messageObj.get("cmd"), "issuePUSH")) {

                                            JSONObject jSONObj5pay = new JSONObject(messageObj.get("payload").toString());
                                            // Seven keys are required here, with device the extra
                                            // one over QRS.
                                            if (jSONObj5pay.has("crt") && jSONObj5pay.has("service") && jSONObj5pay.has("domain") && jSONObj5pay.has("device") && jSONObj5pay.has("email") && jSONObj5pay.has("account") && jSONObj5pay.has("etoken")) {

                                                Object o5pay_crt = jSONObj5pay.get("crt");
                                                Object o5pay_service = jSONObj5pay.get("service");
                                                Object o5pay_domain = jSONObj5pay.get("domain");
                                                Object o5pay_device = jSONObj5pay.get("device");
                                                Object o5pay_email = jSONObj5pay.get("email");
                                                Object o5pay_account = jSONObj5pay.get("account");
                                                Object o5pay_etoken = jSONObj5pay.get("etoken");

                                                // A reply naming a different device token is dropped
                                                // without a dialog and reports false.
                                                if (Checks.areEqual(o5pay_device, AppState.fcmTokenId)) {
                                                    activity.logDebug(">>> crt:" + o5pay_crt);
                                                    activity.logDebug(">>> service:" + o5pay_service);
                                                    activity.logDebug(">>> domain:" + o5pay_domain);
                                                    activity.logDebug(">>> device:" + o5pay_device);
                                                    activity.logDebug(">>> email:" + o5pay_email);
                                                    activity.logDebug(">>> account:" + o5pay_account);
                                                    activity.logDebug(">>> etoken:" + o5pay_etoken);

                                                    // Bad Base64 throws IllegalArgumentException, which
                                                    // skips the result post.
                                                    byte[] etokenByte = Base64.decode(o5pay_etoken.toString(), 0);

                                                    X509Certificate x509 = Checks.parseCertificate(o5pay_crt.toString());
                                                    activity.logDebug(">>> x509:" + x509);

                                                    if (x509 != null && etokenByte != null) {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                        // Same doubled, zeroed buffer and one-element length
                                                        // array as in QRS.
                                                        int[] tokenLength = new int[]{etokenByte.length * 2};
                                                        byte[] btoken = new byte[tokenLength[0]];
                                                        Arrays.fill(btoken, 0, tokenLength[0], (byte) 0);
                                                        if (OTPKEY.instance == null) {
                                                            OTPKEY.instance = new OTPKEY();
                                                        }
                                                        OTPKEY otpkey = OTPKEY.instance;
                                                        // Only a return of 0 leads to the dialog.
                                                        int decryptResult = otpkey.dataDecryptPrivateKey(etokenByte, etokenByte.length, btoken, tokenLength, (String) pemHolder.pem, null);
                                                        if (decryptResult == 0) {
                                                            // Unlike QRS, the listener gets the raw buffer and
                                                            // its length array instead of a decoded string, so
                                                            // it has the zero-padded bytes together with the
                                                            // reported length.
                                                            activity.runOnUiThread(() -> {
                                                                builder.setTitle(activity.getString(R.string.msg_add_push_cert_title));
                                                                builder.setMessage(activity.getString(R.string.msg_add_push_cert_message)).setCancelable(true)
                                                                        .setPositiveButton(activity.getString(R.string.button_yes), new PushEnrollConfirmListener(o5pay_service, pemHolder, o5pay_crt, x509, btoken, tokenLength, url, activity, o5pay_account))
                                                                        .setNegativeButton(activity.getString(R.string.button_no), DialogDismissListener.dismissAdd3);
                                                                AlertDialog dialog = builder.create();
                                                                dialog.show();
                                                                dialog.getButton(-1).setTextColor(activity.resolveThemeColor(R.attr.colorPrimaryVariant));
                                                                dialog.getButton(-2).setTextColor(activity.resolveThemeColor(R.attr.colorPrimaryVariant));
                                                            });
                                                            // As with QRS, true means the dialog was posted, not
                                                            // that the user confirmed.
                                                            enrolled = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else activity.runOnUiThread(() -> {
                                        // Reached when the decoded message lacks cmd or payload.
                                        AlertDialog.Builder invalidBuilder = new AlertDialog.Builder(activity);
                                        invalidBuilder.setTitle(activity.getString(R.string.msg_invalid_qrcode));
                                        invalidBuilder.setMessage(activity.getString(R.string.msg_invalid_qrcode_try_restart)).setCancelable(true)
                                                .setPositiveButton(activity.getString(R.string.button_ok), DialogDismissListener.dismissAdd4);
                                        AlertDialog invalidDialog = invalidBuilder.create();
                                        invalidDialog.show();
                                        invalidDialog.getButton(-1).setTextColor(activity.resolveThemeColor(R.attr.colorPrimaryVariant));
                                    });
                                }
                            }
                        }
                    }
                    // Reported with code 2 on every path that doesn't throw, including the
                    // missing-token case.
                    Boolean result = enrolled;
                    activity.logDebug(">>> enrollPush result:" + result);
                    activity.runOnUiThread(new EnrollResultTask(activity, result, 2));

                    return;
                }
            }
        } catch (Throwable error) {
            // rethrow is declared to return an exception so this line can be a throw, telling the
            // compiler that run ends here; rethrow itself never returns.
            throw rethrow(error);
        }
    }

    /**
     * Only stores its inputs; nothing happens until a thread, handler or runOnUiThread calls run.
     */
    public EnrollTask(AddActivity activity, PemKeyHolder uri, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.uri = uri;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so any Throwable, checked or not, is thrown as it is,
        // without wrapping.
        throw (T) thrown;
    }
}
