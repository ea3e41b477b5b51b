/*
 * Shows incoming Firebase Cloud Messaging notifications as system notifications and lets callers
 * join or leave messaging topics. onMessageReceived logs the data payload and, for messages with a
 * notification payload, gets the NotificationManager and hands it to a NotificationManager
 * extension that builds and posts the notification. Topic calls go to the app-wide Firebase
 * messaging instance and report a text result through a callback.
 */
package cz.alrevia.firebasewrappersdk

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.messaging.ktx.messaging

/**
 * Every notification is posted with this same id, so a new one replaces the one still shown.
 */
private const val NOTIFICATION_ID = 0
private const val TAG = "FirebaseCloudMessagingService"

private fun NotificationManager.sendNotification(
    notification: RemoteMessage.Notification,
    applicationContext: Context
) {
    val builder = NotificationCompat.Builder(
        applicationContext,
        applicationContext.getString(R.string.default_notification_channel_id)
    )
        .setSmallIcon(R.drawable.ic_default_notification)
        .setContentTitle(notification.title)
        .setContentText(notification.body)
        .setAutoCancel(true)
    // A channel id sent with the message overrides the default one.
    notification.channelId?.let { builder.setChannelId(it) }
    notify(NOTIFICATION_ID, builder.build())
}

open class FirebaseCloudMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        Log.d(TAG, "onMessageReceived: ${message.data}")
        // Data-only messages are only logged and show nothing.
        message.notification?.let { sendNotification(this, it) }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "onNewToken: $token")
    }

    fun subscribeToTopic(topic: String?, myCallback: (msg: String) -> Unit) {
        // A null topic does nothing, and the callback is never called.
        topic?.let {
            Firebase.messaging.subscribeToTopic(it).addOnCompleteListener { task: Task<Void> ->
                val msg = if (task.isSuccessful) "Subscribed" else "Subscribe failed"
                myCallback("subscribeToTopic: $topic, result: $msg")
            }
        }
    }

    fun unsubscribeFromTopic(topic: String?, myCallback: (msg: String) -> Unit) {
        topic?.let {
            Firebase.messaging.unsubscribeFromTopic(it).addOnCompleteListener { task: Task<Void> ->
                val msg = if (task.isSuccessful) "Unsubscribed" else "Unsubscribe failed"
                myCallback("unsubscribeFromTopic: $topic, result: $msg")
            }
        }
    }

    private fun sendNotification(context: Context, notification: RemoteMessage.Notification) {
        val notificationManager =
            ContextCompat.getSystemService(context, NotificationManager::class.java) as NotificationManager
        notificationManager.sendNotification(notification, context)
    }
}
