// Stand-in for Firebase Cloud Messaging's service (not served): a message is delivered by calling
// onMessageReceived on the app's subclass, as the messaging client would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, unlike Firebase's service, which binds.
        return null;
    }
}
