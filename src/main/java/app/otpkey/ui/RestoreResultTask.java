package app.otpkey.ui;

import android.os.Handler;
import android.os.Looper;

import com.valmeto.authenticator.R;
import com.valmeto.authenticator.SettingActivity;

import java.util.Arrays;

public final class RestoreResultTask implements Runnable {
    public final SettingActivity activity;
    public final Object payload;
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
            qa.o_2.j(this$0, "this$0");

            String tag = SettingActivity.TAG;

            this$0.setButtonsEnabled(true);

            this$0.dismissWaiting();

            String toastMessage;
            if (payload != null) {
                if (qa.o_2.c(payload, Boolean.TRUE)) {
                    int cnt;
                    String format = this$0.getString(R.string.msg_was_restored);
                    qa.o_2.i(format, "getString(R.string.msg_was_restored)");
                    cnt = AppState.otpKeyList.size();
                    Object[] args = {cnt};
                    String format2 = String.format(format, Arrays.copyOf(args, args.length));
                    qa.o_2.i(format2, "format(this, *args)");
                    this$0.showMessage(format2);

                    new Handler(Looper.getMainLooper()).postDelayed(new SettingActionTask(this$0, 2), 300);

                    return;
                }
                toastMessage = this$0.getString(R.string.msg_error_restore);
                qa.o_2.i(toastMessage, "getString(R.string.msg_error_restore)");
            } else {
                toastMessage = this$0.getString(R.string.msg_nothing_restore);
                qa.o_2.i(toastMessage, "getString(R.string.msg_nothing_restore)");
            }
            this$0.showMessage(toastMessage);
            return;

            default:
            Object payload1 = this.payload;
            SettingActivity this_ = activity;
            qa.o_2.j(this_, "this$0");
            String toastMessage1;
            if (payload1 != null) {
                if (qa.o_2.c(payload1, Boolean.TRUE)) {
                    int cnt;
                    String format = this_.getString(R.string.msg_was_restored_pem);
                    qa.o_2.i(format, "getString(R.string.msg_was_restored_pem)");
                    cnt = AppState.otpKeyList.size();
                    Object[] args = {cnt};
                    String format2 = String.format(format, Arrays.copyOf(args, args.length));
                    qa.o_2.i(format2, "format(this, *args)");
                    this_.showMessage(format2);

                    new Handler(Looper.getMainLooper()).postDelayed(new SettingActionTask(this_, 5), 300);

                    return;
                }
                toastMessage1 = this_.getString(R.string.msg_error_restore_pem);
                qa.o_2.i(toastMessage1, "getString(R.string.msg_error_restore_pem)");
            } else {
                toastMessage1 = this_.getString(R.string.msg_nothing_restore_pem);
                qa.o_2.i(toastMessage1, "getString(R.string.msg_nothing_restore_pem)");
            }
            this_.showMessage(toastMessage1);
            return;
        }
    }
}
