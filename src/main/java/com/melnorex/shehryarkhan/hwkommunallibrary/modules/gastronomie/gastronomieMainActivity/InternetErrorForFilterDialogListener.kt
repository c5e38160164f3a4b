/*
 * Handles a yes/no dialog for the filter items: yes calls jsonFetchGastronomieFilterItems again
 * only while filterState is false, and no dismisses the HUD without stopping the refresh spinner.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment

class InternetErrorForFilterDialogListener(private val activity: GastronomieMainActivity) : CustomAlertDialogFragment.OnYesNoClick {

    override fun onYesClicked() {
        println("onYesClicked")
        if (!activity.filterState) {
            activity.jsonFetchGastronomieFilterItems()
        }

    }

    override fun onNoClicked() {
        println("onNoClicked")
        activity.runOnUiThread {
            if (activity.hud != null) {
                activity.hud!!.dismiss()
            }
        }


    }
}
