/*
 * Dismisses the activity's hud twice: once directly on the calling thread and once posted to the
 * UI thread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

internal class FilterFetchRunnable(private val activity: VereinsMainActivity) : Runnable {

    override fun run() {
        activity.hud?.dismiss()
        activity.runOnUiThread { activity.hud?.dismiss() }
    }
}
