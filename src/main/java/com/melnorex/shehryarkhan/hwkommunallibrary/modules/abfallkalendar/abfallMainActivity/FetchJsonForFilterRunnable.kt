/*
 * Dismisses the activity's hud, if one is set, first on the calling thread and then again on the
 * UI thread via runOnUiThread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

internal class FetchJsonForFilterRunnable(private val activity: AbfallMainActivity) : Runnable {
    override fun run() {
        if (activity.hud != null) {
            activity.hud!!.dismiss()
        }
        activity.runOnUiThread(Runnable {
            if (activity.hud != null) {
                activity.hud!!.dismiss()
            }
        })
    }
}
