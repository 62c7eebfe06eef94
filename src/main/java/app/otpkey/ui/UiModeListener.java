/*
 * Maps the checked theme radio button to a number in AppState.uiMode, saves settings, then runs
 * SettingActionTask code 0 on the UI thread.
 */
package app.otpkey.ui;

import android.widget.RadioGroup;

import com.valmeto.authenticator.SettingActivity;

public final class UiModeListener implements RadioGroup.OnCheckedChangeListener {

    public final SettingActivity activity;

    public UiModeListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Auto gives 0, dark 32 and light 16. An unknown id leaves uiMode unchanged, yet settings
        // are still saved and the task still runs.
        if (checkedId == activity.binding.radioUimodeAuto.getId()) {
            AppState.uiMode = 0;
        } else if (checkedId == activity.binding.radioUimodeDark.getId()) {
            AppState.uiMode = 32;
        } else if (checkedId == activity.binding.radioUimodeLight.getId()) {
            AppState.uiMode = 16;
        }
        AppState.accessor.saveSettings(activity);

        // This callback already runs on the UI thread, so runOnUiThread executes the task
        // immediately.
        activity.runOnUiThread(new SettingActionTask(activity, 0));
    }
}
