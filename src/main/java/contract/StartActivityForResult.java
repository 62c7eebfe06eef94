/*
 * Passes a caller-built Intent through unchanged as the launch intent and wraps the returned
 * result code and data Intent in an ActivityResult. It inherits the base getSynchronousResult,
 * which returns null, so the activity is always launched.
 */
package contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.Intrinsics;

public final class StartActivityForResult extends ActivityResultContract
{
	@Override
	public final Intent createIntent(Context context, Object input)
	{
		Context p0 = (context);
		Intent p1 = (Intent) input;

		Intrinsics.checkNotNullParameter(p0, "context");
		return p1;
	}

	@Override
	public final Object parseResult(int p1, Intent p2)
	{
		return new ActivityResult(p1, p2);
	}
}
