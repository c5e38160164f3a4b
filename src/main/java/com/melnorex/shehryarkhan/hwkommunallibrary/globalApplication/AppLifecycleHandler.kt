/*
 * Reduces Android's activity and memory callbacks to two app-wide events for one delegate. Resumes
 * and UI-hidden trims switch a single foreground flag. The delegate is called only when that flag
 * changes. All other callbacks are left empty.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle

/**
 * Tells the delegate when the app's UI is hidden (onTrimMemory with TRIM_MEMORY_UI_HIDDEN) and
 * when an activity resumes after that.
 */
class AppLifecycleHandler(private val lifeCycleDelegate: LifeCycleDelegate) :
    Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Starts false, so the first activity resumed at launch reports onAppForegrounded.
     */
    private var appInForeground = false

    override fun onActivityResumed(activity: Activity) {
        // Moving between activities does not fire again, because the flag is already true.
        if (!appInForeground) {
            appInForeground = true
            lifeCycleDelegate.onAppForegrounded()
        }
    }

    override fun onTrimMemory(level: Int) {
        // Only the UI-hidden level counts. The flag check keeps repeated trims from reporting the
        // background twice.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && appInForeground) {
            appInForeground = false
            lifeCycleDelegate.onAppBackgrounded()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onConfigurationChanged(newConfig: Configuration) {}
    @Deprecated("Deprecated in Java")
    override fun onLowMemory() {}
}
