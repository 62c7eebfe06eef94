/*
 * Handles the outcome of a biometric prompt raised from the settings screen to turn biometric
 * unlock on or off. Only a successful authentication changes anything: it writes enabled into
 * AppState.isUseBioAuth, persists the settings and sets the account switch to match. An error or a
 * rejected attempt only shows a message, and leaves the state and the switch as they were.
 */
package app.otpkey.ui;

import kotlin.jvm.internal.Intrinsics;

import androidx.biometric.BiometricPrompt;

import com.valmeto.authenticator.R;
import com.valmeto.authenticator.SettingActivity;

import databinding.ActivitySettingBinding;

public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final SettingActivity activity;
    /**
     * The value to apply once authentication succeeds: true turns biometric unlock on, false turns
     * it off.
     */
    public final boolean enabled;

    public BiometricAuthCallback(SettingActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        Intrinsics.checkNotNullParameter(errString, "errString");
        // The prompt's own errString goes on a new line after the two fixed messages.
        activity.showMessage(
                activity.getString(R.string.msg_auth_error) + " " +
                 activity.getString(R.string.msg_please_chk_auth) + "\n" + errString);
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        Intrinsics.checkNotNullParameter(result, "result");

        String toastMessage = activity.getString(R.string.msg_auth_success);
        Intrinsics.checkNotNullExpressionValue(toastMessage, "getString(R.string.msg_auth_success)");
        activity.showMessage(toastMessage);

        AppState.AppStateAccessor companion = AppState.accessor;
        // Set before saveSettings so the persisted settings carry the new value.
        AppState.isUseBioAuth = enabled;

        companion.saveSettings(activity);

        ActivitySettingBinding binding = activity.binding;
        // binding is filled in later in the activity's life; if it is still null, the Kotlin
        // helper throws, so the throw null after it is never reached.
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding.accountAuthSwitch.setChecked(enabled);
    }

    @Override
    public final void onAuthenticationFailed() {
        String toastMessage = activity.getString(R.string.msg_auth_failed);
        Intrinsics.checkNotNullExpressionValue(toastMessage, "getString(R.string.msg_auth_failed)");
        activity.showMessage(toastMessage);
    }
}
