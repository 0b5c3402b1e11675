/*
 * Gathers device and host-app details as plain strings through stateless companion functions.
 * Model, brand, API level and language come from static platform values. Version, name, screen
 * size and battery readings are looked up through the given Context on every call, and nothing is
 * cached.
 */
package com.alvoto.usersnap_sdk.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import java.util.Locale

/**
 * A class to provide device and android app information
 */
class DeviceInfo {

    companion object {

        fun getModel(): String = Build.MODEL

        /**
         * The SDK version reported here is a constant and is not read from the device or the
         * build.
         */
        fun getSdkVersion(): String = "1.0"

        /**
         * Reports the numeric API level, e.g. "29", not the release name.
         */
        fun getOsVersion(): String = Build.VERSION.SDK_INT.toString()

        fun getVersionCode(context: Context): String? =
            try {
                // longVersionCode exists from API 28, so older releases fall back to the
                // deprecated int versionCode. Any lookup failure, such as the package not being
                // found, yields null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toString()
                } else {
                    @Suppress("DEPRECATION") context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
                }
            } catch (e: Exception) {
                null
            }

        fun getVersionName(context: Context): String? =
            try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: Exception) {
                null
            }

        fun getBrand(): String = Build.BRAND

        fun getLanguage(): String = Locale.getDefault().language

        @Suppress("DEPRECATION")
        @SuppressLint("ServiceCast")
        fun getScreenSize(context: Context): String {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Up to API 29 the deprecated display metrics are read, and newer releases use the
            // current window bounds. The result looks like "1080x2340".
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                val metrics = DisplayMetrics()
                wm.defaultDisplay.getMetrics(metrics)
                return "${metrics.widthPixels}x${metrics.heightPixels}"
            } else {
                val screenSize = wm.currentWindowMetrics.bounds
                return "${screenSize.width()}x${screenSize.height()}"
            }
        }

        fun getBatteryStatus(context: Context): String {
            val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            val batPct = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

            // A negative capacity means the property is unavailable, so an empty string is
            // returned instead of a percentage.
            if (batPct < 0) {
                return ""
            }

            val status = if (bm.isCharging) {
                "charging"
            } else {
                "unplugged"
            }
            // For example, capacity 80 while charging gives "charging, 80%".
            return "$status, $batPct%"
        }

        fun getAppName(context: Context): String {
            val applicationInfo = context.applicationInfo
            val stringId = applicationInfo.labelRes
            // A labelRes of 0 means the label has no string resource, so the literal label is
            // used. Otherwise the resource is resolved for the current locale.
            return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(stringId)
        }

        fun getPackageName(context: Context): String = context.packageName
    }
}
