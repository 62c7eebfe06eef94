package app.otpkey.ui;

import app.otp.OtpAccount;

/**
 * Runnable that binds key to the given holder, passing true as the third argument.
 */
public final class ProcessTask implements Runnable
{
	public final OtpKeyAdapter processor;
	public final OtpAccount key;
	public final OtpKeyAdapter.OtpKeyViewHolder listener;

	public ProcessTask(OtpKeyAdapter processor, OtpAccount key, OtpKeyAdapter.OtpKeyViewHolder listener)
	{
		this.processor = processor;
		this.key = key;
		this.listener = listener;
	}

	@Override
	public final void run()
	{
		processor.onCodeClicked(key, listener, true);
	}
}
