/*
 * Handles the buttons of a dialog on MainActivity. Kind 0 closes the activity, and any other kind
 * asks the system for the notification permission through the activity's permission launcher.
 */
package app.otpkey.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.valmeto.authenticator.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MainPermissionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainPermissionListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                Activity activity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                return;
            }
            default: {
                MainActivity activity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The launcher's callback, not this listener, receives whether the permission was
                // granted. Which dialog button was pressed makes no difference.
                activity.getPermissionRequestLauncher().launch("android.permission.POST_NOTIFICATIONS");
                return;
            }
        }
    }
}
