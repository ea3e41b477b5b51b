/*
 * Drives the wrapper the way a host app would, under Robolectric, and prints what each call
 * produces: the registered channels, topic and sign-in callbacks, and notifications posted by the
 * messaging service. Topic and sign-in callbacks are delivered on the main looper, so it is idled
 * once after all of those calls. That way every callback has printed before sign-out and before
 * the messaging part runs. The messaging service is created through its lifecycle and then fed a
 * message and a token directly.
 */
package cz.alrevia.firebasewrappersdk

import android.app.NotificationManager
import android.os.Looper
import com.facebook.AccessToken
import com.google.firebase.messaging.RemoteMessage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The host app's part, run under Robolectric: `mvn -q test -Dtest=Example`. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        ShadowLog.stream = System.out // the library's log lines: tokens and received messages
        val context = RuntimeEnvironment.getApplication()
        val services = FirebaseServices(context)
        services.createChannel("news", "News", NotificationManager.IMPORTANCE_HIGH)
        val notificationManager = context.getSystemService(NotificationManager::class.java)!!
        // This lists the default channel, which constructing FirebaseServices registers, alongside
        // "news".
        notificationManager.notificationChannels.forEach { println("channel: ${it.id} (${it.name})") }

        for (topic in listOf("news", "sport")) {
            services.subscribeToTopic(topic) { println(it) }
            services.unsubscribeFromTopic(topic) { println(it) }
        }
        services.firebaseAuthWithGoogle("google-id-token", { println("Google: success") }, { println("Google: cancel $it") })
        val accessToken = AccessToken("facebook-token", "app-id", "user-id", null, null, null, null, null, null, null)
        services.firebaseAuthWithFacebook(accessToken, { println("Facebook: success") }, { println("Facebook: cancel $it") })
        // Until the looper runs, the queued topic and sign-in callbacks have not printed anything.
        shadowOf(Looper.getMainLooper()).idle()
        services.singOut()
        println("signed out")

        val service = Robolectric.buildService(FirebaseCloudMessagingService::class.java).create().get()
        // The notification carries no channel id, so it is posted on the default channel.
        service.onMessageReceived(RemoteMessage(mapOf("id" to "1"), RemoteMessage.Notification("Hello", "A message from the server")))
        service.onNewToken("new-token")
        for (posted in shadowOf(notificationManager).allNotifications) {
            println("notification: ${shadowOf(posted).contentTitle} / ${shadowOf(posted).contentText} on ${posted.channelId}")
        }
    }
}
