/*
 * Routes clicks on the add screen's controls to AddActivity, with the int kind fixed at
 * construction choosing the action. Every branch vibrates first, then does one of five things:
 * cancel and close the screen, launch the QR scanner, submit the form, open the export dialog, or
 * open the image picker. The listener holds only the activity and the kind, so all real work is
 * done through the activity's own fields and methods.
 */
package app.otpkey.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.valmeto.authenticator.AddActivity;
import com.valmeto.authenticator.QRScannerActivity;
import com.valmeto.authenticator.R;

import kotlin.jvm.internal.Intrinsics;

public final class AddClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 is cancel, 1 is scan, 2 and 3 are submit, and 4 is export.
     * Any other value opens the image picker.
     */
    public final int kind;
    public final AddActivity activity;

    public AddClickListener(AddActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AddActivity activity;
        AlertDialog dialog;
        switch (this.kind) {
            case 0: {
                activity = this.activity;
                int defaultFlag = AddActivity.DEFAULT_FLAG2;
                // Throws at once if the activity is null, before any of its methods run.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.vibrate();
                // Result code 0 is Activity.RESULT_CANCELED and carries no data, so the caller
                // learns that nothing was added.
                activity.setResult(0, null);
                activity.finish();
                return;
            }
            case 1: {
                activity = this.activity;
                int defaultFlag = AddActivity.DEFAULT_FLAG2;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.vibrate();
                Intent intent = new Intent(activity, QRScannerActivity.class);
                // The scanner is started through the activity's registered launcher, so its result
                // arrives in that launcher's callback and not here.
                activity.scanLauncher.launch(intent);
                return;
            }
            case 2: {
                activity = this.activity;
                int defaultFlag = AddActivity.DEFAULT_FLAG2;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.vibrate();
                activity.submit();
                return;
            }
            case 3: {
                activity = this.activity;
                int defaultFlag = AddActivity.DEFAULT_FLAG2;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.vibrate();
                // Same action as kind 2, so two different controls can both submit the form.
                activity.submit();
                return;
            }
            case 4: {
                activity = this.activity;
                int defaultFlag = AddActivity.DEFAULT_FLAG2;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.vibrate();
                // In standard mode the user gets a Yes/No question. Otherwise a cancelable dialog
                // with a single OK button is shown.
                boolean standardMode = activity.isStandardMode;
                // -1 is DialogInterface.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE. The value left
                // here picks which button the final tint call colours: the lone OK button in the
                // one-button dialog, or the No button in the two-button one.
                int button = -1;
                if (!standardMode) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.button_export);
                    builder.setMessage(activity.getString(R.string.credential_card_cannot_be_export)).setCancelable(true).setPositiveButton(activity.getString(R.string.button_ok), DialogDismissListener.dismissAdd0);
                    dialog = builder.create();
                    dialog.show();
                } else {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                    builder2.setTitle(R.string.button_export);
                    // Not cancelable, so the user must pick a button. Yes hands off to
                    // AddActivityClickListener kind 3, and No only dismisses.
                    builder2.setMessage(activity.getString(R.string.do_you_want_qrcode)).setCancelable(false).setPositiveButton(activity.getString(R.string.button_yes), new AddActivityClickListener(activity,3)).setNegativeButton(activity.getString(R.string.button_no), DialogDismissListener.dismissAdd1);
                    dialog = builder2.create();
                    dialog.show();
                    // Dialog buttons exist only after show(), so tinting has to follow it. This
                    // tints Yes, then switches to the negative button for the shared tint call
                    // below.
                    dialog.getButton(-1).setTextColor(activity.resolveThemeColor(R.attr.colorPrimaryVariant));
                    button = -2;
                }
                dialog.getButton(button).setTextColor(activity.resolveThemeColor(R.attr.colorPrimaryVariant));
                return;
            }
            default: {
                activity = this.activity;
                int defaultFlag = AddActivity.DEFAULT_FLAG2;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.vibrate();
                activity.openImagePicker();
                return;
            }
        }
    }
}
