package contract;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public abstract class ActivityResultContract<I, O>
{
	public abstract Intent createIntent(Context context, I i);

	/**
	 * Returns null by default, meaning no result is available without launching the intent.
	 */
	public SynchronousResult<O> getSynchronousResult(Context context, I i)
	{
		Intrinsics.checkNotNullParameter(context, "context");
		return null;
	}

	public abstract O parseResult(int i, Intent intent);

	public static final class SynchronousResult<T>
	{
		public final T value;

		public SynchronousResult(T value)
		{
			this.value = value;
		}
	}
}
