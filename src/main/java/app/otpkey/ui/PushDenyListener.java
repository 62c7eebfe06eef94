/*
 * Sends a "denyPUSH" request for the account, then updates it through AppState.cloudClient. If the
 * pending action was "enrollPUSH" the account is deleted; otherwise its push payload is cleared
 * and the change is saved.
 */
package app.otpkey.ui;

import android.content.DialogInterface;

import app.otp.OtpAccount;
import elnoren.ElnoRenViewModel;

public final class PushDenyListener implements DialogInterface.OnClickListener {

    public final BaseOtpActivity owner;
    public final OtpAccount otpKey;
    public final String action;

    public PushDenyListener(BaseOtpActivity owner, OtpAccount otpKey, String action) {
        this.owner = owner;
        this.otpKey = otpKey;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        BaseOtpActivity activity = owner;
        OtpAccount otpKey = this.otpKey;
        String action = this.action;

        // Sent before any local change, whatever the action is. action must be non-null or the
        // equals call below throws.
        activity.sendPushRequest(otpKey, "denyPUSH");
        if (action.equals("enrollPUSH")) {
            ElnoRenViewModel vm = AppState.cloudClient;
            if (vm != null) vm.delete(OtpKeyUtils.helper.toElnoRen(otpKey));
        } else {
            otpKey.setPushPayload(null);
            ElnoRenViewModel vm = AppState.cloudClient;
            if (vm != null) vm.update(OtpKeyUtils.helper.toElnoRen(otpKey));
        }
    }
}
