// Replaces part of the analytics/CDN-balancer SDK: params every request shares, built from the options.
package com.npaw.core.params

import android.os.Build
import com.npaw.core.consumers.persistance.CoreSharedPreferences
import com.npaw.core.options.CoreOptions
import com.npaw.shared.core.params.Param

class CoreParams(private val options: CoreOptions, private val preferences: CoreSharedPreferences) {

    val isEnabled: Boolean
        get() = options.isEnabled

    @Param(key = "username")
    fun getUsername(): String? = options.username

    @Param(key = "userType")
    fun getUserType(): String? = options.userType

    @Param(key = "appName", priority = 5)
    fun getAppName(): String? = options.appName

    @Param(key = "appReleaseVersion", priority = 5)
    fun getAppReleaseVersion(): String? = options.appReleaseVersion

    /** The option when set, else an id kept in the preferences. */
    @Param(key = "deviceUUID")
    fun getDeviceUUID(): String = options.deviceUUID ?: preferences.deviceUUID

    @Param(key = "deviceInfo")
    fun getDeviceInfo(): String =
        org.json.JSONObject(mapOf("brand" to Build.BRAND, "model" to Build.MODEL, "osName" to "Android",
            "osVersion" to Build.VERSION.RELEASE)).toString()

    @Param(key = "libVersion")
    fun getLibVersion(): String = LIB_VERSION

    @Param(key = "pluginVersion")
    fun getPluginVersion(): String = LIB_VERSION

    companion object {
        const val LIB_VERSION = "7.2.38"
    }
}
