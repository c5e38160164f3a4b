/*
 * Handles the answer to the marker download error dialog: Yes retries the fetch from
 * config.geoMapIMarkersUrl, and No dismisses the activity's hud.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment

class InternetErrorDialogListener(val activity: GeoMapIMainActivity) : CustomAlertDialogFragment.OnYesNoClick {

    override fun onYesClicked() {
        println("onYesClicked")
        // While filterState is true the retry is skipped, so Yes leaves the hud as it is.
        if(!activity.filterState){
            activity.jsonFetchMarkerItems(activity.config.geoMapIMarkersUrl)
        }
    }

    override fun onNoClicked() {
        println("onNoClicked")
        // runOnUiThread keeps the hud dismissal on the main thread, whatever thread calls this.
        activity.runOnUiThread(DismissHudRunnable(this))
    }

}
