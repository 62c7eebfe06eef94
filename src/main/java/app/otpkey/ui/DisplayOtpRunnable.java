package app.otpkey.ui;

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
        OtpAccount otpKey2 = otpKey;
        ba.l_2 listener2 = adapter.onPushListener;
        if (listener2 != null) listener2.n(otpKey2);
        adapter.showCode(otpKey, holder, true);
    }
}
