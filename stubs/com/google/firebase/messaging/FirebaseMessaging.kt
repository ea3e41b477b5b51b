// Stand-in for Firebase Cloud Messaging, whose client works only against Google's push servers and
// Play services on a device. Topic subscriptions are kept in this process.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

private val TOPIC_NAME = Regex("[a-zA-Z0-9-_.~%]+")

class FirebaseMessaging {
    private val topics = mutableSetOf<String>()

    fun subscribeToTopic(topic: String): Task<Void> = update(topic) { topics.add(topic) }

    fun unsubscribeFromTopic(topic: String): Task<Void> = update(topic) { topics.remove(topic) }

    private fun update(topic: String, change: () -> Unit): Task<Void> {
        if (!TOPIC_NAME.matches(topic)) {
            return Tasks.forException(IllegalArgumentException("Invalid topic name: $topic"))
        }
        change()
        return Tasks.forResult(null)
    }
}

class RemoteMessage(val data: Map<String, String> = emptyMap(), val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?, val channelId: String? = null)
}

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}
}
