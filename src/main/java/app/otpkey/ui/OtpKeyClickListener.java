/*
 * Sends a click on an OTP key row to one of four nullable callbacks held by OtpKeyAdapter, chosen
 * by kind, and passes each callback the captured OtpAccount. When the chosen callback is null the
 * click does nothing beyond any vibration. The adapter's listener fields are read at click time
 * rather than copied at construction.
 */
package app.otpkey.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import app.otp.OtpAccount;

/**
 * One listener per row action: 0 delete, 1 edit, 2 approve push, any other deny push. Delete and
 * edit vibrate first; approve and deny do not.
 */
public final class OtpKeyClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final OtpKeyAdapter owner;
    public final OtpAccount otpKey;

    /**
     * Takes the adapter first; the second constructor takes the same values with the account
     * first. Both set the same three fields, so they build identical listeners.
     */
    public OtpKeyClickListener(OtpKeyAdapter owner, OtpAccount otpKey, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.otpKey = otpKey;
    }

    @Override
    public final void onClick(View v) {
        switch(kind) {
            case 0:
                OtpKeyAdapter this$0 = owner;
                OtpAccount $otpKey = otpKey;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter($otpKey, "$otpKey");
                // The vibration happens before the null check, so the device vibrates even when no
                // delete listener is set.
                this$0.vibrate();
                // Because the field is read here, a listener assigned to the adapter after this
                // object was built is still used.
                var listener = this$0.onDeleteListener;
                if(listener != null){
                    listener.invoke($otpKey);
                    return;
                }
                else{
                    return;
                }

            case 1:
                OtpKeyAdapter this$1 = owner;
                OtpAccount $otpKey1 = otpKey;
                Intrinsics.checkNotNullParameter(this$1, "this$0");
                Intrinsics.checkNotNullParameter($otpKey1, "$otpKey");
                this$1.vibrate();
                var listener1 = this$1.onEditListener;
                if(listener1 != null){
                    listener1.invoke($otpKey1);
                }
                return;

            // Approve and deny skip vibrate and go straight to the adapter's push listeners.
            case 2:
                OtpAccount $otpKey2 = otpKey;
                OtpKeyAdapter this$2 = owner;
                Intrinsics.checkNotNullParameter($otpKey2, "$otpKey");
                Intrinsics.checkNotNullParameter(this$2, "this$0");
                var listener2 = this$2.onPushApproveListener;
                if(listener2 != null){
                    listener2.invoke($otpKey2);
                }
                return;

            default:
                OtpAccount $otpKey3 = otpKey;
                OtpKeyAdapter this$3 = owner;
                Intrinsics.checkNotNullParameter($otpKey3, "$otpKey");
                Intrinsics.checkNotNullParameter(this$3, "this$0");
                var listener3 = this$3.onPushDenyListener;
                if(listener3 != null){
                    listener3.invoke($otpKey3);
                }
                return;
        }
    }

    /**
     * Apart from the argument order, this matches the first constructor.
     */
    public OtpKeyClickListener(OtpAccount otpKey, OtpKeyAdapter owner, int kind) {
        this.kind = kind;
        this.otpKey = otpKey;
        this.owner = owner;
    }
}
