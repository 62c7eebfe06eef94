/*
 * onClick ignores the dialog and which button fired, and passes null to the callback, the same
 * value BackupDocumentListener sends when there is no backup text.
 */
package dialogs;

import android.content.DialogInterface;

import app.otp.backup.ResultCallback;

/**
 * Cancelling the passphrase dialog restores nothing.
 */
public final class NegativeButtonListener implements DialogInterface.OnClickListener {
    public final ResultCallback callback;
    public final int kind;

    public NegativeButtonListener(ResultCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onValue(null);
    }
}
