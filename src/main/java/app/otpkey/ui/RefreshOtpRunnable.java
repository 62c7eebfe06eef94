/*
 * Redraws one row on the UI thread by calling updateCode with false, leaving appear and the push
 * payload as they are, unlike DisplayOtpRunnable.
 */
package app.otpkey.ui;

import app.otp.OtpAccount;

public final class RefreshOtpRunnable implements Runnable {
    public final OtpKeyAdapter adapter;
    public final OtpAccount otpKey;
    public final OtpKeyAdapter.OtpKeyViewHolder holder;

    public RefreshOtpRunnable(OtpKeyAdapter adapter, OtpAccount otpKey, OtpKeyAdapter.OtpKeyViewHolder holder) {
        this.adapter = adapter;
        this.otpKey = otpKey;
        this.holder = holder;
    }

    @Override
    public final void run() {
        adapter.updateCode(otpKey, holder, false);
    }
}
