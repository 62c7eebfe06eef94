/*
 * Handles activity results for the settings screen, with kind choosing the flow. Kind 0 processes
 * passcode screen results to turn the app lock on or off. Kind 1 writes an encrypted export of the
 * OTP keys to a document the user picked. Kind 2 reads a picked document and passes its text to
 * CloudBackupManager for restore. Any other kind forwards to SettingActivity.onStorageResult. The
 * first three act only when the result code is -1 (Activity.RESULT_OK) and the returned Intent
 * carries what they need; otherwise they return without any change or message. Setting changes go
 * into AppState and are saved through AppState.accessor.saveSettings before the switches are
 * refreshed.
 */
package app.otpkey.ui;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlin.io.ByteStreamsKt;

import kotlin.jvm.internal.Intrinsics;

import android.content.ContentResolver;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.widget.Switch;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.valmeto.authenticator.R;
import com.valmeto.authenticator.SettingActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import app.otp.OtpCore;
import app.otp.backup.CloudBackupManager;
import data.AppData;
import databinding.ActivitySettingBinding;

public final class SettingResultHandler implements ActivityResultCallback {
    /**
     * Values 0, 1 and 2 have their own flows; any other value forwards to onStorageResult.
     */
    public final int kind;
    public final SettingActivity activity;

    public SettingResultHandler(SettingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch(kind) {
            case 0: {
                SettingActivity this$0 = activity;
                // The result is cast to ActivityResult, so a result of any other type throws
                // ClassCastException here.
                ActivityResult result2 = (ActivityResult) result;

                String storedPasscode = null;
                Intrinsics.checkNotNullParameter(this$0, "this$0");

                if (result2.getResultCode() == -1) {
                    var i = result2.getData();
                    if (i != null) {
                        // Both extras must be present; a missing mode or a missing code ends
                        // handling with no change.
                        String mode = i.getStringExtra("mode");
                        String string = i.getStringExtra("code");
                        if (mode == null || string == null) {
                            return;
                        }
                        // The mode "passcode_applock_confirm" turns the lock on, with the returned
                        // code as the new passcode. "passcode_appunlock" turns it off, but only if
                        // the code equals the stored passcode. Any other mode is ignored.
                        if(!Intrinsics.areEqual(mode, "passcode_appunlock")) {
                            if(Intrinsics.areEqual(mode, "passcode_applock_confirm")) {
                                ActivitySettingBinding b1 = this$0.binding;
                                if (b1 != null) {
                                    Switch switchCompat = b1.usePasscodeSwitch;
                                    switchCompat.setChecked(true);
                                    switchCompat = b1.usePasscodeSwitch;
                                    // isUsePasscode is read back from the switch after it is
                                    // checked, so AppState matches what the switch shows.
                                    boolean b2 = switchCompat.isChecked();
                                    AppState.isUsePasscode = b2;
                                    // The returned code becomes the stored app-lock passcode in
                                    // the same save that turns the lock on.
                                    AppState.appLockPasscode = string;
                                    AppState.accessor.saveSettings(this$0);
                                    this$0.refreshSwitches();
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                            }
                            else {
                                return;
                            }
                        }
                        else {
                            storedPasscode = AppState.appLockPasscode;
                            // A code that does not match returns without any change, so the lock
                            // stays on.
                            if(Intrinsics.areEqual(string, storedPasscode)) {
                                ActivitySettingBinding b3 = this$0.binding;
                                if (b3 != null) {
                                    Switch switchCompat2 = b3.usePasscodeSwitch;
                                    switchCompat2.setChecked(false);
                                    switchCompat2 = b3.usePasscodeSwitch;
                                    boolean b4 = switchCompat2.isChecked();
                                    AppState.isUsePasscode = b4;
                                    // Turning the passcode off also empties the stored passcode.
                                    // It turns off the account auth switch, and isUseBioAuth
                                    // follows that switch, all in one save.
                                    AppState.appLockPasscode = "";
                                    b3 = this$0.binding;
                                    if (b3 != null) {
                                        switchCompat2 = b3.accountAuthSwitch;
                                        switchCompat2.setChecked(false);
                                        switchCompat2 = b3.accountAuthSwitch;
                                        boolean b5 = switchCompat2.isChecked();
                                        AppState.isUseBioAuth = b5;
                                        AppState.accessor.saveSettings(this$0);
                                        this$0.refreshSwitches();
                                        return;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                }
                                else {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                }
                            }
                            else {
                                return;
                            }
                        }
                    }
                }
                break;
            }

            case 1: {
                SettingActivity this$1 = activity;
                ActivityResult result3 = (ActivityResult) result;

                Intrinsics.checkNotNullParameter(this$1, "this$0");

                if(result3.getResultCode() == -1) {
                    // The target document is the data URI of the returned Intent. Without that URI
                    // nothing is encrypted and no message is shown.
                    var resultData = result3.getData();
                    if(resultData != null) {
                        var uri = resultData.getData();
                        if (uri != null) {
                            // saveToStorage runs before the AppData.firebaseOtp list is encoded.
                            this$1.saveToStorage();
                            CloudBackupManager cloudBackup = new CloudBackupManager();
                            String otpString = cloudBackup.encodeOtpList(AppData.firebaseOtp);
                            byte[] bytes = otpString.getBytes(Charsets.UTF_8);
                            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
                            // The output buffer is twice the input length plus 2048 bytes; for
                            // example, 1000 input bytes give 4048. outLen is a one-element array
                            // that encryptB64 receives. Its first element is then read as the
                            // number of encoded bytes to keep when the string is built.
                            int[] outLen = new int[]{bytes.length * 2 + 2048};
                            byte[] encoded = new byte[outLen[0]];
                            OtpCore core = OtpCore.getInstance(this$1);
                            // The export is encrypted with AppState.pendingToken. Only a return
                            // value of 0 leads to writing the file; any other value shows no
                            // message and goes straight to the cleanup steps.
                            int enc_ret = core.core.encryptB64(bytes, bytes.length, encoded, outLen, 1, AppState.pendingToken, null, 72);
                            if (enc_ret == 0) {
                                StringBuilder sb = new StringBuilder();
                                // The encoded text sits between a BEGIN marker line and an END
                                // marker line.
                                sb.append("---BEGIN ENCRYPTED OTP TOKENS---\n");
                                String encoded_str = new String(encoded, 0, outLen[0], Charsets.UTF_8);
                                sb.append(encoded_str);
                                sb.append("\n---END ENCRYPTED OTP TOKENS---");
                                String out_str = sb.toString();
                                boolean write_ok = false;
                                try {
                                    // The activity is reached through a WeakReference. If get
                                    // returns null, or if the resolver or the descriptor is null,
                                    // nothing is written and write_ok stays false, so the error
                                    // message is shown.
                                    WeakReference ref1 = new WeakReference(this$1);
                                    ParcelFileDescriptor pfd1 = null;
                                    Context context1 = (Context)ref1.get();
                                    ContentResolver contentResolver1 = null;
                                    if (context1 != null) {
                                        contentResolver1 = context1.getContentResolver();
                                    }
                                    if (contentResolver1 != null) {
                                        pfd1 = contentResolver1.openFileDescriptor(uri, "w");
                                    }
                                    // try-with-resources closes the write descriptor only after
                                    // the nested read-back has finished.
                                    if(pfd1 != null) try (ParcelFileDescriptor written = pfd1) {
                                        var output_bytes = out_str.getBytes(Charsets.UTF_8);
                                        Intrinsics.checkNotNullExpressionValue(output_bytes, "this as java.lang.String).getBytes(charset)");
                                        FileOutputStream fos = new FileOutputStream(pfd1.getFileDescriptor());
                                        fos.write(output_bytes);
                                        fos.flush();
                                        fos.close();
                                        // Read the file back to verify that everything was written
                                        WeakReference ref2 = new WeakReference(this$1);
                                        ParcelFileDescriptor pfd2 = null;
                                        Context context2 = (Context)ref2.get();
                                        ContentResolver contentResolver2 = null;
                                        if (context2 != null) {
                                            contentResolver2 = context2.getContentResolver();
                                        }
                                        if (contentResolver2 != null) {
                                            pfd2 = contentResolver2.openFileDescriptor(uri, "r");
                                        }
                                        if(pfd2 != null) try (ParcelFileDescriptor readBack = pfd2) {
                                            FileInputStream inputStream = new FileInputStream(pfd2.getFileDescriptor());
                                            byte[] fileBytes = ByteStreamsKt.readBytes(inputStream);
                                            inputStream.close();
                                            // write_ok becomes true only when the number of bytes
                                            // read back equals the number written.
                                            write_ok = output_bytes.length == fileBytes.length;
                                        }
                                    }
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }
                                String msg = null;
                                if(write_ok){
                                    msg = this$1.getString(R.string.msg_was_backup_pem);
                                    Intrinsics.checkNotNullExpressionValue(msg,"getString(R.string.msg_was_backup_pem)");
                                    // The success text is formatted with the number of keys in
                                    // AppState.otpKeyList, not the number encoded in this file.
                                    String str1 = String.format(msg, AppState.otpKeyList.size());
                                    Intrinsics.checkNotNullExpressionValue(str1,"format(this, *args)");
                                    msg = str1;
                                }
                                else{
                                    msg = this$1.getString(R.string.msg_error_backup_pem);
                                    Intrinsics.checkNotNullExpressionValue(msg,"getString(R.string.msg_error_backup_pem)");
                                }
                                // A message is shown on both outcomes, but only after a successful
                                // encryption.
                                this$1.showMessage(msg);
                            }
                            // The crypto key and pendingToken are released after every attempt
                            // that reached encryption, whether or not it returned 0.
                            core.releaseCryptoKey();
                            AppState.pendingToken = null;
                        }
                    }
                }
                break;
            }

            case 2: {
                SettingActivity this$2 = activity;
                ActivityResult result2 = (ActivityResult) result;

                Intrinsics.checkNotNullParameter(this$2, "this$0");
                if(result2.getResultCode() == -1) {
                    var resultData = result2.getData();
                    if (resultData != null) {
                        var uri = resultData.getData();
                        if (uri != null) {
                            try{
                                WeakReference ref = new WeakReference(this$2);
                                ParcelFileDescriptor pfd = null;
                                Context context = (Context)ref.get();
                                ContentResolver contentResolver = null;
                                if (context != null) {
                                    contentResolver = context.getContentResolver();
                                }
                                if (contentResolver != null) {
                                    // As in the export flow, a missing activity, resolver or
                                    // descriptor skips the read entirely, and no callback is made.
                                    pfd = contentResolver.openFileDescriptor(uri, "r");
                                }
                                if(pfd != null) try (ParcelFileDescriptor chosen = pfd) {
                                    FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
                                    byte[] buffer = ByteStreamsKt.readBytes(fis);
                                    fis.close();
                                    // The content is decoded as UTF-8 and trimmed, so surrounding
                                    // whitespace, such as a trailing newline, does not reach
                                    // handleBackupString.
                                    String read_string = StringsKt.trim(new String(buffer, Charsets.UTF_8)).toString();
                                    CloudBackupManager cloudBackup = new CloudBackupManager();
                                    SettingActivity settingActivity = this$2;
                                    // The activity is passed both as the context and to a new
                                    // SettingsResultCallback.
                                    cloudBackup.handleBackupString(read_string, settingActivity, new SettingsResultCallback(settingActivity), false);
                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                                // A file that cannot be read is reported as a failed restore.
                                new SettingsResultCallback(this$2).onValue(Boolean.FALSE);
                            }
                        }
                    }
                }
                break;
            }

            default: {
                SettingActivity this$3 = activity;
                ActivityResult result3 = (ActivityResult) result;

                // The ActivityResult is not used here; only the activity is passed to
                // onStorageResult.
                SettingActivity.onStorageResult(this$3);
                return;
            }
        }
    }
}
