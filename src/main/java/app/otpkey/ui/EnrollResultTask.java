/*
 * Reports the end of an enrollment attempt on the add screen. run always dismisses the waiting
 * dialog first. It then shows a failure alert with an OK button only when the result equals
 * Boolean.FALSE; true, null or any other result shows nothing. The action code picks the message:
 * 0 for the access enrollment failure, 1 for the QR enrollment failure, and any other value for
 * the push enrollment failure.
 */
package app.otpkey.ui;

import com.valmeto.authenticator.AddActivity;
import com.valmeto.authenticator.R;
import util.Checks;

public final class EnrollResultTask implements Runnable {

    public final AddActivity activity;
    /**
     * Only compared against Boolean.FALSE, so any other object, including null, counts as success.
     */
    public final Object result;
    /**
     * Selects the failure message; any value other than 0 and 1 falls to the push case.
     */
    public final int action;

    public EnrollResultTask(AddActivity addActivity, Object result, int action) {
        this.action = action;
        this.activity = addActivity;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                AddActivity addActivity = this.activity;
                Object result = this.result;
                Checks.checkNotNullParameter(addActivity, "this$0");
                // Dismissed on every outcome, so the dialog never stays open after the attempt is
                // reported.
                addActivity.dismissWaitingDialog();
                if (Checks.areEqual(result, Boolean.FALSE)) {
                    String title = addActivity.getString(R.string.msg_failed);
                    Checks.checkNotNullExpressionValue(title, "getString(R.string.msg_failed)");
                    String message = addActivity.getString(R.string.msg_cannot_access_enrollment);
                    Checks.checkNotNullExpressionValue(message, "getString(R.string.msg_cannot_access_enrollment)");
                    String buttonText = addActivity.getString(R.string.button_ok);
                    Checks.checkNotNullExpressionValue(buttonText, "getString(R.string.button_ok)");
                    // Title, message and button text are all resource strings resolved through the
                    // activity.
                    addActivity.showAlert(title, message, buttonText);
                }
                return;
            }

            // QR enrollment follows the same steps as case 0; only the message differs.
            case 1: {
                AddActivity addActivity = this.activity;
                Object result = this.result;
                Checks.checkNotNullParameter(addActivity, "this$0");
                addActivity.dismissWaitingDialog();
                if (Checks.areEqual(result, Boolean.FALSE)) {
                    String title = addActivity.getString(R.string.msg_failed);
                    Checks.checkNotNullExpressionValue(title, "getString(R.string.msg_failed)");
                    String message = addActivity.getString(R.string.msg_cannot_qrs_enrollment);
                    Checks.checkNotNullExpressionValue(message, "getString(R.string.msg_cannot_qrs_enrollment)");
                    String buttonText = addActivity.getString(R.string.button_ok);
                    Checks.checkNotNullExpressionValue(buttonText, "getString(R.string.button_ok)");
                    addActivity.showAlert(title, message, buttonText);
                }
                return;
            }

            // Every action other than 0 and 1, negative codes included, reports a push enrollment
            // failure.
            default: {
                AddActivity addActivity = this.activity;
                Object result = this.result;
                Checks.checkNotNullParameter(addActivity, "this$0");
                addActivity.dismissWaitingDialog();
                if (Checks.areEqual(result, Boolean.FALSE)) {
                    String title = addActivity.getString(R.string.msg_failed);
                    Checks.checkNotNullExpressionValue(title, "getString(R.string.msg_failed)");
                    String message = addActivity.getString(R.string.msg_cannot_push_enrollment);
                    Checks.checkNotNullExpressionValue(message, "getString(R.string.msg_cannot_push_enrollment)");
                    String buttonText = addActivity.getString(R.string.button_ok);
                    Checks.checkNotNullExpressionValue(buttonText, "getString(R.string.button_ok)");
                    addActivity.showAlert(title, message, buttonText);
                }
                return;
            }
        }
    }
}
