/*
 * Runs on the UI thread after a no answer and dismisses the activity's hud if there is one.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

class FilterInternetErrorNoClickRunnable(private val parent: FilterInternetErrorDialogListener): Runnable {
    override fun run() {

        parent.activity.hud?.dismiss()
    }

}
