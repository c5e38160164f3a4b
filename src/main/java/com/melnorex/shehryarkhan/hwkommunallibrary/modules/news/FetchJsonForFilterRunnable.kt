/*
 * Dismisses the HUD directly, then again through FetchJsonForFilterHideRunnable via runOnUiThread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

internal class FetchJsonForFilterRunnable(val activity: NewsMainActivity): Runnable {

    override fun run() {
        activity.hud?.dismiss()
        activity.runOnUiThread(FetchJsonForFilterHideRunnable(this))
    }
}
