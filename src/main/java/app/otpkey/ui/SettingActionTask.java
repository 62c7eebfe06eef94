/*
 * Runs one follow-up action on SettingActivity, chosen by kind. Kind 0 reapplies the theme mode
 * after dismissing the waiting dialog. Kind 1 switches Firebase use off and hides and clears the
 * email text. Kind 3 refreshes the account area from googleSignInHolder, and kind 4 handles
 * expired credentials. Kind 2 and every unlisted kind finish the activity. Branches that touch
 * views go through the activity's binding, which must be set before run. Each access rechecks it
 * and raises Kotlin's uninitialized-property exception when it is null.
 */
package app.otpkey.ui;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.firebase.auth.FirebaseUser;

import com.valmeto.authenticator.R;
import com.valmeto.authenticator.SettingActivity;

import databinding.ActivitySettingBinding;

public final class SettingActionTask implements Runnable {
    public final SettingActivity activity;
    /**
     * Values 0 to 4 have their own branches; any other value behaves like 2.
     */
    public final int kind;
    public SettingActionTask(SettingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                SettingActivity this$0 = activity;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // The waiting dialog is dismissed before applyThemeMode and selectUiModeRadio run,
                // in that order.
                this$0.dismissWaitingOnUiThread();
                this$0.applyThemeMode();
                this$0.selectUiModeRadio();
                return;

            case 1:
                SettingActivity this$1 = activity;
                Intrinsics.checkNotNullParameter(this$1, "this$0");
                ActivitySettingBinding binding = this$1.binding;
                if(binding != null){
                    Switch switchCompat = binding.useFirebaseSwitch;
                    // The switch is only unchecked here; nothing in this branch writes the change
                    // to AppState or saves settings.
                    switchCompat.setChecked(false);
                    binding = this$1.binding;
                    if(binding != null){
                        TextView textView = binding.firebaseEmailTextview;
                        // 4 is View.INVISIBLE, which keeps the text view's layout space, unlike
                        // GONE. The text is then emptied so that no old email remains in the view.
                        textView.setVisibility(4); // invisible
                        binding = this$1.binding;
                        if(binding != null){
                            textView = binding.firebaseEmailTextview;
                            textView.setText("");
                            return;
                        }
                        else{
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                        }
                    }
                    else{
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    }
                }
                else{
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }
                break;

            // Kind 2 and the default branch both finish the activity; they differ only in the
            // declared type of the local variable.
            case 2:
                Activity this$2 = activity;
                Intrinsics.checkNotNullParameter(this$2, "this$0");
                this$2.finish();
                return;

            case 3:
                SettingActivity this$3 = activity;
                Intrinsics.checkNotNullParameter(this$3, "this$0");
                this$3.dismissWaitingDialog();
                binding = this$3.binding;
                if(binding != null){
                    // Kind 3 reverses kind 4's handling of the re-authenticate button: it is
                    // hidden here and shown there.
                    View reAuthButton = binding.reAuthencationButton;
                    reAuthButton.setVisibility(View.GONE);
                }
                else{
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    break;
                }
                // The screen counts as signed in only when the account is non-null and its email
                // is non-empty. checkNotNull throws if getEmail returns null. When signed in, the
                // email is shown and the buttons are enabled.
                FirebaseUser signInAccount = this$3.googleSignInHolder.account;
                if(signInAccount != null) {
                    var email = signInAccount.getEmail();
                    Intrinsics.checkNotNull(email);
                    if(email.length() > 0){
                        binding = this$3.binding;
                        if(binding != null){
                            TextView textView = binding.firebaseEmailTextview;
                            var account = this$3.googleSignInHolder.account;
                            Intrinsics.checkNotNull(account);
                            // The account is read again from the holder rather than reusing
                            // signInAccount.
                            textView.setText(account.getEmail());
                            // In both outcomes setButtonsEnabled runs before refreshSwitches, so
                            // the switches are refreshed with the buttons already in their new
                            // state.
                            this$3.setButtonsEnabled(true);
                            this$3.refreshSwitches();
                            return;
                        }
                        else{
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            break;
                        }
                    }
                }
                // This fallback covers a null account or an empty email. The holder is cleared,
                // the email text is emptied and the buttons are disabled, so no signed-in account
                // is shown.
                this$3.googleSignInHolder.clear();
                binding = this$3.binding;
                if(binding != null){
                    TextView textView = binding.firebaseEmailTextview;
                    textView.setText("");
                    this$3.setButtonsEnabled(false);
                    this$3.refreshSwitches();
                    return;
                }
                else{
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }
                break;

            case 4:
                SettingActivity this$4 = activity;
                Intrinsics.checkNotNullParameter(this$4, "this$0");
                this$4.dismissWaitingDialog();
                binding = this$4.binding;
                if(binding != null){
                    View reAuthButton = binding.reAuthencationButton;
                    // On expired credentials the re-authenticate button shows while the backup,
                    // restore and remove buttons are hidden until the user retries.
                    reAuthButton.setVisibility(View.VISIBLE);
                    binding = this$4.binding;
                    if(binding != null){
                        // The three hides use one local variable in turn: backup, restore, then
                        // remove backup.
                        View button = binding.backupButton;
                        button.setVisibility(View.GONE);
                        binding = this$4.binding;
                        if(binding != null){
                            button = binding.restoreButton;
                            button.setVisibility(View.GONE);
                            binding = this$4.binding;
                            if(binding != null){
                                button = binding.removeBackupButton;
                                button.setVisibility(View.GONE);
                                // The expired and retry strings are joined with a newline into a
                                // single message.
                                this$4.showMessage(this$4.getString(R.string.msg_credential_expired) + "\n" + this$4.getString(R.string.msg_credential_retry));
                                return;
                            }
                            else{
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                            }
                        }
                        else{
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                        }
                    }
                    else{
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    }
                }
                else{
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }
                break;

            default:
                Activity this$6 = activity;
                Intrinsics.checkNotNullParameter(this$6, "this$0");
                this$6.finish();
                return;
        }
    }
}
