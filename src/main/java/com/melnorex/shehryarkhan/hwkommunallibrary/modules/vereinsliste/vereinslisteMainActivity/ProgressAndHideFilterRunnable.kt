package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

/**
 * Runnable implementation to show loading hud and hide filterView.
 */
internal class ProgressAndHideFilterRunnable(private val activity: VereinsMainActivity) : Runnable {

    override fun run() {
        // Shows the loading hud first, then hides the filter view.
        activity.progressLoadingView()
        activity.filterModeViewHide()
    }

}
