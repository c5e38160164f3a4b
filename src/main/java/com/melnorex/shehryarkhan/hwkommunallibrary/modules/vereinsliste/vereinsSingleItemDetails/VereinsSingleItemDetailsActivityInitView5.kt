/*
 * Toggles the details map between expanded and normal size on each tap, using the activity's
 * doubleTap flag as the current state: true collapses through mapViewHeight, false posts the
 * expanding runnable.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails

import android.view.View

internal class VereinsSingleItemDetailsActivityInitView5 (internal val activity: VereinsSingleItemDetailsActivity) :View.OnClickListener{
    override fun onClick(v: View?) {

        println("mapFullScreenIconImageView tapped")
        if (activity.doubleTap) {
            activity.mapViewHeight()
            activity.doubleTap = false
            activity. mMap!!.setPadding(0, 0, 0, 100)
        } else {
            activity.runOnUiThread(VereinsSingleItemDetailsActivityInitView5Runnable(this))
            activity.doubleTap = true
        }

    }
}
