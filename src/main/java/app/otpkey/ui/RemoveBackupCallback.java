/*
 * After sign-in for removing a backup, deletes the user's Firestore document "otp" in the
 * collection named by their uid, then posts a BackupResultTask of kind 1 on the UI thread.
 */
package app.otpkey.ui;

import kotlin.jvm.internal.Ref;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.valmeto.authenticator.SettingActivity;


import app.otp.backup.AuthResultCallback;
import app.otp.backup.CloudBackupManager;

public final class RemoveBackupCallback implements AuthResultCallback {
    public final SettingActivity activity;

    public RemoveBackupCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAuthResult(Task<Object> authTask) {
        // Single-element array holding the outcome: it becomes true once the sign-in task
        // succeeded, with or without a user to delete for.
        final boolean[] result = {false};
        if (authTask != null && authTask.isSuccessful()) {
            Object obj = authTask.getResult();

            activity.logDebug("removeBackupButton onCredential:" + obj);

            CloudBackupManager backupManager = activity.googleSignInHolder;
            FirebaseUser user = backupManager.account;
            if (user != null)
            {
                FirebaseFirestore db = FirebaseFirestore.getInstance();
                DocumentReference docRef = db.collection(user.getUid()).document("otp");
                // The delete is not awaited, so its own result does not affect the reported
                // outcome.
                docRef.delete();
            }
            result[0] = true;
        }

        final Ref.BooleanRef state = new Ref.BooleanRef();
        if (result[0]) state.element = true;

        activity.runOnUiThread(new BackupResultTask(activity, state, 1));
    }
}
