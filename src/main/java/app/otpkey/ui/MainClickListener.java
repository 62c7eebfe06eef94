/*
 * Handles taps on the main screen's controls for MainActivity, with the kind fixed at construction
 * selecting one of five actions. Kind 0 stops the auto-hide timer and runs a UI task. Kind 1 and
 * the default kind open the settings screen or the add screen through the activity's shared
 * launcher. Kinds 2 and 3 switch the layout between a QR/search view and the list view. These two
 * are mirror images: each flips the same seven views and then posts a MainUiTask onto the search
 * field, kind 4 after entering the QR view and kind 3 after returning to the list.
 */
package app.otpkey.ui;

import android.content.Intent;
import android.view.View;

import com.valmeto.authenticator.AddActivity;
import com.valmeto.authenticator.MainActivity;
import com.valmeto.authenticator.SettingActivity;

import databinding.MainBinding;
import kotlin.jvm.internal.Intrinsics;

public final class MainClickListener implements View.OnClickListener {
    /**
     * 0 is timer/task, 1 is settings, 2 is the QR/search view and 3 is the list view. Any other
     * value opens AddActivity.
     */
    public final int kind;
    public final MainActivity activity;

    public MainClickListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity;
        switch (this.kind) {
            case 0: {
                activity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Click callbacks run on the UI thread, where runOnUiThread executes the task
                // immediately. So MainUiTask kind 5 finishes before onReady is called.
                activity.stopAutoHideTimer();
                MainUiTask runner = new MainUiTask(activity, 5);
                activity.runOnUiThread(runner);
                activity.onReady();
                return;
            }
            case 1: {
                activity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.vibrate();
                activity.onReady();
                Intent intent = new Intent(activity, SettingActivity.class);
                // Settings open through the activity's launcher, so their result comes back to
                // that launcher's callback. onReady has already been called by this point.
                activity.getActivityLauncher().launch(intent);
                return;
            }
            case 2: {
                activity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.vibrate();
                // Each view change rereads activity.binding and checks it for null.
                // setVisibility(0) is View.VISIBLE and 8 is View.GONE, so hidden panels also give
                // up their layout space.
                MainBinding binding = activity.binding;
                if (binding != null) {
                    binding.qrPanel.setVisibility(0);
                    MainBinding binding2 = activity.binding;
                    if (binding2 != null) {
                        binding2.searchEdittext.setVisibility(0);
                        MainBinding binding3 = activity.binding;
                        if (binding3 != null) {
                            binding3.listPanel.setVisibility(8);
                            MainBinding binding4 = activity.binding;
                            if (binding4 != null) {
                                binding4.headerPanel.setVisibility(8);
                                MainBinding binding5 = activity.binding;
                                if (binding5 != null) {
                                    binding5.toolbarPanel.setVisibility(8);
                                    MainBinding binding6 = activity.binding;
                                    if (binding6 != null) {
                                        binding6.menuPanel.setVisibility(8);
                                        MainBinding binding7 = activity.binding;
                                        if (binding7 != null) {
                                            binding7.actionPanel.setVisibility(8);
                                            MainBinding binding8 = activity.binding;
                                            if (binding8 != null) {
                                                // Posting to the search field's message queue makes
                                                // MainUiTask kind 4 run after this handler returns,
                                                // once the new visibilities are in place.
                                                binding8.searchEdittext.post(new MainUiTask(activity,4));
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only when binding is null at some step. This throws, and any views
                // already changed before that step stay changed.
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            case 3: {
                activity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.vibrate();
                MainBinding binding = activity.binding;
                if (binding != null) {
                    // Restores the list view: the five panels hidden by kind 2 become visible, and
                    // the search field and QR panel are hidden again.
                    binding.listPanel.setVisibility(0);
                    MainBinding binding2 = activity.binding;
                    if (binding2 != null) {
                        binding2.headerPanel.setVisibility(0);
                        MainBinding binding3 = activity.binding;
                        if (binding3 != null) {
                            binding3.toolbarPanel.setVisibility(0);
                            MainBinding binding4 = activity.binding;
                            if (binding4 != null) {
                                binding4.menuPanel.setVisibility(0);
                                MainBinding binding5 = activity.binding;
                                if (binding5 != null) {
                                    binding5.actionPanel.setVisibility(0);
                                    MainBinding binding6 = activity.binding;
                                    if (binding6 != null) {
                                        binding6.searchEdittext.setVisibility(8);
                                        MainBinding binding7 = activity.binding;
                                        if (binding7 != null) {
                                            binding7.qrPanel.setVisibility(8);
                                            MainBinding binding8 = activity.binding;
                                            if (binding8 != null) {
                                                // MainUiTask kind 3 follows the return to the list,
                                                // just as kind 4 follows entering the QR view.
                                                binding8.searchEdittext.post(new MainUiTask(activity,3));
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            default: {
                activity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.vibrate();
                // Any kind other than 0–3 lands here and opens AddActivity the same way settings
                // are opened.
                activity.onReady();
                Intent intent2 = new Intent(activity, AddActivity.class);
                activity.getActivityLauncher().launch(intent2);
                return;
            }
        }
    }
}
