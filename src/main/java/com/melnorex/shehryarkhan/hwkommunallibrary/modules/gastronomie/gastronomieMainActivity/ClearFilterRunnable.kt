/*
 * Shows the loading view and hides the filter-mode view; ClearFilterClickListener runs it on the
 * UI thread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

class ClearFilterRunnable(private val listener: ClearFilterClickListener): Runnable {
    override fun run() {
        listener.activity.progressLoadingView()
        listener.activity.filterModeViewHide()
    }
}
