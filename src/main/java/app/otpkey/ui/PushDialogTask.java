/*
 * Builds and shows push dialogs for an OTP account taken from a PemKeyHolder. Kind 0 shows a
 * non-cancelable notice that push is no longer enrolled, with a Remove button and a Keep button.
 * Any other kind shows a non-cancelable push confirmation with approve, deny and auth-code
 * buttons. Both branches vibrate, call onReady and build the message from the account's issuer and
 * account fields. Only the confirmation dialog is kept in the activity's alertDialog field, and
 * its buttons are looked up through that field.
 */
package app.otpkey.ui;

import ref.PemKeyHolder;

import kotlin.jvm.internal.Intrinsics;

import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.TextView;

import com.valmeto.authenticator.R;

import app.otp.OtpAccount;

public final class PushDialogTask implements Runnable {
    public final int kind;
    public final BaseOtpActivity owner;

    /**
     * The holder's pem field is expected to contain an OtpAccount, because both branches cast it.
     */
    public final PemKeyHolder accountHolder;

    public PushDialogTask(BaseOtpActivity owner, PemKeyHolder accountHolder, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.accountHolder = accountHolder;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BaseOtpActivity this$0 = owner;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(accountHolder, "$otpKey");

                this$0.vibrate();
                // The key's pem field is cast to OtpAccount; a different type would throw
                // ClassCastException here.
                var hotp = accountHolder.pem;
                OtpAccount otpKey = (OtpAccount) hotp;

                this$0.onReady();

                String message;
                AlertDialog.Builder builder = new AlertDialog.Builder(this$0);
                builder.setTitle((int) R.string.button_push);
                // The pieces are separated by blank lines: the notice, then the issuer and account
                // lines, then the removal note. For example, an issuer "Example" gives the line
                // "<issuer label> : Example".
                message = this$0.getString(R.string.push_unenrolled_push) + "\n\n" +
                        this$0.getString(R.string.issuer) + " : " + otpKey.issuer + "\n" +
                        this$0.getString(R.string.account) + " : " + otpKey.account + "\n\n" +
                        this$0.getString(R.string.push_card_remove_message);
                // Remove passes the account to OtpKeyDialogListener kind 0, and Keep uses
                // DialogDismissListener.dismissBase1. Because setCancelable(false) is set, the
                // user must pick one of the two buttons.
                builder.setMessage(message).setCancelable(false).
                        setPositiveButton(this$0.getString(R.string.button_remove), new OtpKeyDialogListener(this$0, otpKey, 0)).
                        setNegativeButton(this$0.getString(R.string.button_keep), DialogDismissListener.dismissBase1);
                AlertDialog dialog = builder.create();
                dialog.show();
                // -1 and -2 are AlertDialog's positive and negative button ids. The buttons are
                // looked up after show(), and each null check skips colouring if a button is
                // absent.
                var btn = dialog.getButton(-1);
                if (btn != null) {
                    btn.setTextColor(this$0.getColor(R.color.DarkRed));
                }
                btn = dialog.getButton(-2);
                if (btn != null) {
                    btn.setTextColor(this$0.resolveThemeColor(R.attr.colorPrimaryVariant));
                }
                break;

            default:
                BaseOtpActivity this$1 = owner;
                Intrinsics.checkNotNullParameter(this$1, "this$0");
                Intrinsics.checkNotNullParameter(accountHolder, "$otpKey");
                this$1.vibrate();

                otpKey = (OtpAccount) accountHolder.pem;

                this$1.onReady();

                String message1;
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this$1);
                builder1.setTitle((int) R.string.button_push);
                message1 = this$1.getString(R.string.push_confirm_to_push) + "\n\n" +
                        this$1.getString(R.string.issuer) + " : " + otpKey.issuer + "\n" +
                        this$1.getString(R.string.account) + " : " + otpKey.account;
                // The neutral auth-code button only dismisses the dialog. Approve and deny pass
                // the same account to OtpKeyDialogListener kinds 1 and 2.
                builder1.setMessage(message1).setCancelable(false)
                        .setNeutralButton(this$1.getString(R.string.push_button_authcode), DialogDismissListener.dismissOnly).setPositiveButton(this$1.getString(R.string.push_button_approve), new OtpKeyDialogListener(otpKey, this$1, 1)).setNegativeButton(this$1.getString(R.string.push_button_deny), new OtpKeyDialogListener(otpKey, this$1, 2));

                // hideAlertDialog is called while alertDialog still refers to the previous dialog,
                // before the field is overwritten with the new one.
                this$1.hideAlertDialog();
                var dialog1 = builder1.create();
                this$1.alertDialog = dialog1;
                if (dialog1 != null) {
                    dialog1.show();
                }
                // Each button lookup rereads the alertDialog field rather than using the local
                // dialog. Colouring is skipped if that field or the button is null.
                dialog1 = this$1.alertDialog;
                TextView btn1;
                if (dialog1 != null) {
                    // -3 is the neutral button and takes the theme colour. Positive (-1) and
                    // negative (-2) get fixed colours parsed from hex strings.
                    btn1 = dialog1.getButton(-3);
                    if (btn1 != null) {
                        btn1.setTextColor(this$1.resolveThemeColor(R.attr.colorPrimaryVariant));
                    }
                }
                dialog1 = this$1.alertDialog;
                if (dialog1 != null) {
                    btn1 = dialog1.getButton(-1);
                    if (btn1 != null) {
                        btn1.setTextColor(Color.parseColor("#FF00AA00"));
                    }
                }
                dialog1 = this$1.alertDialog;
                if (dialog1 != null) {
                    btn1 = dialog1.getButton(-2);
                    if (btn1 != null) {
                        btn1.setTextColor(Color.parseColor("#FFBB0000"));
                    }
                }
                break;
        }
    }
}
