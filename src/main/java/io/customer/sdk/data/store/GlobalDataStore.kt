/*
 * Opens the private SharedPreferences file io.customer.sdk.global once, at construction, and
 * exposes it as preferences.
 */
package io.customer.sdk.data.store

import android.content.Context

/**
 * The SDK's preferences shared by all its modules.
 */
class GlobalDataStore(context: Context) {
    val preferences = context.getSharedPreferences("io.customer.sdk.global", Context.MODE_PRIVATE)
}
