/*
 * Handles clicks for many controls on the settings screen, with the control chosen by actionId
 * when the listener is built. Each case either opens a dialog, launches another screen or sign-in,
 * or copies a switch state into AppState and saves it through AppState.accessor. The backup,
 * restore, removal and biometric-setup dialogs pass their confirmation on to
 * PassphraseSaveListener or to SettingsDialogListener with a code of their own. Switch cases read
 * each switch after the click has already toggled it.
 */
package app.otpkey.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.valmeto.authenticator.AddActivity;
import com.valmeto.authenticator.R;
import com.valmeto.authenticator.SettingActivity;

import java.util.concurrent.Executor;

public final class SettingClickListener implements View.OnClickListener {
    public SettingClickListener(SettingActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    /**
     * Values 0 to 11 select a case; 12 and every other value fall to the default, which restores
     * from a picked file.
     */
    public final int actionId;
    public final SettingActivity activity;

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            // Closes the settings screen with RESULT_CANCELED and no result data.
            case 0:
                activity.vibrate();
                activity.setResult(SettingActivity.RESULT_CANCELED, null);
                activity.finish();
                break;

            // Signs out before launching sign-in, so sign-in begins with no account signed in.
            case 1:
                activity.vibrate();
                activity.googleSignInHolder.signOut();
                activity.googleSignInHolder.launchSignInIntent();
                break;

            case 2:
                // backup with an encryption passphrase
                activity.vibrate();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.txt_backup));
                builder.setMessage(activity.getString(R.string.msg_you_want_backup));
                // The dialog body stacks a note, a passphrase field, a confirmation field and a
                // save checkbox in a vertical LinearLayout.
                final TextView txtView = new TextView(activity);
                final EditText edtView1 = new EditText(activity);
                final EditText edtView2 = new EditText(activity);
                final CheckBox savepw = new CheckBox(activity);
                savepw.setText(R.string.txt_save_passphrase);
                savepw.setChecked(AppState.isSavePassword);
                txtView.setText(R.string.txt_msg_of_encrypt_passphrase);
                // dpToPx is cast to int, which drops any fractional pixels.
                txtView.setPadding((int) activity.dpToPx(4), 0, (int) activity.dpToPx(4), 0);
                edtView1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                edtView2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                edtView1.setHint(R.string.txt_input_encrypt_passphrase);
                edtView2.setHint(R.string.txt_input_confirm_passphrase);
                // Both fields are prefilled with the stored backup passphrase only when one exists
                // and saving is on; otherwise they start empty.
                if (AppState.backPassword.length() > 0 && AppState.isSavePassword) {
                    edtView1.setText(AppState.backPassword);
                    edtView2.setText(AppState.backPassword);
                }
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding((int) activity.dpToPx(20), 0, (int) activity.dpToPx(20), 0);
                layout.addView(txtView);
                layout.addView(edtView1);
                layout.addView(edtView2);
                layout.addView(savepw);
                builder.setView(layout);
                // The positive listener set here is replaced on the button itself after show()
                // below.
                builder.setPositiveButton(activity.getString(R.string.button_yes), DialogDismissListener.dismissSetting4);
                builder.setNegativeButton(activity.getString(R.string.button_no), DialogDismissListener.dismissSetting5);
                final AlertDialog dialog = builder.create();
                dialog.show();
                // getButton is used only after show(), because an AlertDialog's buttons do not
                // exist before it is shown.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.resolveThemeColor(R.attr.colorPrimaryVariant));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.resolveThemeColor(R.attr.colorPrimaryVariant));
                Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Setting the button's own OnClickListener replaces the dialog's auto-dismiss, so
                // a failed passphrase check leaves the dialog open. PassphraseSaveListener
                // dismisses it itself once the checks pass.
                btn.setOnClickListener(new PassphraseSaveListener(edtView1, edtView2, activity, dialog, savepw));
                break;

            case 3:
                // restore backup
                activity.vibrate();
                AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                builder2.setTitle(activity.getString(R.string.txt_restore));
                builder2.setMessage(activity.getString(R.string.msg_you_want_restore));
                // Yes passes control to SettingsDialogListener with code 0 for restore.
                builder2.setPositiveButton(activity.getString(R.string.button_yes), new SettingsDialogListener(activity, 0));
                builder2.setNegativeButton(activity.getString(R.string.button_no), DialogDismissListener.dismissSetting2);
                AlertDialog dialog2 = builder2.show();
                dialog2.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.resolveThemeColor(R.attr.colorPrimaryVariant));
                dialog2.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.resolveThemeColor(R.attr.colorPrimaryVariant));
                break;

            case 4:
                // remove backup
                activity.vibrate();
                AlertDialog.Builder builder3 = new AlertDialog.Builder(activity);
                builder3.setTitle(activity.getString(R.string.txt_remove));
                builder3.setMessage(activity.getString(R.string.msg_you_want_remove_backup));
                // Code 2 handles removal; the Yes text is drawn in DarkRed, unlike the other
                // dialogs here.
                builder3.setPositiveButton(activity.getString(R.string.button_yes), new SettingsDialogListener(activity, 2));
                builder3.setNegativeButton(activity.getString(R.string.button_no), DialogDismissListener.dismissSetting6);
                AlertDialog dialog3 = builder3.show();
                dialog3.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getColor(R.color.DarkRed));
                dialog3.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.resolveThemeColor(R.attr.colorPrimaryVariant));
                break;

            // Opens AddActivity, whose result is delivered through passcodeLauncher.
            case 5:
                activity.vibrate();
                Intent intent = new Intent(activity, AddActivity.class);
                activity.passcodeLauncher.launch(intent);
                break;

            case 6:
                // The mask flag is set before saving and reindexing, so both see the new value.
                AppState.isMaskedOtpCode = activity.binding.maskedOtpCodeSwitch.isChecked();
                AppState.accessor.saveSettings(activity);
                AppState.accessor.reindexKeys();
                break;

            case 7:
                // A checked switch here means the click just turned it on. Each branch launches
                // the passcode screen and sets the switch back to its state before the click; for
                // example on → "passcode_applock" and the switch returns to off.
                if (activity.binding.usePasscodeSwitch.isChecked()) {
                    activity.launchPasscode("passcode_applock");
                    activity.binding.usePasscodeSwitch.setChecked(false);
                } else {
                    activity.launchPasscode("passcode_appunlock");
                    activity.binding.usePasscodeSwitch.setChecked(true);
                }
                break;

            case 8:
                // status keeps the state the click produced before the next line flips the switch
                // back; BiometricAuthCallback receives it.
                boolean status = activity.binding.accountAuthSwitch.isChecked();
                activity.binding.accountAuthSwitch.setChecked(!activity.binding.accountAuthSwitch.isChecked());
                BiometricManager biomanager = BiometricManager.from(activity);
                boolean canAuthenticate = false;
                int canCheck;
                // API 30 and up accept a strong biometric or the device credential; older versions
                // check only for a weak biometric.
                if (Build.VERSION.SDK_INT >= 30) {
                    canCheck = biomanager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
                } else {
                    canCheck = biomanager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
                }

                // Only BIOMETRIC_SUCCESS leads to a prompt. Every other result, including one not
                // listed, leaves the switch at its prior state; only NONE_ENROLLED shows anything.
                switch (canCheck) {
                    case BiometricManager.BIOMETRIC_SUCCESS:
                        canAuthenticate = true;
                        break;
                    case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                        canAuthenticate = false;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                        canAuthenticate = false;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                        canAuthenticate = false;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                        AlertDialog.Builder builder4 = new AlertDialog.Builder(activity);
                        builder4.setTitle(activity.getString(R.string.txt_authorization));
                        builder4.setMessage(activity.getString(R.string.msg_you_want_setting_authorization));
                        // Yes here goes to SettingsDialogListener code 1.
                        builder4.setPositiveButton(activity.getString(R.string.button_yes), new SettingsDialogListener(activity, 1));
                        builder4.setNegativeButton(activity.getString(R.string.button_no), DialogDismissListener.dismissSetting3);
                        AlertDialog dialog4 = builder4.show();
                        dialog4.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.resolveThemeColor(R.attr.colorPrimaryVariant));
                        dialog4.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.resolveThemeColor(R.attr.colorPrimaryVariant));
                        // canAuthenticate stays false even after this dialog, so no prompt follows
                        // in the same click.
                        canAuthenticate = false;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                        canAuthenticate = false;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                        canAuthenticate = false;
                        break;
                    default:
                        break;
                }

                if (canAuthenticate) {
                    Executor executor = ContextCompat.getMainExecutor(activity);
                    // The prompt is stored on the activity, and the main executor delivers its
                    // callbacks on the UI thread.
                    activity.biometricPrompt = new BiometricPrompt(activity, executor, new BiometricAuthCallback(activity, status));

                    BiometricPrompt.PromptInfo.Builder builder5 = new BiometricPrompt.PromptInfo.Builder();
                    builder5.setTitle(activity.getString(R.string.msg_biologin_for_otpkey));
                    builder5.setSubtitle(activity.getString(R.string.msg_auth_using_your_bio));
                    // PromptInfo.Builder.build throws without negative button text unless device
                    // credential is allowed; no authenticators are set here.
                    builder5.setNegativeButtonText(activity.getString(R.string.msg_use_account_password));
                    BiometricPrompt.PromptInfo promptInfo = builder5.build();

                    activity.biometricPrompt.authenticate(promptInfo);
                }
                break;

            case 9:
                // Saves the auto-hide flag without reindexing, unlike case 6.
                AppState.isUseAutoHide = activity.binding.useAutohideSwitch.isChecked();
                AppState.accessor.saveSettings(activity);
                break;

            case 10:
                // A checked switch starts Google sign-in; an unchecked one signs the account out.
                if (activity.binding.useFirebaseSwitch.isChecked()) {
                    activity.googleSignInHolder.launchSignInIntent();
                } else {
                    activity.signOutAccount();
                }
                break;

            case 11:
                activity.vibrate();
                // Without storage permission, the request is tagged "backupToPEMFile" instead of
                // showing the dialog.
                if (activity.isStoragePermissionGranted()) {
                    activity.showBackupDialog();
                } else {
                    activity.requestStoragePermission("backupToPEMFile");
                }
                break;

            // Restores from a user-picked file, with the same permission check and the tag
            // "restoreFromPemFile" when permission is missing.
            default:
                activity.vibrate();
                if (activity.isStoragePermissionGranted()) {
                    activity.launchFilePicker();
                } else {
                    activity.requestStoragePermission("restoreFromPemFile");
                }
                break;
        }
    }
}
