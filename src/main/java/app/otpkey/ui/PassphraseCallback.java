/*
 * Serves two flows through two constructors. Built with MainActivity, onValue checks the app-lock
 * passcode typed into a dialog. Built with SettingActivity, onAuthResult runs after sign-in for a
 * cloud backup. It reads and encodes the saved OTP data and encrypts it when a password was given,
 * trying the native OtpCore cipher first and an AES/CBC fallback second. It then records the
 * password settings in AppState, writes the text to the user's Firestore document "otp" and posts
 * the outcome to the UI; the fallback passes its key and IV through the static CipherParams
 * fields.
 */
package app.otpkey.ui;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Ref;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.Base64;
import android.widget.CheckBox;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.valmeto.authenticator.MainActivity;
import com.valmeto.authenticator.OtpKeyApplication;
import com.valmeto.authenticator.R;
import com.valmeto.authenticator.SettingActivity;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.otp.backup.AuthResultCallback;
import app.otp.backup.CloudBackupManager;
import app.otp.backup.ResultCallback;
import app.otpkey.observers.ConfirmEnrollListener;
import crypto.CipherParams;
import data.AppData;
import app.otp.OtpCore;

public final class PassphraseCallback implements AuthResultCallback, ResultCallback {
    public final SettingActivity activity;
    public final String password;
    public final CheckBox checkBox;
    public final MainActivity mainActivity;

    /**
     * Backup form: onAuthResult reads activity, password and checkBox, and mainActivity stays
     * null.
     */
    public PassphraseCallback(SettingActivity activity, String password, CheckBox checkBox) {
        this.activity = activity;
        this.password = password;
        this.checkBox = checkBox;
        this.mainActivity = null;
    }

    /**
     * Lock-dialog form: only onValue reads mainActivity, and the backup fields stay null.
     */
    public PassphraseCallback(MainActivity mainActivity) {
        this.activity = null;
        this.password = null;
        this.checkBox = null;
        this.mainActivity = mainActivity;
    }

    /**
     * The app passcode typed into the lock dialog: the right one unlocks and shows the list again,
     * a wrong one is refused and asked for again.
     */
    @Override
    public final void onValue(Object passcode) {
        // The typed value is hashed with sha256Hex and compared with the stored hash in
        // AppState.appLockPasscode; a null passcode is hashed as the text "null".
        if (Intrinsics.areEqual(OtpKeyUtils.helper.sha256Hex(String.valueOf(passcode)), AppState.appLockPasscode)) {
            ((OtpKeyApplication) mainActivity.getApplication()).setAppState(true);
            mainActivity.getViewModel().getItems().observe(mainActivity, new ConfirmEnrollListener(mainActivity, new Ref.BooleanRef(), 11));
        } else {
            mainActivity.showMessage(mainActivity.getString(R.string.msg_auth_failed));
            // This instance goes back into the dialog, so the next entry reaches onValue again.
            DialogUtil.INSTANCE.showPasscodeDialog(mainActivity, this, true).show();
        }
    }

    @Override
    public final void onAuthResult(Task<Object> authTask) {
        try {
            boolean result = false;

            // A null or failed sign-in task skips all backup work and reports failure.
            if (authTask != null && authTask.isSuccessful()) {
                Object obj = authTask.getResult();

                activity.logDebug("backupButton onCredential:" + obj);

                activity.saveToStorage();

                CloudBackupManager backupManager = activity.googleSignInHolder;
                String pw = this.password;
                boolean isSavePassword = this.checkBox.isChecked();
                Intrinsics.checkNotNullParameter(pw, "pw");
                // A missing preference gives the default "", and String.valueOf keeps the field
                // non-null.
                AppData.firebaseOtp = String.valueOf(activity.getSharedPreferences("StoredData", Context.MODE_PRIVATE).getString("firebaseOtp", ""));
                FirebaseUser user = backupManager.account;
                if (user != null) {
                    FirebaseFirestore db = FirebaseFirestore.getInstance();

                    // update firebaseOtp in Firestore as a string
                    String otpString = backupManager.encodeOtpList(AppData.firebaseOtp);
                    int i = 0;
                    boolean usePassword;
                    if (pw.length() > 0) {
                        i = 1;
                    }

                    // i is 1 only for a non-empty password; an empty one skips both ciphers, and
                    // the encoded list is uploaded as it is.
                    if (i != 0) {
                        OtpCore otpCore = OtpCore.getInstance(activity);
                        Intrinsics.checkNotNullExpressionValue(otpCore, "shared(activity)");
                        usePassword = false;
                        String pwHash = OtpKeyUtils.helper.md5Hex(pw);
                        AppState.AppStateAccessor companion = AppState.accessor;
                        // Takes the typed text as already hashed, and uses it unchanged instead of
                        // hashing it again, when four things hold. A saved password exists, it was
                        // stored as a hash (isMD5pw), it has the hash's length, and it equals what
                        // was typed.
                        if (AppState.backPassword.length() > 0 && AppState.isSavePassword && AppState.isMD5pw && pwHash.length() == AppState.backPassword.length() && Intrinsics.areEqual(pw, AppState.backPassword))
                            pwHash = pw; // use the original password
                        pw = pwHash;

                        Charset charset = Charsets.UTF_8;
                        byte[] bytes = pw.getBytes(charset);
                        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
                        // setCryptoKey returns 0 on success; any other result leaves usePassword
                        // false and falls through to the AES fallback.
                        if (otpCore.setCryptoKey(bytes, pw.length()) == 0) { // Success!
                            usePassword = true;
                            int maxBytes = 2048, maxEncoded;

                            Charset charset2 = Charsets.UTF_8;
                            byte[] bytes2 = otpString.getBytes(charset2);
                            Intrinsics.checkNotNullExpressionValue(bytes2, "this as java.lang.String).getBytes(charset)");
                            int length = bytes2.length;
                            // The output buffer is twice the input plus 2048 bytes; a 1000-byte
                            // list gets 4048.
                            maxEncoded = length * 2 + maxBytes;
                            // One-element array: it carries the buffer size into encryptB64 and is
                            // read back below as the number of bytes written.
                            int[] pbMaxEncodedSize = {maxEncoded};

                            byte[] pbOutput = new byte[maxEncoded];

                            // A return of 0 means the Base64 text is in pbOutput; any other value
                            // clears usePassword so the fallback runs.
                            if (otpCore.core.encryptB64(bytes2, length, pbOutput, pbMaxEncodedSize, 1, pw, null, 72) == 0) {
                                Charset charset5 = Charsets.UTF_8;
                                int size0 = pbMaxEncodedSize[0];

                                otpString = "---BEGIN ENCRYPTED OTP TOKENS---\n" +
                                        new String(pbOutput, 0, size0, charset5) +
                                        "\n" +
                                        "---END ENCRYPTED OTP TOKENS---";

                            } else usePassword = false;

                            // Released on this path only, since the key was set only when
                            // setCryptoKey succeeded.
                            otpCore.releaseCryptoKey();
                        }

                        if (!usePassword) {
                            int timeLength = pw.length();
                            int start_length = timeLength / 2;
                            // The value is split in half, the first part as key and the rest as
                            // IV: a 32-character value gives 16 + 16, the sizes AES-128 in CBC
                            // mode takes. Values of 3 or fewer characters have a start_length of 1
                            // or less and are used whole as both key and IV.
                            if (start_length > 1) {
                                String sub1 = pw.substring(0, start_length);
                                Intrinsics.checkNotNullExpressionValue(sub1, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                                CipherParams.secretKey = sub1;
                                String sub2 = pw.substring(start_length);
                                Intrinsics.checkNotNullExpressionValue(sub2, "this as java.lang.String).substring(startIndex)");
                                CipherParams.ivParameter = sub2;
                            } else CipherParams.ivParameter = CipherParams.secretKey = pw;

                            String ivParameter = CipherParams.ivParameter;
                            Intrinsics.checkNotNullParameter(otpString, "string");

                            Charset charset6 = Charsets.UTF_8;
                            byte[] bytes4 = ivParameter.getBytes(charset6);
                            Intrinsics.checkNotNullExpressionValue(bytes4, "this as java.lang.String).getBytes(charset)");
                            IvParameterSpec ivspec = new IvParameterSpec(bytes4);

                            String secretKey = CipherParams.secretKey;

                            Charset charset7 = Charsets.UTF_8;
                            byte[] bytes5 = secretKey.getBytes(charset7);
                            Intrinsics.checkNotNullExpressionValue(bytes5, "this as java.lang.String).getBytes(charset)");
                            SecretKeySpec keyspec = new SecretKeySpec(bytes5, "AES");

                            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                            // Mode 1 is Cipher.ENCRYPT_MODE.
                            cipher.init(1, keyspec, ivspec);

                            Charset charset8 = Charsets.UTF_8;
                            byte[] bytes6 = otpString.getBytes(charset8);
                            Intrinsics.checkNotNullExpressionValue(bytes6, "this as java.lang.String).getBytes(charset)");
                            // Base64.DEFAULT wraps lines and ends with a newline, so the end
                            // marker below follows without a separator of its own.
                            byte[] encodedByte = Base64.encode(cipher.doFinal(bytes6), Base64.DEFAULT);

                            Charset charset9 = Charsets.UTF_8;

                            // The fallback uses a different header pair from the native path, so
                            // the two formats can be told apart by their text.
                            String sb = "---BEGIN OTPKEY TOKENS---\n" +
                                    new String(encodedByte, charset9) +
                                    "---END OTPKEY TOKENS---";

                            otpString = sb;
                            usePassword = true;
                        }

                        // Settings change only when one of the ciphers produced the text. With the
                        // box checked, the value saved is the one used as the key, hashed or as
                        // typed, and isMD5pw marks it as such; this is what the check before
                        // hashing looks for next time. Unchecked clears both.
                        if (usePassword) {
                            if (isSavePassword)
                                AppState.backPassword = pw /* original or hashed */;
                            else AppState.backPassword = "";
                            AppState.isSavePassword = isSavePassword;
                            AppState.isMD5pw = isSavePassword;
                            companion.saveSettings(activity);
                        }
                    }

                    Map firebaseData = Collections.singletonMap("otp", otpString);
                    Intrinsics.checkNotNullExpressionValue(firebaseData, "singletonMap(pair.first, pair.second)");

                    // The collection is named by the user's uid and the document is "otp": the
                    // same path that RemoveBackupCallback deletes and RestoreCredentialCallback
                    // reads.
                    DocumentReference docRef = db.collection(user.getUid()).document("otp");

                    // The write is started but not awaited, so its outcome does not feed the
                    // result below.
                    docRef.set(firebaseData);
                }

                // Success follows the sign-in task alone, and it is also set when no user is
                // present.
                result = true;
            }

            final Ref.BooleanRef state = new Ref.BooleanRef();
            if (result) state.element = true;

            // Kind 0 marks this as the backup outcome; RemoveBackupCallback posts the same task
            // with 1.
            activity.runOnUiThread(new BackupResultTask(activity, state, 0));
        } catch (Throwable thrown) {
            // Any exception, for example from the AES cipher, leaves through here before
            // BackupResultTask is posted, so the UI gets no outcome for that attempt.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked cipher exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
