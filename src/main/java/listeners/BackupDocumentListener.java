/*
 * Receives the Firestore read of a backup document and routes it. A present "otp" string goes to
 * the manager's handleBackupString with the same activity and callback. Anything else ends in a
 * null result for the callback.
 */
package listeners;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

import app.otp.backup.CloudBackupManager;
import app.otp.backup.ResultCallback;

/**
 * The user's backup document as read back: its "otp" text goes on to be decrypted, and no backup
 * reaches the callback as null.
 */
public final class BackupDocumentListener implements OnCompleteListener<DocumentSnapshot> {
    public final ResultCallback callback;
    public final CloudBackupManager manager;
    public final AppCompatActivity activity;
    public final int kind;

    public BackupDocumentListener(ResultCallback callback, CloudBackupManager manager, AppCompatActivity activity, int kind) {
        this.callback = callback;
        this.manager = manager;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task<DocumentSnapshot> task) {
        // A failed task and a document without an "otp" string, including one that doesn't exist,
        // both give null here, so the callback can't tell them apart.
        String otp = task.isSuccessful() ? task.getResult().getString("otp") : null;
        if (otp == null) {
            callback.onValue(null);
        } else {
            manager.handleBackupString(otp, activity, callback, true);
        }
    }
}
