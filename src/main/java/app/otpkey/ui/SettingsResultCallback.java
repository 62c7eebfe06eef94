/*
 * Handles a restore outcome like RestoreCallback does: Boolean.TRUE reloads local storage first,
 * then the payload goes to RestoreResultTask on the UI thread, this time as kind 1 with the _pem
 * messages.
 */
package app.otpkey.ui;

import kotlin.jvm.internal.Intrinsics;

import com.valmeto.authenticator.SettingActivity;

import app.otp.backup.ResultCallback;

public final class SettingsResultCallback implements ResultCallback {
    public final SettingActivity activity;

    public SettingsResultCallback(SettingActivity settingActivity) {
        activity = settingActivity;
    }

    @Override
    public final void onValue(Object obj) {
        if (Intrinsics.areEqual(obj, Boolean.TRUE))
            activity.loadFromStorage();

        activity.runOnUiThread(new RestoreResultTask(obj, activity));
    }
}
