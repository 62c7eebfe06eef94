/*
 * Performs one UI action on a BaseOtpActivity, picked by taskId. It can hide the current alert
 * with a vibration, show one of three OK-only dialogs about push authentication, or cancel the
 * activity's toast. It touches dialogs and views, so it must run on the activity's UI thread.
 */
package app.otpkey.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valmeto.authenticator.R;

public final class UiTaskRunnable implements Runnable {

    public final BaseOtpActivity owner;
    /**
     * Values 0 to 3 select a case; any other value cancels the toast.
     */
    public final int taskId;

    public UiTaskRunnable(BaseOtpActivity owner, int taskId) {
        this.owner = owner;
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        BaseOtpActivity activity = owner;

        switch (taskId) {
            case 0:
                activity.vibrate();
                activity.hideAlertDialog();
                break;

            // Only this dialog vibrates first; the enrolment dialogs in cases 2 and 3 do not.
            case 1:
                activity.vibrate();
                AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                builder1.setTitle(R.string.title_unavailable);
                // Cancelable, so the back key also closes it without running the OK listener.
                builder1.setMessage(R.string.message_unavailable_push_auth)
                        .setCancelable(true)
                        .setPositiveButton(activity.getString(R.string.button_ok),
                                DialogDismissListener.dismissBase0);
                AlertDialog dialog1 = builder1.create();
                dialog1.show();
                // The button colour is set after show(), since the button does not exist before
                // the dialog is shown.
                dialog1.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(activity.resolveThemeColor(R.attr.colorPrimaryVariant));
                break;

            // The enrolment success and cancel dialogs share a title and differ only in message
            // and OK listener.
            case 2:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                builder2.setTitle(activity.getString(R.string.msg_add_push_enrolled_title));
                builder2.setMessage(activity.getString(R.string.msg_add_push_completed))
                        .setCancelable(true)
                        .setPositiveButton(activity.getString(R.string.button_ok),
                                DialogDismissListener.dismissBase3);
                AlertDialog dialog2 = builder2.create();
                dialog2.show();
                dialog2.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(activity.resolveThemeColor(R.attr.colorPrimaryVariant));
                break;

            case 3:
                AlertDialog.Builder builder3 = new AlertDialog.Builder(activity);
                builder3.setTitle(activity.getString(R.string.msg_add_push_enrolled_title));
                builder3.setMessage(activity.getString(R.string.msg_add_push_canceled))
                        .setCancelable(true)
                        .setPositiveButton(activity.getString(R.string.button_ok),
                                DialogDismissListener.dismissBase4);
                AlertDialog dialog3 = builder3.create();
                dialog3.show();
                dialog3.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(activity.resolveThemeColor(R.attr.colorPrimaryVariant));
                break;

            default:
                // Cancels and forgets the toast; when none is held this does nothing.
                if (activity.toast != null) {
                    activity.toast.cancel();
                    activity.toast = null;
                }
                break;
        }
    }
}
