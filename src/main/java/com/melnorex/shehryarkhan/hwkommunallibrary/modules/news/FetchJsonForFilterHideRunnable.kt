/*
 * Dismisses the activity's progress HUD when run; a null hud does nothing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

internal class FetchJsonForFilterHideRunnable(val parent: FetchJsonForFilterRunnable): Runnable {
    override fun run() {
        parent.activity.hud?.dismiss()
    }
}
