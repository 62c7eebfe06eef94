/*
 * Handles the positive button of the backup passphrase dialog with the same empty and match checks
 * as the PEM backup path. It then closes the dialog, shows a waiting dialog, and hands the
 * passphrase and the save checkbox to a PassphraseCallback. The Google sign-in holder runs that
 * callback using the current Firebase token id.
 */
package app.otpkey.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valmeto.authenticator.SettingActivity;

public final class PassphraseSaveListener implements View.OnClickListener {

    public final EditText passphraseInput;
    public final EditText confirmInput;
    public final SettingActivity activity;
    public final AlertDialog dialog;
    public final CheckBox savePassphraseBox;

    public PassphraseSaveListener(EditText passphraseInput, EditText confirmInput, SettingActivity activity, AlertDialog dialog, CheckBox savePassphraseBox) {
        this.passphraseInput = passphraseInput;
        this.confirmInput = confirmInput;
        this.activity = activity;
        this.dialog = dialog;
        this.savePassphraseBox = savePassphraseBox;
    }

    @Override
    public final void onClick(View v) {
        String input1 = passphraseInput.getText().toString();
        String input2 = confirmInput.getText().toString();

        String message;
        if (input1.length() == 0) {
            passphraseInput.requestFocus();
            message = activity.getString(com.valmeto.authenticator.R.string.txt_msg_input_passphrase);
            activity.showMessage(message);
            return;
        }
        // As in PassphraseBackupListener, input1 is non-empty here, so only a mismatch reaches
        // this body.
        if ((input1.length() > 0 || input2.length() > 0) && !input1.equals(input2)) {
            confirmInput.requestFocus();
            message = activity.getString(com.valmeto.authenticator.R.string.txt_msg_input_same_passphrase);
            activity.showMessage(message);
            return;
        }

        // Reached only after both checks pass; a failed check keeps the dialog open so the user
        // can correct it.
        dialog.dismiss();
        activity.showWaitingDialog();

        // The CheckBox itself is passed, not its checked state, so the callback reads whatever the
        // box holds when it runs.
        PassphraseCallback callback = new PassphraseCallback(activity, input1, savePassphraseBox);
        activity.googleSignInHolder.signInIfNeeded(activity, AppState.firebaseTokenId, callback);
    }
}
