package app.otpkey.ui;

import android.content.Intent;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.valmeto.authenticator.MainActivity;

import elnoren.Credential;
import ia.Charsets;
import mapper.CredentialMapper;
import app.otp.OtpAccount;
import app.otp.OtpCore;
import qa.Intrinsics;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives MainActivity results: kind 0 is the add/scan activity result, other kinds the
 * permission grant; d() handles the messaging token task.
 */
public final class MainResultListener implements ActivityResultCallback, n4.d {
    public final int kind;
    public final MainActivity activity;

    public MainResultListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public void onActivityResult(Object obj) {
        MainActivity activity;
        switch (this.kind) {
            case 0: {
                activity = this.activity;
                ActivityResult result = (ActivityResult) obj;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                if (result.getResultCode() == -1) {
                    Intent data = result.getData();
                    if (data != null) {
                        p2.d otpKey = new p2.d();
                        // -1 means no stored account was chosen; the holder's n stays unset and
                        // the QR branch below then does nothing.
                        int id = data.getIntExtra("otpKey_id", -1);
                        if (id >= 0) {
                            AppPrefs.AppPrefsHolder prefs = AppPrefs.holder;
                            List<OtpAccount> otpKeyList = AppPrefs.otpKeyList;
                            int index = 0;
                            int count = otpKeyList.size();
                            while (true) {
                                if (index >= count) {
                                    otpKey.n = null;
                                    break;
                                }
                                Object element = otpKeyList.get(index);
                                Intrinsics.checkNotNullExpressionValue(element, "otpKeyList[i]");
                                OtpAccount item = (OtpAccount) element;
                                if (item.id != null && item.id.intValue() == id) {
                                    otpKey.n = item;
                                    break;
                                }
                                index++;
                            }
                        }
                        if (Intrinsics.areEqual(data.getStringExtra("SCAN_RESULT_FORMAT"), "QR_CODE")) {
                            String scanResult = data.getStringExtra("SCAN_RESULT");
                            if (scanResult != null) {
                                OtpCore core = OtpCore.create(activity);
                                Charset charset = Charsets.UTF_8;
                                byte[] bytes = scanResult.getBytes(charset);
                                Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
                                JSONObject otpkey = core.decodeJson(bytes);
                                // Both a matched account and a decoded JSON object are needed
                                // before the UI task runs.
                                if (!(otpKey.n == null || otpkey == null)) {
                                    activity.runOnUiThread(new androidx.emoji2.text.f_2(activity, otpKey, otpkey, 6));
                                }
                            }
                        } else {
                            String fIssuer = data.getStringExtra("issuer");
                            String fAccount = data.getStringExtra("account");
                            String fSecret = data.getStringExtra("secret");
                            String fAlgorithm = data.getStringExtra("algorithm");
                            int fDigits = data.getIntExtra("digits", 6);
                            String fMode = data.getStringExtra("mode");
                            int fPeriod = data.getIntExtra("period", 30);
                            long fCounter = data.getLongExtra("counter", 0);
                            String fIcon = data.getStringExtra("icon");
                            int maxIndex = -1;
                            int cardId;
                            int cardIdx;
                            AppPrefs.AppPrefsHolder prefs = AppPrefs.holder;
                            // An empty list leaves maxIndex at -1, so the first card gets id and
                            // index 0.
                            for (OtpAccount key : AppPrefs.otpKeyList) {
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
                            if (data.hasExtra("id")) {
                                // Editing keeps the existing id and index; the next free slot is
                                // only a fallback if one extra is missing.
                                cardId = data.getIntExtra("id", nextIndex);
                                cardIdx = data.getIntExtra("index", nextIndex);
                            } else {
                                cardId = nextIndex;
                                cardIdx = cardId;
                            }

                            // Modes with at least five ';' fields, like the push mode, become type
                            // 100; all others type 1.
                            int cardType = (fMode != null && ia.j_2.h1(fMode, new String[]{";"}).size() >= 5) ? 100 : 1;

                            Credential crd = new Credential(cardId, fIssuer, fAccount, fSecret, fAlgorithm, fDigits, fPeriod, fMode, fCounter, fIcon, cardType, cardIdx);

                            // A credential missing any of these four fields is built but never
                            // saved.
                            if (!(fIssuer == null || fAccount == null || fSecret == null || fAlgorithm == null)) {
                                if (data.hasExtra("id")) {
                                    activity.getViewModel().update(crd);
                                } else {
                                    activity.getViewModel().insert(crd);
                                }

                                // Only saved qrs modes trigger the approval request, and only when
                                // the mapped account is valid.
                                if (fMode != null && fMode.startsWith("qrs;")) {
                                    OtpAccount account = CredentialMapper.toOtpAccount(crd);
                                    if (account.isValid()) {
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
                boolean granted = ((Boolean) obj).booleanValue();
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                if (granted) {
                    activity.initFirebaseToken();
                }
                // 0 is the short toast duration and 1 the long one, so the denial notice stays on
                // screen longer.
                Toast.makeText(activity, granted ? "Push authentication is enabled." : "Without push notification permission, push authentication is disabled.", granted ? 0 : 1).show();
                return;
            }
        }
    }

    @Override
    public void d(n4.i_2 task) {
        MainActivity activity = this.activity;
        int defaultIndex = MainActivity.DEFAULT_INDEX;
        qa.Intrinsics.checkNotNullParameter(activity, "this$0");
        qa.Intrinsics.checkNotNullParameter(task, "it");
        if (task.m()) {
            String token = (String) task.i();
            activity.logDebug(">>> " + activity.tag + " FirebaseMessaging Token:" + token);
            AppPrefs.AppPrefsHolder appPrefsHolder = AppPrefs.holder;
            // The token is saved only when it changes, so repeat callbacks cause no extra writes.
            if (!qa.Intrinsics.areEqual(AppPrefs.fcmTokenId, token)) {
                activity.logDebug(">>> " + activity.tag + " FirebaseMessaging Token Changed:" + AppPrefs.fcmTokenId + " -> " + token);
                qa.Intrinsics.checkNotNullExpressionValue(token, "token");
                AppPrefs.fcmTokenId = token;
                AppPrefs.holder.save(activity);
            }
        }
    }
}
