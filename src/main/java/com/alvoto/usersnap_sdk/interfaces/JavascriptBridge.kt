/*
 * Single callback through which the web page passes message strings back.
 */
package com.alvoto.usersnap_sdk.interfaces

import android.webkit.JavascriptInterface

interface JavascriptBridge {

    @JavascriptInterface
    fun postMessage(message: String?)

}
