/*
 * Handles the answer to the filter download error dialog: Yes retries jsonFetchGeoMapIFilterItems,
 * and No dismisses the hud.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment

class InternetErrorForFilterDialogListener(val activity: GeoMapIMainActivity) : CustomAlertDialogFragment.OnYesNoClick {

    override fun onYesClicked() {
        println("onYesClicked")
        // No retry happens while filterState is true, and the hud then stays up.
        if(!activity.filterState){
            activity.jsonFetchGeoMapIFilterItems()
        }
    }

    override fun onNoClicked() {
        println("onNoClicked")
        // runOnUiThread keeps the hud dismissal on the main thread.
        activity.runOnUiThread(DismissFilterHudRunnable(this))
    }

}
