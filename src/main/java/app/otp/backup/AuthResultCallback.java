/*
 * Lets a caller receive the finished Firebase sign-in task and react to it.
 */
package app.otp.backup;

import com.google.android.gms.tasks.Task;

public interface AuthResultCallback {
    void onAuthResult(Task<Object> task);
}
