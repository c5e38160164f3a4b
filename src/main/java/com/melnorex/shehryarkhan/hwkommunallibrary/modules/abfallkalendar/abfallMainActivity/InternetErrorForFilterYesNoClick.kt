/*
 * Yes/no handler for the filter-loading error dialog: yes fetches the filter items again, but only
 * while filterState is false.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment

class InternetErrorForFilterYesNoClick(private val activity: AbfallMainActivity) : CustomAlertDialogFragment.OnYesNoClick {
    override fun onYesClicked() {
        println("onYesClicked")
        if (activity.filterState.not()) {
            activity.jsonFetchAbfallTypeFilterItems()
        }
    }

    override fun onNoClicked() {
        println("onNoClicked")
        // No dismisses the progress hud on the UI thread, and the safe call skips it when hud is
        // null.
        activity.runOnUiThread {
            activity.hud?.dismiss()
        }
    }

}
