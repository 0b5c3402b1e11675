/*
 * Writes SDK messages to Logcat under one tag. Debug, info and warn messages are emitted only
 * while UsersnapManager reports the SDK as enabled.
 */
package com.alvoto.usersnap_sdk.util

import android.util.Log
import com.alvoto.usersnap_sdk.UsersnapManager

internal object Logger {

    fun debug(message: String) {
        if (UsersnapManager.instance.getSdkEnabled()) {
            Log.d("UsersnapSDK", message)
        }
    }

    fun error(message: String) {
        // Errors are logged even when the SDK is disabled.
        Log.e("UsersnapSDK", message)
    }

    fun info(message: String) {
        if (UsersnapManager.instance.getSdkEnabled()) {
            Log.i("UsersnapSDK", message)
        }
    }

    fun warn(message: String) {
        if (UsersnapManager.instance.getSdkEnabled()) {
            Log.w("UsersnapSDK", message)
        }
    }
}
