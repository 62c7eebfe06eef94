/*
 * Asks for several runtime permissions at once and answers with a map from each permission name to
 * whether it was granted. Before launching, getSynchronousResult can return the answer immediately
 * when nothing needs asking. Otherwise createIntent packs the names into an Intent, and
 * parseResult pairs the returned names with their grant codes.
 */
package contract;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import collections.CollectionUtils;
import collections.EmptyMap;
import kotlin.collections.MapsKt;
import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;

public final class RequestMultiplePermissions extends ActivityResultContract
{
	public static final IntentBuilder intentBuilder = new IntentBuilder();

	public static final class IntentBuilder
	{
		public final Intent createIntent(String[] strArr)
		{
			Intent putExtra = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", strArr);
			Intrinsics.checkNotNullExpressionValue(putExtra, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
			return putExtra;
		}
	}

	@Override
	public final ActivityResultContract.SynchronousResult getSynchronousResult(Context context, Object input)
	{
		Map str;
		String[] strArr = (String[]) input;
		Context receiver = (context);
		Intrinsics.checkNotNullParameter(receiver, "context");
		// An empty request is answered at once with an empty map, so no activity is launched.
		if (strArr.length == 0)
		{
			str = EmptyMap.INSTANCE;
		}
		else
		{
			boolean allGranted = true;
			for (String it : strArr)
			{
				// 0 is PackageManager.PERMISSION_GRANTED; the first permission that is not held
				// stops the scan.
				if (ContextCompat.checkSelfPermission(receiver, it) != 0)
				{
					allGranted = false;
					break;
				}
			}
			if (!allGranted)
			{
				// null tells the caller to launch the request activity, because at least one
				// permission still needs asking.
				return null;
			}
			int length = strArr.length;
			// Sized so that every entry fits without rehashing, with 16 as the minimum capacity.
			int d = MapsKt.mapCapacity(length);
			if (d < 16)
			{
				d = 16;
			}
			LinkedHashMap linkedHashMap = new LinkedHashMap(d);
			for (String it2 : strArr)
			{
				linkedHashMap.put(it2, Boolean.TRUE);
			}
			str = linkedHashMap;
		}
		return new SynchronousResult(str);
	}

	@Override
	public final Object parseResult(int resultCode, Intent intent)
	{
		// -1 is Activity.RESULT_OK; a cancelled or failed request yields an empty map rather than
		// null.
		if (resultCode != -1)
		{
			return EmptyMap.INSTANCE;
		}
		if (intent == null)
		{
			return EmptyMap.INSTANCE;
		}
		String[] stringArrayExtra =
				intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
		int[] intArrayExtra =
				intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
		if (intArrayExtra != null && stringArrayExtra != null)
		{
			ArrayList arrayList = new ArrayList(intArrayExtra.length);
			// A grant code of 0 (granted) maps to true, and any other code maps to false.
			for (int it : intArrayExtra)
			{
				boolean z = true;
				if (it != 0)
				{
					z = false;
				}
				arrayList.add(z);
			}
			ArrayList arrayList2 = new ArrayList();
			for (String permission : stringArrayExtra)
			{
				if (permission != null)
				{
					arrayList2.add(permission);
				}

			}

			// Pair each permission with its grant result, up to the shorter list
			Iterator permissions = arrayList2.iterator();
			Iterator results = arrayList.iterator();
			ArrayList pairs = new ArrayList(Math.min(CollectionUtils.collectionSizeOrDefault(arrayList2),
					CollectionUtils.collectionSizeOrDefault(arrayList)));
			while (permissions.hasNext() && results.hasNext())
			{
				Object permission = permissions.next();
				Object result = results.next();
				pairs.add(new Pair(permission, result));
			}
			// Builds the map from the pairs; if a permission name appears twice, the later pair's
			// value is kept.
			return MapsKt.toMap(pairs);
		}
		return EmptyMap.INSTANCE;
	}


	@Override
	public final Intent createIntent(Context context, Object input)
	{
		String[] strArr = (String[]) input;
		Context receiver = (context);
		Intrinsics.checkNotNullParameter(receiver, "context");
		return intentBuilder.createIntent(strArr);
	}
}
