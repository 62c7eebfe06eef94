package authflow;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

import app.otp.backup.AuthResultCallback;
import app.otp.backup.CloudBackupManager;
import app.otpkey.ui.AppState;

/**
 * Ends a Firebase sign-in with a Google id token: a signed-in user and the token are kept, then the
 * callback gets the task either way.
 */
public final class SignInCompleteListener implements OnCompleteListener<AuthResult> {
    public final CloudBackupManager manager;
    public final String idToken;
    public final AppCompatActivity activity;
    public final AuthResultCallback callback;

    public SignInCompleteListener(CloudBackupManager manager, String idToken, AppCompatActivity activity, AuthResultCallback callback) {
        this.manager = manager;
        this.idToken = idToken;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            manager.account = manager.firebaseAuth.getCurrentUser();
            AppState.firebaseAccountId = manager.account.getUid();
            AppState.firebaseTokenId = idToken;
            AppState.accessor.saveSettings(activity);
        }
        callback.onAuthResult((Task<Object>) (Task<?>) task);
    }
}
