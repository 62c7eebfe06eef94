package app.otpkey.ui;

import com.valmeto.authenticator.SettingActivity;

import app.otp.backup.ResultCallback;

public final class RestoreCallback implements ResultCallback {
    public final SettingActivity activity;

    public RestoreCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValue(Object payload) {
        if (qa.o_2.c(payload, Boolean.TRUE))
            activity.loadFromStorage();

        activity.runOnUiThread(new RestoreResultTask(activity, payload));
    }
}
