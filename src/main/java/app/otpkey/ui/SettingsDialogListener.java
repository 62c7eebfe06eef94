/*
 * Handles a click in a settings dialog, with the action code choosing the response; the clicked
 * button index is not used. Action 0 starts a sign-in with the stored firebaseTokenId and
 * continues in RestoreCredentialCallback. Action 1 opens the system biometric enrollment screen.
 * Any other code shows a waiting dialog before signing in and continuing in RemoveBackupCallback.
 */
package app.otpkey.ui;

import static android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static android.hardware.biometrics.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.valmeto.authenticator.R;
import com.valmeto.authenticator.SettingActivity;
import util.Checks;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {

    public final SettingActivity settingsActivity;
    /**
     * Can be 0, 1 or any other value; onClick branches on it.
     */
    public final int action;

    public SettingsDialogListener(SettingActivity settingsActivity, int action) {
        this.action = action;
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        final SettingActivity settingsActivity = this.settingsActivity;

        switch (this.action) {
            case 0: {
                String pendingAction = SettingActivity.pendingAction;
                Checks.checkNotNullParameter(settingsActivity, "this$0");
                // Uses the firebaseTokenId held in AppState at the moment of the click.
                settingsActivity.googleSignInHolder.signInIfNeeded(settingsActivity, AppState.firebaseTokenId, new RestoreCredentialCallback(settingsActivity));
                break;
            }
            case 1: {
                String pendingAction = SettingActivity.pendingAction;
                Checks.checkNotNullParameter(settingsActivity, "this$0");
                // Open biometric enrollment settings
                Intent intent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                // Asks the system to enroll either a strong biometric or a device credential.
                intent.putExtra(
                        Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                        BIOMETRIC_STRONG | DEVICE_CREDENTIAL
                );
                boolean failed = false;
                try {
                    // Any exception from launching, such as no activity handling the intent, is
                    // caught and turned into the not-supported message.
                    settingsActivity.passcodeLauncher.launch(intent);
                } catch (Exception e) {
                    failed = true;
                }

                if (failed) {
                    // Enrollment screen unavailable on this device
                    String fallbackToast = settingsActivity.getString(R.string.msg_not_supported);
                    Checks.checkNotNullExpressionValue(fallbackToast, "getString(R.string.msg_not_supported)");
                    settingsActivity.showMessage(fallbackToast);
                }
                break;
            }
            default: {
                String pendingAction = SettingActivity.pendingAction;
                Checks.checkNotNullParameter(settingsActivity, "this$0");
                // Only this path shows a waiting dialog before sign-in starts.
                settingsActivity.showWaitingDialog();
                settingsActivity.googleSignInHolder.signInIfNeeded(settingsActivity, AppState.firebaseTokenId, new RemoveBackupCallback(settingsActivity));
                break;
            }
        }
    }
}
