/*
 * Counts the activities that are currently started and sets the shared AppState.isLocked flag when
 * that count changes edge. The flag becomes true when the count leaves zero and false when it
 * returns to zero. Only the started and stopped callbacks do anything.
 */
package app.otpkey.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Counts activities between onActivityStarted and onActivityStopped. When one activity hands
     * off to another, the next one starts before the old one stops, so the count goes 1→2→1 and
     * the flag is not touched.
     */
    public int startedCount = 0;

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        if (startedCount == 0) {
            AppState.isLocked = true;
        }
        startedCount++;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0) {
            AppState.isLocked = false;
        }
    }
}
