/*
 * Runs on the UI thread after a no answer, hiding the hud and stopping the swipe-to-refresh
 * spinner.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

class InternetErrorNoClickRunnable(private val parent: InternetErrorDialogListener): Runnable {
    override fun run() {

        parent.activity.hud?.dismiss()
        parent.activity.swipeToRefreshLayout.isRefreshing = false
    }

}
