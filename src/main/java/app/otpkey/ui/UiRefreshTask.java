package app.otpkey.ui;

import android.app.Activity;

import java.util.TimerTask;

import app.otp.OtpAccount;

public final class UiRefreshTask extends TimerTask {
    public final OtpAccount target;
    public final OtpKeyAdapter.OtpKeyViewHolder callback;
    public final OtpKeyAdapter host;


    /**
     * Runs as a delayed task, and the view refresh goes through the UI thread; when the adapter
     * holds no activity, the tick is dropped.
     */
    @Override public final void run() {
        final Activity a;
        final OtpKeyAdapter s;

        s = this.host;
        a = s.activity;

        if(a != null){
            a.runOnUiThread(new ProcessTask(s, this.target, this.callback));
        }
    }

    public UiRefreshTask(OtpKeyAdapter host, OtpAccount target, OtpKeyAdapter.OtpKeyViewHolder callback) {
        super();
        this.host = host;
        this.target = target;
        this.callback = callback;
    }
}
