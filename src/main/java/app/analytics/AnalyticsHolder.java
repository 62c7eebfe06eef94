/*
 * Lazily creates one FirebaseAnalytics from the default FirebaseApp's application context and
 * returns it on every later call, using double-checked locking on a volatile field with a shared
 * lock object.
 */
package app.analytics;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

/**
 * FirebaseAnalytics インスタンスを遅延生成して保持する。
 */
public final class AnalyticsHolder {
    public static final Object lock = new Object();
    public static volatile FirebaseAnalytics instance = null;

    public static final FirebaseAnalytics getAnalytics() {
        if (instance == null) {
            synchronized (lock) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    FirebaseApp firebaseApp = FirebaseApp.getInstance();

                    instance = FirebaseAnalytics.getInstance(firebaseApp.getApplicationContext());
                }
            }
        }
        FirebaseAnalytics analytics = instance;
        Intrinsics.checkNotNull(analytics);
        return analytics;
    }
}
