/*
 * Builds and shows the passphrase dialog for a backup and is run on the UI thread by
 * handleBackupString. OK hands the field, backup text and callback to PassphraseDecryptListener,
 * and Cancel goes to NegativeButtonListener. When the remember flag is set and saving is enabled,
 * the field is pre-filled with the saved passphrase.
 */
package app.otp.backup;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.valmeto.authenticator.R;

import dialogs.NegativeButtonListener;

import kotlin.jvm.internal.Intrinsics;

import app.otpkey.ui.AppState;

public final class PassphraseDialogTask implements Runnable {

    public final AppCompatActivity activity;
    public final boolean rememberPassphrase;
    public final CloudBackupManager owner;
    public final String otpString;
    public final ResultCallback resultCallback;

    public PassphraseDialogTask(AppCompatActivity appCompatActivity,
                                boolean z, CloudBackupManager backupManager,
                                String str, ResultCallback callback
    ) {
        this.activity = appCompatActivity;
        this.rememberPassphrase = z;
        this.owner = backupManager;
        this.otpString = str;
        this.resultCallback = callback;
    }


    @Override
    public final void run() {
        AppCompatActivity context = this.activity;
        boolean z = this.rememberPassphrase;
        CloudBackupManager backupManager = this.owner;
        String str = this.otpString;
        ResultCallback callback = this.resultCallback;


        Intrinsics.checkNotNullParameter(context, "$activity");
        Intrinsics.checkNotNullParameter(backupManager, "this$0");
        Intrinsics.checkNotNullParameter(str, "$otpString");
        Intrinsics.checkNotNullParameter(callback, "$resultCallback");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.txt_passphrase));
        builder.setMessage(context.getString(R.string.msg_backup_is_locked_passphrase));
        EditText editText = new EditText(context);
        // 129 is TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD, so typed characters
        // are masked.
        editText.setInputType(129);
        editText.setHint(R.string.txt_input_encrypt_passphrase);

        if (z) {
            AppState.AppStateAccessor appStateAccessor = AppState.accessor;
            int i = (AppState.backPassword.length() > 0 ? 1 : 0);
            // The saved value may be a stored hash, which PassphraseDecryptListener recognizes and
            // uses without hashing it again.
            if (i != 0 && AppState.isSavePassword) {
                editText.setText(AppState.backPassword);
            }
        }
        LinearLayout linearLayout = new LinearLayout(context);
        // 1 is LinearLayout.VERTICAL.
        linearLayout.setOrientation(1);
        // Unit 1 is dip: 20dp of left and right padding is converted with the system display
        // metrics, so a density of 2.0 gives 40 pixels.
        linearLayout.setPadding((int) TypedValue.applyDimension(1, Integer.valueOf(20).floatValue(), Resources.getSystem().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(1, Integer.valueOf(20).floatValue(), Resources.getSystem().getDisplayMetrics()), 0);
        linearLayout.addView(editText);
        builder.setView(linearLayout);
        builder.setPositiveButton(context.getString(R.string.button_ok), new PassphraseDecryptListener(editText, z, str, context, backupManager, callback));
        builder.setNegativeButton(context.getString(R.string.button_cancel), new NegativeButtonListener(callback, 2));

        AlertDialog alertDialog = builder.show();
        // -1 and -2 are the positive and negative buttons. getButton only returns them once the
        // dialog is shown, so coloring must follow show().
        alertDialog.getButton(-1).setTextColor(backupManager.resolvePrimaryColor(context));
        alertDialog.getButton(-2).setTextColor(backupManager.resolvePrimaryColor(context));
    }
}
