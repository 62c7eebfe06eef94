/*
 * One click handler shared by several views of an OTP row, with kind choosing the action when the
 * listener is built. Each branch first checks that the captured account, adapter and holder are
 * non-null. It then notifies the matching adapter listener before doing its own work, so listeners
 * see the account before the row changes. Kind 0 forwards to onCodeClicked, kinds 1 and 2 notify
 * onQrsScanListener and vibrate, kind 3 handles a counter tap, and any other kind copies the code.
 */
package app.otpkey.ui;

import kotlin.text.StringsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.valmeto.authenticator.R;

import app.otp.OtpAccount;

public final class OtpClickListener implements View.OnClickListener {
    public final OtpAccount otpKey;
    public final OtpKeyAdapter adapter;
    public final OtpKeyAdapter.OtpKeyViewHolder holder;
    /**
     * Selects the branch in onClick: values 0 to 3 each have a case, and every other value takes
     * the copy branch.
     */
    public final int kind;

    public OtpClickListener(OtpAccount otpKey, OtpKeyAdapter adapter, OtpKeyAdapter.OtpKeyViewHolder holder, int kind) {
        this.kind = kind;
        this.otpKey = otpKey;
        this.adapter = adapter;
        this.holder = holder;
    }
    /**
     * Counter-button form: fixes kind at 3 and takes the adapter as its first parameter.
     */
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
                // These checks throw at click time if any captured value is null.
                Intrinsics.checkNotNullParameter(otpKey, "$otpKey");
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                Intrinsics.checkNotNullParameter(holder, "$holder");
                Function1<? super OtpAccount, Unit> listener = adapter.onCodeTapListener;
                if (listener != null) listener.invoke(otpKey);

                adapter.onCodeClicked(otpKey, holder, false);
                break;
            }
            case 1: {
                OtpAccount otpKey = this.otpKey;
                OtpKeyAdapter adapter = this.adapter;
                OtpKeyAdapter.OtpKeyViewHolder holder = this.holder;
                Intrinsics.checkNotNullParameter(otpKey, "$otpKey");
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                Intrinsics.checkNotNullParameter(holder, "$holder");
                Function1<? super OtpAccount, Unit> listener = adapter.onQrsScanListener;
                if (listener != null) listener.invoke(otpKey);

                adapter.vibrate();
                break;
            }
            // Same steps as kind 1: notify onQrsScanListener, then vibrate.
            case 2: {
                OtpAccount otpKey = this.otpKey;
                OtpKeyAdapter this$0 = this.adapter;
                OtpKeyAdapter.OtpKeyViewHolder holder = this.holder;
                Intrinsics.checkNotNullParameter(otpKey, "$otpKey");
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(holder, "$holder");
                Function1<? super OtpAccount, Unit> listener = this$0.onQrsScanListener;

                if (listener != null) {
                    listener.invoke(otpKey);
                }
                this$0.vibrate();
                break;
            }
            case 3: {
                OtpKeyAdapter this$0 = this.adapter;
                OtpAccount otpKey = this.otpKey;
                OtpKeyAdapter.OtpKeyViewHolder holder = this.holder;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(otpKey, "$otpKey");
                Intrinsics.checkNotNullParameter(holder, "$holder");
                // Vibrates here only when codes are shown unmasked; in the masked case a delayed
                // row refresh is scheduled below instead.
                if (!AppState.isMaskedOtpCode) this$0.vibrate();
                // Marked as shown before onCounterListener runs, so both the listener and the
                // delayed refresh see appear = 1.
                otpKey.appear = 1;
                Function1<? super OtpAccount, Unit> listener2 = this$0.onCounterListener;
                if (listener2 != null) listener2.invoke(otpKey);
                if (AppState.isMaskedOtpCode) {
                    // Posted to the main looper 100 ms later instead of refreshing at once, so the
                    // UiRefreshTask runs after this click, listener call included, has returned.
                    new Handler(Looper.getMainLooper()).postDelayed(new UiRefreshTask(this$0, otpKey, holder), 100);
                }
                break;
            }
            default: {
                OtpAccount otpKey = this.otpKey;
                OtpKeyAdapter adapter = this.adapter;
                OtpKeyAdapter.OtpKeyViewHolder holder = this.holder;
                Intrinsics.checkNotNullParameter(otpKey, "$otpKey");
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                Intrinsics.checkNotNullParameter(holder, "$holder");
                Function1<? super OtpAccount, Unit> listener3 = adapter.onCodeTapListener;

                if (listener3 != null) {
                    listener3.invoke(otpKey);
                }
                adapter.vibrate();

                String code = holder.code;
                // Strips every dash before copying, so a code shown as "123-456" goes to the
                // clipboard as "123456".
                code = StringsKt.replace(code, "-", "", false);
                adapter.copyToClipboard(code);
                // The code view then shows the copied label in place of the code; with no
                // activity, the text is set to null.
                holder.otpCodeView.setText(
                        adapter.activity != null ? adapter.activity.getString(R.string.copied) : null);
                adapter.startHideTimer(holder, otpKey);
            }
        }
    }
}
