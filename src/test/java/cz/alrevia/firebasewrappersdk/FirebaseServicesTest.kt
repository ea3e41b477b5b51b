/*
 * Checks the wrapper's behaviour under Robolectric, each test starting from a fresh
 * FirebaseServices. Callback output is gathered in order into results and compared as one list.
 * Topic and sign-in callbacks arrive only once the main looper is idled, so those tests idle
 * before asserting. Auth and messaging rest on the process-wide FirebaseAuth and
 * FirebaseMessaging. Sign-in fails there on a blank token, and topics must match a name pattern.
 */
package cz.alrevia.firebasewrappersdk

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Looper
import com.facebook.AccessToken
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class FirebaseServicesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val notificationManager = context.getSystemService(NotificationManager::class.java)!!
    private val services = FirebaseServices(context)
    private val results = mutableListOf<String>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun createsDefaultAndGivenChannels() {
        // No createChannel call comes before this, so the default channel must come from
        // constructing FirebaseServices during field setup.
        val default = notificationManager.getNotificationChannel(context.getString(R.string.default_notification_channel_id))
        assertEquals(context.getString(R.string.default_notification_channel_name), default.name)
        services.createChannel("news", "News", NotificationManager.IMPORTANCE_HIGH)
        val news = notificationManager.getNotificationChannel("news")
        assertEquals("News" to NotificationManager.IMPORTANCE_HIGH, news.name to news.importance)
        // Lowering SDK_INT to API 25, below the API 26 that added notification channels, makes
        // createChannel do nothing, so "old" is never registered.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
        services.createChannel("old", "Old", NotificationManager.IMPORTANCE_HIGH)
        assertNull(notificationManager.getNotificationChannel("old"))
    }

    @Test
    fun subscribesAndUnsubscribesTopics() {
        services.subscribeToTopic("news") { results += it }
        services.unsubscribeFromTopic("news") { results += it }
        // The space and '!' fall outside the allowed topic characters, so this task fails and
        // reports "Subscribe failed".
        services.subscribeToTopic("bad topic!") { results += it }
        // A null topic produces no callback at all, which the three-entry list below confirms.
        services.subscribeToTopic(null) { results += it }
        idle()
        assertEquals(
            listOf(
                "subscribeToTopic: news, result: Subscribed",
                "unsubscribeFromTopic: news, result: Unsubscribed",
                "subscribeToTopic: bad topic!, result: Subscribe failed"
            ), results
        )
    }

    @Test
    fun signsInWithGoogleAndLogsMaskedToken() {
        services.firebaseAuthWithGoogle("google-id-token", { results += "success" }, { results += "cancel: $it" })
        // A blank token makes signInWithCredential fail with "The google.com credential has no
        // token.", and that message reaches the cancel callback.
        services.firebaseAuthWithGoogle(" ", { results += "success" }, { results += "cancel: $it" })
        idle()
        assertEquals(listOf("success", "cancel: The google.com credential has no token."), results)
        val log = ShadowLog.getLogsForTag("FirebaseAuthenticationService").single().msg
        // The ID token is "google.com." plus "google-id-token", 11 + 15 = 26 characters. The log
        // masks all but the last four, giving 22 stars and then "oken".
        assertEquals("firebaseAuthWithGoogle returned token: " + "*".repeat(22) + "oken", log)
    }

    @Test
    fun signsInWithFacebookAndSignsOut() {
        val token = AccessToken("fb-token", "app-id", "user-id", null, null, null, null, null, null, null)
        services.firebaseAuthWithFacebook(token, { results += "success" }, { results += "cancel: $it" })
        idle()
        assertEquals(listOf("success"), results)
        services.singOut()
        // singOut clears the shared FirebaseAuth's current user at once, so no idle is needed
        // before checking.
        assertNull(Firebase.auth.currentUser)
    }

    @Test
    fun messagingServicePostsNotificationsAndLogsTokens() {
        val service = Robolectric.buildService(FirebaseCloudMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(notification = RemoteMessage.Notification("Title", "Body")))
        val posted = shadowOf(notificationManager).allNotifications.single()
        assertEquals(context.getString(R.string.default_notification_channel_id), posted.channelId)
        assertEquals(R.drawable.ic_default_notification, posted.smallIcon.resId)
        assertEquals("Title" to "Body", shadowOf(posted).contentTitle to shadowOf(posted).contentText)

        service.onMessageReceived(RemoteMessage(notification = RemoteMessage.Notification("T", "B", "news")))
        // single() holds only because the second post replaced the first, so both messages are
        // posted under the same notification id. The message's own channel id overrides the
        // default.
        assertEquals("news", shadowOf(notificationManager).allNotifications.single().channelId)

        // Clearing first means an empty list proves that a data-only message, with no notification
        // part, posts nothing.
        notificationManager.cancelAll()
        service.onMessageReceived(RemoteMessage(mapOf("key" to "value")))
        assertTrue(shadowOf(notificationManager).allNotifications.isEmpty())

        service.onNewToken("new-token")
        // This matches with any() rather than single(), so other lines under this tag do not fail
        // the test.
        assertTrue(ShadowLog.getLogsForTag("FirebaseCloudMessagingService").any { it.msg == "onNewToken: new-token" })
    }
}
