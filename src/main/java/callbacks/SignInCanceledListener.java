package callbacks;

import com.google.android.gms.tasks.OnCanceledListener;

import app.otp.backup.AuthResultCallback;

/**
 * A cancelled sign-in reaches the callback as a null task.
 */
public final class SignInCanceledListener implements OnCanceledListener {
    public final AuthResultCallback callback;
    public final int kind;

    public SignInCanceledListener(AuthResultCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onCanceled() {
        callback.onAuthResult(null);
    }
}
