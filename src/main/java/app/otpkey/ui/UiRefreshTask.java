package app.otpkey.ui;

import android.app.Activity;

import java.util.TimerTask;

import app.otp.OtpAccount;

public final class UiRefreshTask extends TimerTask {
    public final OtpAccount target;
    public final OtpKeyAdapter.OtpKeyViewHolder holder;
    public final OtpKeyAdapter host;


    /**
     * Runs as a delayed task, and the view refresh goes through the UI thread; when the adapter
     * holds no activity, the tick is dropped.
     */
    @Override public final void run() {
        final Activity activity;
        final OtpKeyAdapter adapter;

        adapter = this.host;
        activity = adapter.activity;

        if(activity != null){
            activity.runOnUiThread(new RevealCodeTask(adapter, this.target, this.holder));
        }
    }

    public UiRefreshTask(OtpKeyAdapter host, OtpAccount target, OtpKeyAdapter.OtpKeyViewHolder holder) {
        super();
        this.host = host;
        this.target = target;
        this.holder = holder;
    }
}
