// Replaces part of the analytics/CDN-balancer SDK: app params read from the options or the installed package.
package com.npaw.analytics.app.params

import android.content.Context
import com.npaw.core.options.AnalyticsOptions
import com.npaw.shared.core.params.Param

class AppParams(private val options: AnalyticsOptions, private val context: Context) {

    @Param(key = "appName", priority = 1)
    fun getAppName(): String? = options.appName ?: context.applicationInfo.loadLabel(context.packageManager).toString()

    @Param(key = "appReleaseVersion", priority = 1)
    fun getAppReleaseVersion(): String? = options.appReleaseVersion ?: try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (e: Exception) {
        null
    }
}
