/*
 * Checks a passphrase and its confirmation from two text fields, installs a key derived from the
 * passphrase in OtpCore, and on success asks the user where to create a new otpTokens.pem
 * document. A failed check shows a message, moves focus and returns with the dialog still open.
 * Once both checks pass, the dialog is dismissed whether or not OtpCore accepted the key.
 */
package app.otpkey.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.valmeto.authenticator.SettingActivity;

import java.nio.charset.StandardCharsets;

import app.otp.OtpCore;

public final class PassphraseBackupListener implements View.OnClickListener {

    public final EditText passphraseInput;
    public final EditText confirmInput;
    public final SettingActivity activity;
    public final AlertDialog dialog;

    public PassphraseBackupListener(EditText passphraseInput, EditText confirmInput, SettingActivity activity, AlertDialog dialog) {
        this.passphraseInput = passphraseInput;
        this.confirmInput = confirmInput;
        this.activity = activity;
        this.dialog = dialog;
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
        // input1 is non-empty by this point, so the test reduces to the two fields differing; for
        // example "abc" and "" fail here.
        if ((input1.length() > 0 || input2.length() > 0) && !input1.equals(input2)) {
            confirmInput.requestFocus();
            message = activity.getString(com.valmeto.authenticator.R.string.txt_msg_input_same_passphrase);
            activity.showMessage(message);
            return;
        }

        OtpCore otpCore = OtpCore.getInstance(activity);
        // The derived string, not the raw passphrase, becomes both the key material and the
        // pending token.
        String password = OtpKeyUtils.helper.md5Hex(input1);
        byte[] array = password.getBytes(StandardCharsets.UTF_8);
        // Passes the string's char count as the length, which equals the UTF-8 array's length only
        // while every char encodes to one byte.
        int result = otpCore.setCryptoKey(array, password.length());
        // A non-zero result launches nothing, leaves pendingToken unchanged and shows no message.
        if (result == 0) {
            AppState.pendingToken = password;
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/*");
            intent.putExtra(Intent.EXTRA_TITLE, "otpTokens.pem");
            activity.pemRestoreLauncher.launch(intent);
        }

        dialog.dismiss();
    }
}
