package app.otpkey.ui;

import com.valmeto.authenticator.R;
import com.valmeto.authenticator.SettingActivity;

import java.util.Arrays;

/**
 * Shows the result of a backup (kind 0) or a backup removal (any other kind) after dismissing the
 * waiting dialog.
 */
public final class BackupResultTask implements Runnable {
    public final SettingActivity activity;
    /**
     * Shared boolean holder read through its n field when the task runs, so the value is read at
     * run time, not at construction.
     */
    public final ca.l_2 success;

    public final int kind;

    public BackupResultTask(SettingActivity activity, ca.l_2 booleanRef, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.success = booleanRef;

    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                SettingActivity this$0 = activity;
                ca.l_2 success = this.success;
                qa.o_2.j((Object) this$0, "this$0");
                qa.o_2.j((Object) success, "$success");
                this$0.dismissWaiting();
                String msg = null;
                if(success.n){
                    String str = this$0.getString(R.string.msg_was_backup);
                    qa.o_2.i((Object) str,"getString(R.string.msg_was_backup)");
                    // Success text is formatted with the current number of keys in
                    // AppPrefs.otpKeyList.
                    msg = String.format(str, Arrays.copyOf(new Object[]{AppPrefs.otpKeyList.size()}, 1));
                    qa.o_2.i((Object) msg,"format(this, *args)");
                }
                else{
                    msg = this$0.getString(R.string.msg_error_backup);
                    qa.o_2.i(msg,"getString(R.string.msg_error_backup)");
                }

                String m = msg;
                this$0.showMessage(m);
                return;

            default:
                this$0 = activity;
                success = this.success;
                qa.o_2.j((Object) this$0, "this$0");
                qa.o_2.j((Object) success, "$success");
                this$0.dismissWaiting();
                msg = null;
                if(success.n){
                    msg = this$0.getString(R.string.msg_was_remove_backup);
                    qa.o_2.i(msg,"getString(R.string.msg_was_remove_backup)");
                }
                else{
                    msg = this$0.getString(R.string.msg_error_remove_backup);
                    qa.o_2.i(msg,"getString(R.string.msg_error_remove_backup)");
                }
                this$0.showMessage(msg);
                return;
        }
    }
}
