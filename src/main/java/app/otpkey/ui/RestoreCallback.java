/*
 * Receives the cloud-restore outcome: Boolean.TRUE first reloads local storage on the calling
 * thread, then the same payload goes to a kind-0 RestoreResultTask on the UI thread for the
 * message.
 */
package app.otpkey.ui;

import kotlin.jvm.internal.Intrinsics;

import com.valmeto.authenticator.SettingActivity;

import app.otp.backup.ResultCallback;

public final class RestoreCallback implements ResultCallback {
    public final SettingActivity activity;

    public RestoreCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValue(Object payload) {
        if (Intrinsics.areEqual(payload, Boolean.TRUE))
            activity.loadFromStorage();

        activity.runOnUiThread(new RestoreResultTask(activity, payload));
    }
}
