package callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.valmeto.authenticator.SettingActivity;

import app.otp.backup.AuthResultCallback;

/**
 * Result of the Google sign-in screen: the account's id token signs in to Firebase; no account
 * reaches the callback as a null task.
 */
public final class GoogleSignInResultCallback implements ActivityResultCallback<ActivityResult> {
    public final AuthResultCallback callback;
    public final SettingActivity activity;
    public final int kind;

    public GoogleSignInResultCallback(AuthResultCallback callback, SettingActivity activity, int kind) {
        this.callback = callback;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
        if (task.isSuccessful()) {
            activity.googleSignInHolder.signInWithIdToken(activity, task.getResult().getIdToken(), callback);
        } else {
            callback.onAuthResult(null);
        }
    }
}
