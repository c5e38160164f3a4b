/*
 * Shows the loading view, then hides the filter-mode view.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

internal class InitViewClearRunnable(val parent: InitViewClickListener): Runnable {

    override fun run() {
        parent.activity.progressLoadingView()
        parent.activity.filterModeViewHide()
    }
}
