/*
 * Reports the outcome of a cloud backup step on the settings screen: kind 0 handles a finished
 * backup and any other kind a finished backup removal. Both branches first dismiss the activity's
 * waiting dialog. They then read the shared success flag to pick a success or an error string, and
 * pass that string to showMessage.
 */
package app.otpkey.ui;

import kotlin.jvm.internal.Ref;

import kotlin.jvm.internal.Intrinsics;

import com.valmeto.authenticator.R;
import com.valmeto.authenticator.SettingActivity;


public final class BackupResultTask implements Runnable {
    public final SettingActivity activity;
    /**
     * Shared boolean holder read through its element field when the task runs, so the value is read at
     * run time, not at construction.
     */
    public final Ref.BooleanRef success;

    /**
     * Selects the branch in run. 0 means backup and any other value means removal; there is no
     * range check, so a kind of 5 acts like removal.
     */
    public final int kind;

    /**
     * The arguments are the activity, the shared flag and the kind, and each is read only when run
     * executes.
     */
    public BackupResultTask(SettingActivity activity, Ref.BooleanRef success, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.success = success;

    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                SettingActivity this$0 = activity;
                Ref.BooleanRef success = this.success;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(success, "$success");
                // The dialog is dismissed before the flag is checked, so it closes on failure as
                // well as on success.
                this$0.dismissWaitingDialog();
                String msg = null;
                if(success.element){
                    String str = this$0.getString(R.string.msg_was_backup);
                    Intrinsics.checkNotNullExpressionValue(str,"getString(R.string.msg_was_backup)");
                    // Success text is formatted with the current number of keys in
                    // AppState.otpKeyList.
                    msg = String.format(str, AppState.otpKeyList.size());
                    // The count comes from the live key list at the time run executes, so keys
                    // added or removed after the backup started change the number shown.
                    Intrinsics.checkNotNullExpressionValue(msg,"format(this, *args)");
                }
                else{
                    msg = this$0.getString(R.string.msg_error_backup);
                    Intrinsics.checkNotNullExpressionValue(msg,"getString(R.string.msg_error_backup)");
                }

                String m = msg;
                this$0.showMessage(m);
                return;

            default:
                this$0 = activity;
                success = this.success;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(success, "$success");
                // The removal branch follows the same order as the backup branch: it dismisses the
                // dialog, checks the flag, then shows a message. Its success text takes no count.
                this$0.dismissWaitingDialog();
                msg = null;
                if(success.element){
                    msg = this$0.getString(R.string.msg_was_remove_backup);
                    Intrinsics.checkNotNullExpressionValue(msg,"getString(R.string.msg_was_remove_backup)");
                }
                else{
                    msg = this$0.getString(R.string.msg_error_remove_backup);
                    Intrinsics.checkNotNullExpressionValue(msg,"getString(R.string.msg_error_remove_backup)");
                }
                this$0.showMessage(msg);
                return;
        }
    }
}
