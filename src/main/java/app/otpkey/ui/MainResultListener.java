/*
 * Receives results that come back to MainActivity, plus the Firebase token fetch, with kind
 * choosing between two result shapes. Kind 0 takes an ActivityResult: a scanned QR code is decoded
 * to JSON and handed to an ApiTask together with a stored account looked up by id. Any other
 * kind-0 result is read as credential fields, turned into a Credential, and inserted or updated
 * through the view model. Other kinds take a Boolean permission answer and start the token fetch
 * when it is granted. onComplete, used whatever the kind, stores a changed token in AppState and
 * saves settings.
 */
package app.otpkey.ui;

import ref.PemKeyHolder;

import android.content.Intent;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.valmeto.authenticator.MainActivity;

import elnoren.Credential;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import app.otp.OtpAccount;
import app.otp.OtpCore;
import kotlin.jvm.internal.Intrinsics;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

/**
 * Generic so one class can serve both an ActivityResult callback and a Boolean one. The cast in
 * each branch fails with ClassCastException if the kind does not match what the launcher delivers.
 */
public final class MainResultListener<O> implements ActivityResultCallback<O>, OnCompleteListener<String> {
    public final int kind;
    public final MainActivity activity;

    public MainResultListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public void onActivityResult(O obj) {
        MainActivity activity;
        switch (this.kind) {
            case 0: {
                activity = this.activity;
                ActivityResult result = (ActivityResult) obj;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // -1 is RESULT_OK. Cancelled or failed results are ignored, and so is an OK result
                // that carries no data.
                if (result.getResultCode() == -1) {
                    Intent data = result.getData();
                    if (data != null) {
                        PemKeyHolder accountHolder = new PemKeyHolder();
                        // -1 means no stored account was chosen; the holder's pem stays unset and
                        // the QR branch below then does nothing.
                        int id = data.getIntExtra("otpKey_id", -1);
                        // Linear search of AppState.otpKeyList for the first account whose
                        // accountId equals id. Accounts without an accountId are skipped, and no
                        // match leaves pem null.
                        if (id >= 0) {
                            List<OtpAccount> otpKeyList = AppState.otpKeyList;
                            int index = 0;
                            int count = otpKeyList.size();
                            while (true) {
                                if (index >= count) {
                                    accountHolder.pem = null;
                                    break;
                                }
                                Object element = otpKeyList.get(index);
                                Intrinsics.checkNotNullExpressionValue(element, "otpKeyList[i]");
                                OtpAccount item = (OtpAccount) element;
                                if (item.accountId != null && item.accountId.intValue() == id) {
                                    accountHolder.pem = item;
                                    break;
                                }
                                index++;
                            }
                        }
                        // A scanner result is recognised only when SCAN_RESULT_FORMAT is exactly
                        // QR_CODE. Every other result, including one with no format, takes the
                        // credential branch.
                        if (Intrinsics.areEqual(data.getStringExtra("SCAN_RESULT_FORMAT"), "QR_CODE")) {
                            String scanResult = data.getStringExtra("SCAN_RESULT");
                            if (scanResult != null) {
                                OtpCore core = OtpCore.create(activity);
                                Charset charset = Charsets.UTF_8;
                                byte[] bytes = scanResult.getBytes(charset);
                                Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
                                JSONObject otpkey = core.decodeJson(bytes);
                                // Both a matched account and a decodable payload are needed. If
                                // either is missing, the scan is dropped without any message.
                                if (!(accountHolder.pem == null || otpkey == null)) {
                                    activity.runOnUiThread(new ApiTask(activity, accountHolder, otpkey, 6));
                                }
                            }
                        } else {
                            String fIssuer = data.getStringExtra("issuer");
                            String fAccount = data.getStringExtra("account");
                            String fSecret = data.getStringExtra("secret");
                            String fAlgorithm = data.getStringExtra("algorithm");
                            // Missing numeric extras fall back to 6 digits, a 30-second period and
                            // counter 0. Missing strings stay null.
                            int fDigits = data.getIntExtra("digits", 6);
                            String fMode = data.getStringExtra("mode");
                            int fPeriod = data.getIntExtra("period", 30);
                            long fCounter = data.getLongExtra("counter", 0);
                            String fIcon = data.getStringExtra("icon");
                            int maxIndex = -1;
                            int cardId;
                            int cardIdx;
                            // Finds the highest index among stored accounts. With an empty list
                            // maxIndex stays -1, so nextIndex is 0; with indexes 0, 2 and 5,
                            // nextIndex is 6.
                            for (OtpAccount key : AppState.otpKeyList) {
                                Number keyIndex = key.index;
                                Intrinsics.checkNotNullExpressionValue(keyIndex, "otpKey.index");
                                if (maxIndex < keyIndex.intValue()) {
                                    Number newMax = key.index;
                                    Intrinsics.checkNotNullExpressionValue(newMax, "otpKey.index");
                                    maxIndex = newMax.intValue();
                                }
                            }
                            // the next free slot follows the highest index in use
                            int nextIndex = maxIndex + 1;
                            // An id extra marks an edit, so the stored id and index are kept, and
                            // nextIndex is only a fallback if index is absent. A new credential
                            // gets nextIndex as both its id and its index.
                            if (data.hasExtra("id")) {
                                cardId = data.getIntExtra("id", nextIndex);
                                cardIdx = data.getIntExtra("index", nextIndex);
                            } else {
                                cardId = nextIndex;
                                cardIdx = cardId;
                            }

                            // The type is 100 when mode splits into at least five ';'-separated
                            // parts, and 1 otherwise. Empty parts count, so "a;b;c;d;e" and
                            // "a;b;c;d;" both give 5 parts and type 100, while "a;b" gives 2 parts
                            // and type 1.
                            int cardType = (fMode != null && StringsKt.split(fMode, new String[]{";"}, false, 0).size() >= 5) ? 100 : 1;

                            Credential crd = new Credential(cardId, fIssuer, fAccount, fSecret, fAlgorithm, fDigits, fPeriod, fMode, fCounter, fIcon, cardType, cardIdx);

                            // The Credential is always built but is saved only when issuer,
                            // account, secret and algorithm are all present. Otherwise the result
                            // is discarded.
                            if (!(fIssuer == null || fAccount == null || fSecret == null || fAlgorithm == null)) {
                                if (data.hasExtra("id")) {
                                    activity.getViewModel().update(crd);
                                } else {
                                    activity.getViewModel().insert(crd);
                                }

                                // For a mode starting with qrs;, the saved credential is converted
                                // to an OtpAccount. Unless that account has expired, an approveQRS
                                // request is sent for it.
                                if (fMode != null && fMode.startsWith("qrs;")) {
                                    OtpAccount account = OtpKeyUtils.helper.toOtpKey(crd);
                                    if (!account.isExpired()) {
                                        activity.sendSignedRequest(account, "approveQRS", "qrs", null);
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
            default: {
                activity = this.activity;
                // Kinds other than 0 expect a Boolean permission result.
                boolean granted = ((Boolean) obj).booleanValue();
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                if (granted) {
                    activity.initFirebaseToken();
                }
                // Toast length 0 is LENGTH_SHORT, used for the granted message, and 1 is
                // LENGTH_LONG, used for the refusal.
                Toast.makeText(activity, granted ? "Push authentication is enabled." : "Without push notification permission, push authentication is disabled.", granted ? 0 : 1).show();
                return;
            }
        }
    }

    @Override
    public void onComplete(Task<String> task) {
        // Ignores kind. A failed task leaves the stored token untouched.
        MainActivity activity = this.activity;
        int defaultIndex = MainActivity.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(task, "it");
        if (task.isSuccessful()) {
            String token = task.getResult();
            activity.logDebug(">>> " + activity.tag + " FirebaseMessaging Token:" + token);
            // Settings are written only when the token differs from the one in AppState, so
            // fetching the same token again causes no write. A null result that differs from the
            // stored token fails the not-null check below before anything is stored.
            if (!Intrinsics.areEqual(AppState.fcmTokenId, token)) {
                activity.logDebug(">>> " + activity.tag + " FirebaseMessaging Token Changed:" + AppState.fcmTokenId + " -> " + token);
                Intrinsics.checkNotNullExpressionValue(token, "token");
                AppState.fcmTokenId = token;
                AppState.accessor.saveSettings(activity);
            }
        }
    }
}
