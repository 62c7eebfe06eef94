/*
 * Handles a dialog button, with the behaviour fixed by actionId at construction. Code 0 deletes
 * the account through the shared cloud client, 1 approves a pending push request, 2 denies it, and
 * any other value deletes the account through the MainActivity view model. The two constructors
 * differ only in parameter order and set the same three fields.
 */
package app.otpkey.ui;

import android.content.DialogInterface;

import com.valmeto.authenticator.MainActivity;

import app.otp.OtpAccount;
import elnoren.ElnoRenViewModel;

public final class OtpKeyDialogListener implements android.content.DialogInterface.OnClickListener {
    public OtpKeyDialogListener(BaseOtpActivity activity, OtpAccount otpKey, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
        this.otpKey = otpKey;
    }

    public OtpKeyDialogListener(OtpAccount otpKey, BaseOtpActivity activity, int actionId) {
        this.actionId = actionId;
        this.otpKey = otpKey;
        this.activity = activity;
    }

    public final int actionId;
    public final BaseOtpActivity activity;
    public final OtpAccount otpKey;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cases 1 and 2 are identical except for the request string they send.
        switch (actionId) {
            case 0:
                activity.vibrate();
                ElnoRenViewModel viewModel = AppState.cloudClient;
                // AppState.cloudClient may be null; the vibration still happens but nothing is
                // deleted.
                if (viewModel != null) {
                    viewModel.delete(OtpKeyUtils.helper.toElnoRen(otpKey));
                }
                break;

            case 1:
                OtpAccount otpKey1 = otpKey;
                BaseOtpActivity activity1 = activity;
                if (otpKey1.isPush()) {
                    String payload = otpKey1.getPushParam("etoken");
                    String action = otpKey1.getPushParam("action");
                    String posturl = otpKey1.getPushParam("posturl");
                    // The request goes out only for a push account whose etoken, action and
                    // posturl parameters are all present and whose action is exactly "pushAuth".
                    // Otherwise the click does nothing, not even vibrate.
                    if (payload != null && action != null && posturl != null && action.equals("pushAuth")) {
                        activity1.vibrate();
                        // The alert dialog is hidden before the request is sent.
                        activity1.hideAlertDialog();
                        activity1.sendPushRequest(otpKey1, "approvePUSH");
                    }
                }
                break;

            case 2:
                OtpAccount otpKey2 = otpKey;
                BaseOtpActivity activity2 = activity;
                if (otpKey2.isPush()) {
                    String payload = otpKey2.getPushParam("etoken");
                    String action = otpKey2.getPushParam("action");
                    String posturl = otpKey2.getPushParam("posturl");
                    if (payload != null && action != null && posturl != null && action.equals("pushAuth")) {
                        activity2.vibrate();
                        activity2.hideAlertDialog();
                        activity2.sendPushRequest(otpKey2, "denyPUSH");
                    }
                }
                break;

            // The cast needs the activity to be a MainActivity; any other BaseOtpActivity throws
            // ClassCastException here.
            default:
                ((MainActivity) activity).getViewModel().delete(OtpKeyUtils.helper.toElnoRen(otpKey));
                break;
        }
    }
}
