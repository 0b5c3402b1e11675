/*
 * Gathers app and device facts into one object that openFeedback embeds in the feedback payload.
 * The SerializedName annotations fix the JSON keys, so renaming a property leaves the output
 * unchanged. The fields are private, so the object is only read through Gson serialization.
 */
package com.alvoto.usersnap_sdk.model

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.alvoto.usersnap_sdk.util.DeviceInfo

data class MetaDataModel(

    @SerializedName("appIdentifier")
    private val appIdentifier: String?,
    @SerializedName("appName")
    private val appName: String?,
    @SerializedName("appVersion")
    private val appVersion: String?,
    @SerializedName("appBuildVersion")
    private val appBuildVersion: String?,
    @SerializedName("deviceOS")
    private val deviceOS: String?,
    @SerializedName("deviceModel")
    private val deviceModel: String?,
    @SerializedName("deviceName")
    private val deviceName: String?,
    @SerializedName("deviceLanguage")
    private val deviceLanguage: String?,
    @SerializedName("deviceResolution")
    private val deviceResolution: String?,
    @SerializedName("deviceBattery")
    private val deviceBattery: String?,
    @SerializedName("usersnapSDKVersion")
    private val usersnapSDKVersion: String?

) {

    companion object {
        /**
         * Each value is read at call time from DeviceInfo, so every launch captures the current
         * battery status and screen size. Values that depend on the app or the display use the
         * given context.
         */
        fun create(context: Context): MetaDataModel {
            val info = DeviceInfo
            return MetaDataModel(
                appIdentifier = info.getPackageName(context),
                appName = info.getAppName(context),
                appVersion = info.getVersionName(context),
                appBuildVersion = info.getVersionCode(context),
                deviceOS = info.getOsVersion(),
                deviceModel = info.getModel(),
                deviceName = info.getBrand(),
                deviceLanguage = info.getLanguage(),
                deviceResolution = info.getScreenSize(context),
                deviceBattery = info.getBatteryStatus(context),
                usersnapSDKVersion = info.getSdkVersion()
            )
        }
    }

}
