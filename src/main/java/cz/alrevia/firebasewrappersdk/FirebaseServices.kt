/*
 * Gives an app one entry point to the wrapper. It sets up a default notification channel when
 * constructed, forwards topic calls to a FirebaseCloudMessagingService, and forwards sign-in and
 * sign-out calls to a FirebaseAuthenticationService, each held for the object's lifetime.
 */
package cz.alrevia.firebasewrappersdk

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.facebook.AccessToken

class FirebaseServices(private val context: Context) {
    /**
     * Built directly rather than started by the system; only its topic methods are used here.
     */
    private var firebaseCloudMessagingService = FirebaseCloudMessagingService()
    private var firebaseAuthenticationService = FirebaseAuthenticationService()

    /**
     * Runs on construction so that the default channel incoming notifications are posted to exists
     * on Android O and later, where a notification on a missing channel is not shown.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                context.getString(R.string.default_notification_channel_id),
                context.getString(R.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setShowBadge(true)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun createChannel(channelId: String, channelName: String, importance: Int) {
        // Below Android O channels don't exist, so the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(
            channelId,
            channelName, importance)
        channel.setShowBadge(true)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    fun unsubscribeFromTopic(topic: String?, myCallback: (msg: String) -> Unit) {
        firebaseCloudMessagingService.unsubscribeFromTopic(topic, myCallback)
    }

    fun subscribeToTopic(topic: String?, myCallback: (msg: String) -> Unit) {
        firebaseCloudMessagingService.subscribeToTopic(topic, myCallback)
    }

    fun firebaseAuthWithGoogle(idToken: String, onSuccess: () -> Unit, onCancel: (String?) -> Unit) {
        firebaseAuthenticationService.firebaseAuthWithGoogle(idToken, onSuccess, onCancel)
    }

    fun firebaseAuthWithFacebook(
        accessToken: AccessToken,
        onSuccess: () -> Unit,
        onCancel: (String?) -> Unit
    ) {
        firebaseAuthenticationService.firebaseAuthWithFacebook(accessToken, onSuccess, onCancel)
    }

    fun singOut() {
        firebaseAuthenticationService.singOut()
    }
}
