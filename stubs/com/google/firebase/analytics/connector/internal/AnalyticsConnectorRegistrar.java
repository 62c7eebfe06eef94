// Stand-in for Firebase Analytics' component registrar (not served), for app/wire's reference.
package com.google.firebase.analytics.connector.internal;

import components.InstanceContainer;

public final class AnalyticsConnectorRegistrar {
    public static Object _lambda$getComponents$0(InstanceContainer container) {
        return null;
    }
}
