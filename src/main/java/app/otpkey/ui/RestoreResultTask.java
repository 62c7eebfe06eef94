/*
 * Shows the result of a restore on the UI thread. The constructor's parameter order sets kind:
 * (activity, payload) gives 0, used after a cloud restore, and (payload, activity) gives 1, used
 * by SettingsResultCallback with the _pem messages. In both kinds, Boolean.TRUE shows a count
 * message and schedules a SettingActionTask 300 ms later. null shows a nothing-to-restore message,
 * and any other value, Boolean.FALSE included, shows an error. Only kind 0 also re-enables the
 * buttons and closes the waiting dialog.
 */
package app.otpkey.ui;

import kotlin.jvm.internal.Intrinsics;

import android.os.Handler;
import android.os.Looper;

import com.valmeto.authenticator.R;
import com.valmeto.authenticator.SettingActivity;

import java.util.Arrays;

public final class RestoreResultTask implements Runnable {
    public final SettingActivity activity;
    public final Object payload;
    /**
     * Any value other than 0 runs the default branch.
     */
    public final int kind;

    public RestoreResultTask(SettingActivity activity, Object payload) {
        kind = 0;
        this.activity = activity;
        this.payload = payload;
    }
    public RestoreResultTask(Object payload, SettingActivity activity) {
        kind = 1;
        this.payload = payload;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
            SettingActivity this$0 = activity;
            Object payload = this.payload;
            Intrinsics.checkNotNullParameter(this$0, "this$0");

            String tag = SettingActivity.TAG;

            // Done before any message, so the screen is usable again whatever the payload is.
            this$0.setButtonsEnabled(true);

            this$0.dismissWaitingDialog();

            String toastMessage;
            if (payload != null) {
                if (Intrinsics.areEqual(payload, Boolean.TRUE)) {
                    int cnt;
                    String format = this$0.getString(R.string.msg_was_restored);
                    Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.msg_was_restored)");
                    // Read when the task runs, after the callback's loadFromStorage call; the
                    // count fills the format's single argument, so 3 accounts put 3 into the
                    // message.
                    cnt = AppState.otpKeyList.size();
                    Object[] args = {cnt};
                    String format2 = String.format(format, Arrays.copyOf(args, args.length));
                    Intrinsics.checkNotNullExpressionValue(format2, "format(this, *args)");
                    this$0.showMessage(format2);

                    // Action code 2 here, against 5 in the default branch.
                    new Handler(Looper.getMainLooper()).postDelayed(new SettingActionTask(this$0, 2), 300);

                    // Returns early so the shared showMessage below does not run a second time.
                    return;
                }
                toastMessage = this$0.getString(R.string.msg_error_restore);
                Intrinsics.checkNotNullExpressionValue(toastMessage, "getString(R.string.msg_error_restore)");
            } else {
                toastMessage = this$0.getString(R.string.msg_nothing_restore);
                Intrinsics.checkNotNullExpressionValue(toastMessage, "getString(R.string.msg_nothing_restore)");
            }
            this$0.showMessage(toastMessage);
            return;

            // Same payload handling as case 0, but with the _pem strings and action 5, and without
            // touching the buttons or the waiting dialog.
            default:
            Object payload1 = this.payload;
            SettingActivity this_ = activity;
            Intrinsics.checkNotNullParameter(this_, "this$0");
            String toastMessage1;
            if (payload1 != null) {
                if (Intrinsics.areEqual(payload1, Boolean.TRUE)) {
                    int cnt;
                    String format = this_.getString(R.string.msg_was_restored_pem);
                    Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.msg_was_restored_pem)");
                    cnt = AppState.otpKeyList.size();
                    Object[] args = {cnt};
                    String format2 = String.format(format, Arrays.copyOf(args, args.length));
                    Intrinsics.checkNotNullExpressionValue(format2, "format(this, *args)");
                    this_.showMessage(format2);

                    new Handler(Looper.getMainLooper()).postDelayed(new SettingActionTask(this_, 5), 300);

                    return;
                }
                toastMessage1 = this_.getString(R.string.msg_error_restore_pem);
                Intrinsics.checkNotNullExpressionValue(toastMessage1, "getString(R.string.msg_error_restore_pem)");
            } else {
                toastMessage1 = this_.getString(R.string.msg_nothing_restore_pem);
                Intrinsics.checkNotNullExpressionValue(toastMessage1, "getString(R.string.msg_nothing_restore_pem)");
            }
            this_.showMessage(toastMessage1);
            return;
        }
    }
}
