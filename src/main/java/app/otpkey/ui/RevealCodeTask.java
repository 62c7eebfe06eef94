package app.otpkey.ui;

import app.otp.OtpAccount;

/**
 * Runnable that reveals key's code on the given holder, as a forced tap does.
 */
public final class RevealCodeTask implements Runnable
{
	public final OtpKeyAdapter adapter;
	public final OtpAccount key;
	public final OtpKeyAdapter.OtpKeyViewHolder holder;

	public RevealCodeTask(OtpKeyAdapter adapter, OtpAccount key, OtpKeyAdapter.OtpKeyViewHolder holder)
	{
		this.adapter = adapter;
		this.key = key;
		this.holder = holder;
	}

	@Override
	public final void run()
	{
		adapter.onCodeClicked(key, holder, true);
	}
}
