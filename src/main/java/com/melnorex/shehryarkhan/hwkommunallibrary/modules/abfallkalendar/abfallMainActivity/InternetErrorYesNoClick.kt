/*
 * Yes/no handler for the general internet error dialog: yes reloads the list from limitStart with
 * limitAmount items, and no dismisses the progress hud.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment

class InternetErrorYesNoClick(private val activity: AbfallMainActivity) : CustomAlertDialogFragment.OnYesNoClick {
    override fun onYesClicked() {
        println("onYesClicked")
        // While a filter is active, yes starts no request.
        if (activity.filterState.not()) {
            val url: String = activity.config.abfallkalenderUrl(activity.limitStart, activity.limitAmount)
            activity.fetchJson(url)
        }
    }

    override fun onNoClicked() {
        println("onNoClicked")
        // hud may be null, in which case nothing is dismissed.
        activity.runOnUiThread {
            activity.hud?.dismiss()
        }
    }

}
