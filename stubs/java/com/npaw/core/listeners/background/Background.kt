// Replaces part of the analytics/CDN-balancer SDK: tells when the app goes to and comes from background.
package com.npaw.core.listeners.background

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

interface BackgroundDetectionListener {
    fun onEnterBackground()
    fun onEnterForeground()
}

/** Counts started activities: the app is in background when none is started. */
class BackgroundDetectionLifecycleCallback : Application.ActivityLifecycleCallbacks {
    private val listeners = CopyOnWriteArrayList<BackgroundDetectionListener>()
    private var startedActivities = 0

    var currentActivity: Activity? = null
        private set

    fun addBackgroundDetectionListener(listener: BackgroundDetectionListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeBackgroundDetectionListener(listener: BackgroundDetectionListener) {
        listeners.remove(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        if (startedActivities++ == 0) listeners.forEach { it.onEnterForeground() }
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedActivities > 0 && --startedActivities == 0) listeners.forEach { it.onEnterBackground() }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    fun destroy() {
        listeners.clear()
        currentActivity = null
    }
}
