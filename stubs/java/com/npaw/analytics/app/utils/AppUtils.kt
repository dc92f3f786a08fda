// Replaces part of the analytics/CDN-balancer SDK: writes app-session values into request params.
package com.npaw.analytics.app.utils

import org.json.JSONObject

object AppUtils {
    @JvmStatic
    fun populateDimensionsParams(dimensions: Map<String, String>, params: MutableMap<String, String>) {
        if (dimensions.isNotEmpty()) params["dimensions"] = JSONObject(dimensions).toString()
    }

    @JvmStatic
    fun populateMetricsParams(metrics: Map<String, Double>, params: MutableMap<String, String>) {
        if (metrics.isNotEmpty()) params["values"] = JSONObject(metrics).toString()
    }

    @JvmStatic
    fun populateScreenNameParams(screenName: String?, params: MutableMap<String, String>) {
        screenName?.let { params["page"] = it; params["route"] = it }
    }

    @JvmStatic
    fun populateEventNameParams(eventName: String?, params: MutableMap<String, String>) {
        params["name"] = eventName ?: "Unknown"
    }
}
