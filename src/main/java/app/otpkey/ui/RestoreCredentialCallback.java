/*
 * After sign-in for a restore, shows the waiting dialog and reads the user's Firestore document
 * "otp". The completed read goes to a BackupDocumentListener, together with a RestoreCallback that
 * ends in RestoreResultTask.
 */
package app.otpkey.ui;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.valmeto.authenticator.SettingActivity;

import app.otp.backup.AuthResultCallback;
import app.otp.backup.CloudBackupManager;
import app.otp.backup.ResultCallback;
import listeners.BackupDocumentListener;

public final class RestoreCredentialCallback implements AuthResultCallback {
    public final SettingActivity activity;

    public RestoreCredentialCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAuthResult(Task<Object> authTask) {
        // A null or failed sign-in does nothing here: no dialog is shown and no callback runs, so
        // the UI gets no restore message.
        if (authTask != null && authTask.isSuccessful()) {
            Object obj = authTask.getResult();

            activity.logDebug("restoreButton onCredential:" + obj);

            // Shown before the read starts; kind 0 of RestoreResultTask is what dismisses it.
            activity.showWaitingDialog();

            CloudBackupManager backupManager = activity.googleSignInHolder;
            ResultCallback callback = new RestoreCallback(activity);
            FirebaseUser user = backupManager.account;
            if (user != null) {
                // The same collection and document path that the backup writes to.
                DocumentReference docRef = FirebaseFirestore.getInstance().collection(user.getUid()).document("otp");
                BackupDocumentListener onComplete = new BackupDocumentListener(callback, backupManager, activity, 8);
                docRef.get().addOnCompleteListener(onComplete);
            } else {
                // No signed-in user to read from: the restore fails and the waiting dialog closes.
                callback.onValue(Boolean.FALSE);
            }
        }
    }
}
