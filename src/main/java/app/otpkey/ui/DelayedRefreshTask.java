/*
 * Timer task that moves a row's code display onto the UI thread: when it fires, it posts a
 * DisplayOtpRunnable for the same adapter, account and holder, and it does nothing if the adapter
 * has no activity.
 */
package app.otpkey.ui;

import android.app.Activity;

import java.util.TimerTask;

import app.otp.OtpAccount;

public final class DelayedRefreshTask extends TimerTask {
    public final OtpKeyAdapter adapter;
    public final OtpAccount otpKey;
    public final OtpKeyAdapter.OtpKeyViewHolder holder;

    public DelayedRefreshTask(OtpKeyAdapter adapter, OtpAccount otpKey, OtpKeyAdapter.OtpKeyViewHolder holder) {
        this.adapter = adapter;
        this.otpKey = otpKey;
        this.holder = holder;
    }

    @Override
    public final void run() {
        Activity activity = adapter.activity;
        if (activity != null)
            activity.runOnUiThread(new DisplayOtpRunnable(otpKey, adapter, holder));
    }
}
