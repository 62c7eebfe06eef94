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
        OtpAccount otpKey2 = otpKey;
        Function1<? super OtpAccount, Unit> listener2 = adapter.onPushListener;
        if (listener2 != null) listener2.invoke(otpKey2);
        adapter.updateCode(otpKey, holder, true);
    }
}
