/*
 * Answers the yes/no dialog shown after a filter error. Yes retries loading the filter items, but
 * only outside filter state. No dismisses the progress HUD on the UI thread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment

class FilterErrorDialogListener(private val activity: FirmenlisteMainActivity) :
    CustomAlertDialogFragment.OnYesNoClick {
    override fun onYesClicked() {
        println("onYesClicked")

        if (!activity.filterState) {
            activity.jsonFetchFirmenFilterItems()
        }
    }

    override fun onNoClicked() {
        println("onNoClicked")

        activity.runOnUiThread(object : Runnable {
            override fun run() {
                activity.hud?.dismiss()
            }
        })
    }
}
