/*
 * Holds the SDK's process-wide state: the API key, the offline-alert setting and a connectivity
 * flag that a ConnectivityManager callback keeps current. configure has to succeed first. It
 * stores the key and registers the callback, which updates the flag and then broadcasts a change
 * that the feedback activity listens for. openFeedback checks the key and the flag, adds device
 * metadata to the caller's data, serializes it with Gson and starts the web view activity with it
 * as an extra. The flag starts false, so openFeedback refuses to launch until the callback has
 * reported a network.
 */
package com.alvoto.usersnap_sdk

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.alvoto.usersnap_sdk.model.MetaDataModel
import com.alvoto.usersnap_sdk.ui.UsersnapWebViewActivity
import com.alvoto.usersnap_sdk.util.Logger
import com.alvoto.usersnap_sdk.util.StringUtils
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

object UsersnapManager {

    internal val instance: UsersnapManager get() = this

    private var apiKey: String? = null
    private var sdkEnabled = false
    private var showOfflineAlert = true

    /**
     * A new dialog is built on each call with the caller's context, so that context has to be able
     * to show a window, such as an Activity.
     */
    private fun showOfflineAlertDialog(context: Context) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.network_state_message)
        builder.setNeutralButton(R.string.network_state_ok) { dialogInterface, which ->
            onDialogClick(dialogInterface, which)
        }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.setTitle(R.string.network_state_title)
        alertDialog.show()
    }

    private fun onDialogClick(dialogInterface: DialogInterface, which: Int) { }

    private class NetworkStateCallback(val context: Context) : ConnectivityManager.NetworkCallback() {

        /**
         * The networks reported available and not yet lost; the state is offline only when none is
         * left.
         */
        private val networks = HashSet<Network>()

        override fun onAvailable(network: Network) {
            networks.add(network)
            // The flag is set before the broadcast, so a receiver that reads isNetworkConnected on
            // receipt already sees the new state.
            setNetworkConnected(true)
            context.sendBroadcast(Intent("usersnap_web_view_broadcast_network_changed"))
        }

        override fun onLost(network: Network) {
            networks.remove(network)
            setNetworkConnected(networks.isNotEmpty())
            context.sendBroadcast(Intent("usersnap_web_view_broadcast_network_changed"))
        }
    }

    /**
     * The property reference is handed to the delegate by hand because isNetworkConnected has a
     * custom getter and setter pair rather than a by delegation.
     */
    private val propertyDelegates = arrayOf(UsersnapManager::isNetworkConnected)

    /**
     * ObservableProperty calls afterChange on every set, so the log line appears for each network
     * callback, even when the value stays the same.
     */
    private val networkState = object : ObservableProperty<Boolean>(false) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            Logger.debug("Network state changed. Connected: $newValue")
        }
    }

    internal val isNetworkConnected: Boolean
        get() = networkState.getValue(this, propertyDelegates[0])

    internal fun setNetworkConnected(connected: Boolean) {
        networkState.setValue(this, propertyDelegates[0], connected)
    }

    private fun registerNetworkCallback(context: Context) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), NetworkStateCallback(context))
    }

    fun getApiKey(): String? {
        return apiKey
    }

    fun getSdkEnabled() = sdkEnabled

    /**
     * An empty key is the only case that is rejected; a key that fails the UUID check is still
     * stored, with only an error logged.
     */
    internal fun configure(context: Context, apiKey: String, showOfflineAlert: Boolean): Boolean {
        if (apiKey.isEmpty()) {
            Logger.error("API Key has not been provided!")
            return false
        }

        Logger.info("Usersnap SDK configured with following API key: $apiKey")
        if (!StringUtils.isUuid(apiKey)) {
            Logger.error("API key \"$apiKey\" is probably not valid!")
        }

        // Each successful call registers one more network callback, and each of them updates the
        // same shared flag.
        this.apiKey = apiKey
        this.showOfflineAlert = showOfflineAlert

        // Register to get network state changes
        registerNetworkCallback(context)

        return true
    }

    fun openFeedback(context: Context, customData: Map<String,Any>, email: String?, activityResult: ActivityResultLauncher<Intent>?): Boolean {
        // A null key (configure never succeeded) and an empty key both refuse the launch.
        if (apiKey.isNullOrEmpty()) {
            Logger.error("Open feedback view: API Key not set!")
            return false
        }

        if (!StringUtils.isUuid(apiKey!!)) {
            Logger.warn("Open feedback view: API Key probably not valid!")
        }

        // Check for Internet connection
        if (!isNetworkConnected) {
            Logger.error("Internet connection not available!")
            // Going offline always refuses the launch; the alert is shown only when configure
            // enabled it.
            if (showOfflineAlert) {
                showOfflineAlertDialog(context)
            }
            return false
        }

        // The caller's map is copied and the metadata is added under a reserved key. For example,
        // {"plan":"pro"} becomes {"plan":"pro","_usersnapSdkMetadata":{...}}, and a caller entry
        // with that same key is overwritten.
        val mutableCustomData = customData.toMutableMap()
        mutableCustomData["_usersnapSdkMetadata"] = MetaDataModel.create(context)
        val payloadString = Gson().toJson(mutableCustomData)

        val intent = Intent(context, UsersnapWebViewActivity::class.java)
        intent.putExtra("usersnap_web_view_custom_data", payloadString)

        // A null or blank email is left out, and the page then receives null as the email.
        if (!email.isNullOrBlank()) {
            intent.putExtra("usersnap_web_view_email", email)
        }

        // With a launcher, the caller receives the activity's result extras; with a plain
        // startActivity, no result comes back.
        activityResult?.let {
            it.launch(intent)
        } ?: context.startActivity(intent)

        return true
    }

}
