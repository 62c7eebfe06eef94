/*
 * Timer task that fires on the timer's thread and posts a RefreshOtpRunnable to the UI thread, so
 * that updateCode runs there with false; it is skipped when the adapter has no activity.
 */
package app.otpkey.ui;

import android.app.Activity;

import java.util.TimerTask;

import app.otp.OtpAccount;

public final class DelayedUpdateTask extends TimerTask {
    public final OtpKeyAdapter adapter;
    public final OtpAccount otpKey;
    public final OtpKeyAdapter.OtpKeyViewHolder holder;

    public DelayedUpdateTask(OtpKeyAdapter adapter, OtpAccount otpKey, OtpKeyAdapter.OtpKeyViewHolder holder) {
        this.adapter = adapter;
        this.otpKey = otpKey;
        this.holder = holder;
    }

    @Override
    public final void run() {
        Activity activity = adapter.activity;
        if (activity != null)
            activity.runOnUiThread(new RefreshOtpRunnable(adapter, otpKey, holder));
    }
}
