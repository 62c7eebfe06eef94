package com.valmeto.authenticator

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject

/**
 * Receives the authentication server's messages and passes each on, as JSON in the "message" extra,
 * to the started activity's "MessagingService" receiver.
 */
class MessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val json = JSONObject(message.data as Map<*, *>).toString()
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("MessagingService").putExtra("message", json))
    }
}
