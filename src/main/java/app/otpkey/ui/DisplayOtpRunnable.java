/*
 * Runs on the UI thread to reveal an account's code after a push: it marks the account as shown
 * (appear = 1), clears its push payload, notifies onPushListener, then redraws the row through
 * updateCode with true.
 */
package app.otpkey.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.otp.OtpAccount;

public final class DisplayOtpRunnable implements Runnable {
    public final OtpAccount otpKey;
    public final OtpKeyAdapter adapter;
    public final OtpKeyAdapter.OtpKeyViewHolder holder;

    public DisplayOtpRunnable(OtpAccount otpKey, OtpKeyAdapter adapter, OtpKeyAdapter.OtpKeyViewHolder holder) {
        this.otpKey = otpKey;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void run() {
        otpKey.appear = 1;
        otpKey.setPushPayload(null);
        Function1<? super OtpAccount, Unit> listener = adapter.onPushListener;
        if (listener != null) listener.invoke(otpKey);
        adapter.updateCode(otpKey, holder, true);
    }
}
