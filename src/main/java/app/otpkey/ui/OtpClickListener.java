package app.otpkey.ui;

import android.view.View;

import com.valmeto.authenticator.R;

import java.util.Timer;

import app.otp.OtpAccount;

public final class OtpClickListener implements View.OnClickListener {
    public final OtpAccount otpKey;
    public final OtpKeyAdapter adapter;
    public final OtpKeyAdapter.OtpKeyViewHolder holder;
    public final int kind;

    public OtpClickListener(OtpAccount otpKey, OtpKeyAdapter adapter, OtpKeyAdapter.OtpKeyViewHolder holder, int kind) {
        this.kind = kind;
        this.otpKey = otpKey;
        this.adapter = adapter;
        this.holder = holder;
    }
    public OtpClickListener(OtpKeyAdapter adapter, OtpAccount otpKey, OtpKeyAdapter.OtpKeyViewHolder holder) {
        kind = 3;
        this.adapter = adapter;
        this.otpKey = otpKey;
        this.holder = holder;
    }

    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0: {
                OtpAccount otpKey = this.otpKey;
                OtpKeyAdapter adapter = this.adapter;
                OtpKeyAdapter.OtpKeyViewHolder holder = this.holder;
                qa.o_2.j(otpKey, "$otpKey");
                qa.o_2.j(adapter, "this$0");
                qa.o_2.j(holder, "$holder");
                ba.l_2 listener = adapter.onCounterListener;
                if (listener != null) listener.n(otpKey);

                adapter.updateCode(otpKey, holder, false);
                break;
            }
            case 1: {
                OtpAccount otpKey = this.otpKey;
                OtpKeyAdapter adapter = this.adapter;
                OtpKeyAdapter.OtpKeyViewHolder holder = this.holder;
                qa.o_2.j(otpKey, "$otpKey");
                qa.o_2.j(adapter, "this$0");
                qa.o_2.j(holder, "$holder");
                ba.l_2 listener = adapter.onShowListener;
                if (listener != null) listener.n(otpKey);

                adapter.vibrate();
                break;
            }
            case 2: {
                OtpAccount otpKey = this.otpKey;
                OtpKeyAdapter this$0 = this.adapter;
                OtpKeyAdapter.OtpKeyViewHolder holder = this.holder;
                qa.o_2.j(otpKey, "$otpKey");
                qa.o_2.j(this$0, "this$0");
                qa.o_2.j(holder, "$holder");
                ba.l_2 listener = this$0.onShowListener;

                if (listener != null) {
                    listener.n(otpKey);
                }
                this$0.vibrate();
                break;
            }
            case 3: {
                OtpKeyAdapter this$0 = this.adapter;
                OtpAccount otpKey = this.otpKey;
                OtpKeyAdapter.OtpKeyViewHolder holder = this.holder;
                qa.o_2.j(this$0, "this$0");
                qa.o_2.j(otpKey, "$otpKey");
                qa.o_2.j(holder, "$holder");
                if (!AppState.isMaskedOtpCode) this$0.vibrate();
                otpKey.appear = 1;
                ba.l_2 listener2 = this$0.onQrsListener;
                if (listener2 != null) listener2.n(otpKey);
                if (AppState.isMaskedOtpCode) {
                    Timer timer = new Timer();
                    timer.schedule(new DelayedShowTask(this$0, otpKey, holder), 100);
                }
                break;
            }
            default: {
                OtpAccount otpKey = this.otpKey;
                OtpKeyAdapter adapter = this.adapter;
                OtpKeyAdapter.OtpKeyViewHolder holder = this.holder;
                qa.o_2.j(otpKey, "$otpKey");
                qa.o_2.j(adapter, "this$0");
                qa.o_2.j(holder, "$holder");
                ba.l_2 listener3 = adapter.onCounterListener;

                if (listener3 != null) {
                    listener3.n(otpKey);
                }
                adapter.vibrate();

                String code = holder.code;
                code = ia.g_2.V0(code, "-", "");
                adapter.copyToClipboard(code);
                holder.otpCodeView.setText(
                        adapter.activity != null ? adapter.activity.getString(R.string.copied) : null);
                adapter.showCopiedState(holder, otpKey);
            }
        }
    }
}
