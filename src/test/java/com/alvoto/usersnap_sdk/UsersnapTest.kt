/*
 * Exercises UsersnapManager, a single object whose key and network flag the @Before step resets,
 * together with the feedback activity it starts. The network is driven by invoking the callbacks
 * that configure registers on Robolectric's shadow ConnectivityManager. Page events are fed
 * straight into the activity through postMessage, and the main looper is idled so that posted work
 * runs before views are checked. Outcomes are read from the activity's result code and from an
 * intent extra holding a FeedbackResult id.
 */
package com.alvoto.usersnap_sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.alvoto.usersnap_sdk.interfaces.FeedbackResult
import com.alvoto.usersnap_sdk.ui.UsersnapWebViewActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class UsersnapTest {
    private val key = "12345678-1234-1234-1234-123456789012"
    private val app: Application = RuntimeEnvironment.getApplication()
    private val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Before
    fun forgetKey() {
        // apiKey is private, so reflection clears it on the object instance; otherwise a key
        // configured in one test would still be set in the next.
        UsersnapManager::class.java.getDeclaredField("apiKey").apply { isAccessible = true }.set(UsersnapManager, null)
        UsersnapManager.setNetworkConnected(false)
    }

    /**
     * Reports network 1 as gained or lost to every registered callback. Both directions use the
     * same id, so network(false) undoes an earlier network(true).
     */
    private fun network(available: Boolean) = shadowOf(connectivity).networkCallbacks.forEach {
        if (available) it.onAvailable(ShadowNetwork.newInstance(1)) else it.onLost(ShadowNetwork.newInstance(1))
    }

    @Test
    fun configureRefusesAnEmptyKeyAndStoresAnyOther() {
        assertFalse(UsersnapManager.configure(app, "", true))
        assertNull(UsersnapManager.getApiKey())
        // No callback is registered for a refused key, so configure rejects the key before it
        // starts watching the network.
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())

        // Any non-empty string is accepted, because the key's format is not checked.
        assertTrue(UsersnapManager.configure(app, "not-a-uuid", true))
        assertEquals("not-a-uuid", UsersnapManager.getApiKey())
        network(true)
        assertTrue(UsersnapManager.isNetworkConnected)
    }

    @Test
    fun theStateIsOfflineOnlyOnceEveryNetworkIsLost() {
        UsersnapManager.configure(app, key, true)
        // single() fails unless configure registered exactly one callback.
        val callback = shadowOf(connectivity).networkCallbacks.single()
        callback.onAvailable(ShadowNetwork.newInstance(1))
        callback.onAvailable(ShadowNetwork.newInstance(2))
        callback.onLost(ShadowNetwork.newInstance(1))
        // Networks 1 and 2 came up and only 1 was lost, so the manager still reports online. It
        // goes offline only after 2 is lost as well, which shows it tracks each network rather
        // than only the latest event.
        assertTrue(UsersnapManager.isNetworkConnected)
        callback.onLost(ShadowNetwork.newInstance(2))
        assertFalse(UsersnapManager.isNetworkConnected)
    }

    @Test
    fun openFeedbackNeedsAKeyAndANetwork() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertFalse(UsersnapManager.openFeedback(host, mapOf("a" to 1), null, null))

        UsersnapManager.configure(host, key, true)
        // With a key set but no network event since the reset, openFeedback returns false and
        // shows a dialog on the host.
        assertFalse(UsersnapManager.openFeedback(host, mapOf("a" to 1), null, null))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        network(true)
        // Once online, openFeedback starts the feedback activity and passes the email and the
        // custom data, serialized to a JSON string, as extras.
        assertTrue(UsersnapManager.openFeedback(host, mapOf("a" to 1), "me@example.com", null))
        val started = shadowOf(host).nextStartedActivity
        assertEquals(UsersnapWebViewActivity::class.java.name, started.component!!.className)
        assertEquals("me@example.com", started.getStringExtra("usersnap_web_view_email"))
        val data = JSONObject(started.getStringExtra("usersnap_web_view_custom_data")!!)
        assertEquals(1, data.getInt("a"))
        assertEquals("Valvidex", data.getJSONObject("_usersnapSdkMetadata").getString("appName"))
    }

    @Test
    fun feedbackScreenFollowsThePageAndTheNetwork() {
        UsersnapManager.configure(app, key, true)
        network(true)
        val controller = Robolectric.buildActivity(UsersnapWebViewActivity::class.java,
            Intent(app, UsersnapWebViewActivity::class.java)).setup()
        val screen = controller.get()
        val progress = screen.findViewById<ProgressBar>(R.id.progressBar)

        // The open event changes the views through the main looper, so the looper is idled before
        // the progress bar is checked.
        screen.postMessage("""{"event":"open"}""")
        shadowOf(screen.mainLooper).idle()
        assertEquals(View.GONE, progress.visibility)

        network(false)
        shadowOf(screen.mainLooper).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        screen.postMessage("""{"event":"submitted"}""")
        // These are checked without idling, so the submitted event must finish the screen within
        // postMessage itself.
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(FeedbackResult.SUBMITTED.id, shadowOf(screen).resultIntent.getIntExtra("usersnap_response_action", -1))
    }

    @Test
    fun closeAndErrorEventsWithDataEndTheScreen() {
        // The screen is built with no intent and, after the reset, no key; close and error events
        // still end it, each with its own FeedbackResult id.
        val closed = Robolectric.buildActivity(UsersnapWebViewActivity::class.java).setup().get()
        closed.postMessage("""{"event":"close","data":{}}""")
        assertTrue(closed.isFinishing)
        assertEquals(FeedbackResult.CANCELLED.id, shadowOf(closed).resultIntent.getIntExtra("usersnap_response_action", -1))

        val failed = Robolectric.buildActivity(UsersnapWebViewActivity::class.java).setup().get()
        failed.postMessage("""{"event":"error","data":{}}""")
        assertTrue(failed.isFinishing)
        assertEquals(FeedbackResult.ERROR.id, shadowOf(failed).resultIntent.getIntExtra("usersnap_response_action", -1))
    }

    @Test
    fun theStartScriptCarriesTheAppNameAndTheCustomDataAsGiven() {
        UsersnapManager.configure(app, key, true)
        // With labelRes cleared, the label comes from nonLocalizedLabel. The apostrophe in the
        // label and the backslash in the custom data both need escaping inside the script.
        app.applicationInfo.labelRes = 0
        app.applicationInfo.nonLocalizedLabel = "Jo's App"
        val intent = Intent(app, UsersnapWebViewActivity::class.java)
            .putExtra("usersnap_web_view_custom_data", JSONObject(mapOf("path" to "C:\\temp")).toString())
        val screen = Robolectric.buildActivity(UsersnapWebViewActivity::class.java, intent).setup().get()
        val webView = screen.findViewById<WebView>(R.id.userSnapWebView)
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://app.alvoto.com/mobile-extension/")

        val script = shadowOf(webView).lastEvaluatedJavascript
        // The script has the form start(a, b, c), so removing the call and wrapping the arguments
        // in brackets parses them as a JSON array; this works only if every argument is valid
        // JSON. The custom data is JSON text inside a JSON string, so the single backslash in
        // C:\temp has to survive two levels of escaping.
        val args = JSONArray("[" + script.removePrefix("start(").removeSuffix(")") + "]")
        assertEquals("Jo's App", args.getString(1))
        assertEquals("C:\\temp", JSONObject(args.getJSONObject(2).getString("customData")).getString("path"))
    }
}
