/*
 * Shows the feedback web page in a WebView, starts it with the API key, app name, email and
 * payload, and turns the page's messages into an activity result. onCreate builds the views and
 * the offline dialog, loads the page and registers for the network broadcast that UsersnapManager
 * sends; onDestroy unregisters it. Once the page has loaded, the client evaluates a start call.
 * The page answers through postMessage, exposed to scripts as Android, which tries the V2 message
 * shape first and falls back to V1. Each result path sets RESULT_OK with an action id, and error
 * paths add a message, before the activity finishes.
 */
package com.alvoto.usersnap_sdk.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.alvoto.usersnap_sdk.R
import com.alvoto.usersnap_sdk.UsersnapManager
import com.alvoto.usersnap_sdk.interfaces.FeedbackResult
import com.alvoto.usersnap_sdk.interfaces.JavascriptBridge
import com.alvoto.usersnap_sdk.model.ApiResponseV1Model
import com.alvoto.usersnap_sdk.model.ApiResponseV2Model
import com.alvoto.usersnap_sdk.util.DeviceInfo
import com.alvoto.usersnap_sdk.util.Logger
import com.alvoto.usersnap_sdk.util.StringUtils
import org.json.JSONObject

class UsersnapWebViewActivity : AppCompatActivity(), JavascriptBridge {

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    private lateinit var offlineAlertDialog: AlertDialog
    /**
     * Set when the page reports open. Until then, tapping the offline alert's button closes the
     * whole activity instead of only the dialog.
     */
    private var jsReady = false

    private fun createOfflineAlertDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.network_state_message)
        builder.setNeutralButton(R.string.network_state_ok) { dialogInterface, which -> onOfflineAlertClick(dialogInterface, which) }
        offlineAlertDialog = builder.create()
        offlineAlertDialog.setTitle(R.string.network_state_title)
    }

    private fun onOfflineAlertClick(dialogInterface: DialogInterface, which: Int) {
        if (!jsReady) {
            // User hasn't opened the extension yet. Close activity.
            finish()
        }
    }

    /**
     * The broadcast carries no extras, so the receiver reads the shared flag, which the manager
     * updates before it broadcasts.
     */
    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            updateConnectionState(UsersnapManager.isNetworkConnected)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usersnap_web_view)

        webView = findViewById(R.id.userSnapWebView)
        progressBar = findViewById(R.id.progressBar)
        // The dialog must exist before the receiver is registered, because updateConnectionState
        // reads the lateinit dialog without checking it first.
        createOfflineAlertDialog()

        setupWebView()

        // Register network state change listener
        val filter = IntentFilter("usersnap_web_view_broadcast_network_changed")
        registerReceiver(networkReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(networkReceiver)
    }

    // Note: this is run on a background thread, not the UI thread
    @JavascriptInterface
    override fun postMessage(message: String?) {
        if (message == null) {
            Logger.warn("Received null response!")
            return
        }
        if (message.isEmpty()) {
            Logger.warn("Received empty response!")
            return
        }
        Logger.debug("Received JS response:")
        Logger.debug(message)

        // parsed becomes true after any V2 parse that does not throw, so the V1 parse runs only
        // when the V2 step throws, for example on malformed JSON.
        val gson = Gson()
        var parsed = false
        try {
            // Try to parse v2 response
            gson.fromJson(message, ApiResponseV2Model::class.java)?.let {
                when (it.event) {
                    "open" -> {
                        jsReady = true
                        // View changes must happen on the UI thread, hence runOnUiThread; jsReady
                        // itself is written directly on the bridge thread.
                        runOnUiThread {
                            progressBar.visibility = View.GONE
                        }
                        Logger.debug("JS response: OPEN - JS fully loaded")
                    }
                    "close" -> {
                        // Asserting that data is non-null makes a close, error or unknown event
                        // without data throw here. The catch then leaves parsed false, and that
                        // message goes on to the V1 parse.
                        it.data!!
                        Logger.debug("JS response: CLOSE - closing")
                        finishWithResult(FeedbackResult.CANCELLED, null)
                    }
                    "error" -> {
                        Logger.warn("JS response: received error!")
                        val errorMessage = getString(R.string.usersnap_error_feedback_sent_failed)
                        it.data!!
                        finishWithResult(FeedbackResult.ERROR, errorMessage)
                    }
                    else -> {
                        // Any other event name that comes with data ends the activity as ERROR
                        // with the generic failure message.
                        Logger.warn("JS response: received unknown error type!")
                        val errorMessage = getString(R.string.usersnap_error_feedback_sent_failed)
                        it.data!!
                        finishWithResult(FeedbackResult.ERROR, errorMessage)
                    }
                }
            }
            parsed = true
        } catch (ex: Exception) {
            Logger.error("Error parsing response! (V2)")
        }

        if (!parsed) {
            // Unlike the V2 step, every V1 event, known or not, sets a result and finishes.
            // SUBMITTED is produced only here.
            try {
                // Try to parse v1 response
                gson.fromJson(message, ApiResponseV1Model::class.java)?.let {
                    when (it.event) {
                        "cancelled" -> {
                            Logger.debug("JS response: User cancelled - closing")

                            val resultIntent = Intent()
                            resultIntent.putExtra("usersnap_response_action", FeedbackResult.CANCELLED.id)
                            setResult(Activity.RESULT_OK, resultIntent)
                        }
                        "submitted" -> {
                            Logger.debug("JS response: User submitted - closing")

                            val resultIntent = Intent()
                            resultIntent.putExtra("usersnap_response_action", FeedbackResult.SUBMITTED.id)
                            setResult(Activity.RESULT_OK, resultIntent)
                        }
                        else -> {
                            Logger.warn("JS response: received unknown message!")
                            val errorMessage = getString(R.string.usersnap_error_feedback_sent_failed)

                            val resultIntent = Intent()
                            resultIntent.putExtra("usersnap_response_action", FeedbackResult.ERROR.id)
                            resultIntent.putExtra("usersnap_response_error_message", errorMessage)
                            setResult(Activity.RESULT_OK, resultIntent)
                        }
                    }
                    parsed = true
                    finish()
                }
            } catch (ex: Exception) {
                Logger.error("Error parsing response! (V1)")
            }

            if (!parsed) {
                Logger.warn("Received null response!")
            }
        }
    }

    /** Hands the action, and an error's message, back as the screen's result and closes it. */
    private fun finishWithResult(action: FeedbackResult, errorMessage: String?) {
        val resultIntent = Intent()
        resultIntent.putExtra("usersnap_response_action", action.id)
        // Only the error paths pass a message, so a cancelled result carries just the action
        // extra.
        if (errorMessage != null) {
            resultIntent.putExtra("usersnap_response_error_message", errorMessage)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    private fun updateConnectionState(connected: Boolean) {
        Logger.debug("Webview connected: $connected")
        // Checking isShowing on both branches means repeated broadcasts with the same state
        // neither show the dialog again nor dismiss it twice. Going offline also hides the spinner
        // so it does not keep spinning behind the alert.
        if (connected) {
            if (offlineAlertDialog.isShowing) {
                offlineAlertDialog.dismiss()
            }
        } else {
            if (!offlineAlertDialog.isShowing) {
                progressBar.visibility = View.GONE
                offlineAlertDialog.show()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // The clients, settings and Android bridge object are set before loadUrl, because WebView
        // makes an added interface available to scripts only on pages loaded after it was added.
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = UsersnapWebViewClient()
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webView.addJavascriptInterface(this, "Android")
        webView.loadUrl("https://app.alvoto.com/mobile-extension/")
    }

    inner class UsersnapWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            // The start call is evaluated only when the finished URL equals the extension URL
            // exactly, so a URL with a query string or without the trailing slash skips it.
            if (url != null && url == "https://app.alvoto.com/mobile-extension/") {
                val apiKey = UsersnapManager.getApiKey()
                val appName = DeviceInfo.getAppName(this@UsersnapWebViewActivity)

                // Quoted as a JS string literal so the email cannot break out of the script
                val email = intent?.getStringExtra("usersnap_web_view_email")?.let {
                    // A missing email becomes the bare token null, so the script receives email:
                    // null.
                    JSONObject.quote(it)
                } ?: "null"

                // Load custom data from bundle
                val payloadData = intent?.getStringExtra("usersnap_web_view_custom_data")?.also {
                    Logger.debug("Custom payload:\n$it")
                } ?: "{}"

                // The payload is passed to start as a single-quoted string, after
                // StringUtils.escapeQuotes, so the page receives JSON text rather than an object.
                val customData = "{ email: $email, customData: '${StringUtils.escapeQuotes(payloadData)}'}"
                val startMethod = "start('${apiKey}', ${JSONObject.quote(appName)}, $customData)"

                Logger.debug("----------------")
                Logger.debug("Evaluating JS:")
                Logger.debug(startMethod)
                Logger.debug("----------------")

                view?.evaluateJavascript(startMethod) { logEvaluationResult(it) }
            }
        }

        /**
         * Returning true for every request means the WebView never navigates on its own: URLs with
         * the same scheme and host are loaded in place, any other URL goes to an outside app, and
         * a request without a URL is consumed with no action.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            request?.url?.let {
                if (isExtensionUrl(it)) {
                    view?.loadUrl(it.toString())
                } else {
                    openExternally(it)
                }
            }
            return true
        }

        private fun isExtensionUrl(uri: Uri): Boolean {
            val extensionUri = Uri.parse("https://app.alvoto.com/mobile-extension/")
            // Only the scheme and host are compared, so any path on the extension host is loaded
            // in place, while the same host over another scheme opens externally.
            return uri.scheme.equals(extensionUri.scheme, ignoreCase = true) &&
                uri.host.equals(extensionUri.host, ignoreCase = true)
        }

        private fun openExternally(uri: Uri) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (ex: ActivityNotFoundException) {
                Logger.warn("No application available to open link: $uri")
            }
        }

        fun logEvaluationResult(result: String?) {
            Logger.debug("Method evaluated. Response: $result")
        }
    }

    companion object
}
