package com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication

/**
 * Told when the whole app goes to the background and when it comes back.
 */
interface LifeCycleDelegate {
    /**
     * AppLifecycleHandler alternates the two calls, starting with onAppForegrounded.
     */
    fun onAppBackgrounded()
    fun onAppForegrounded()
}
