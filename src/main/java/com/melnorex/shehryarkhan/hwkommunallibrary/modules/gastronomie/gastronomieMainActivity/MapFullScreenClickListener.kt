/*
 * Toggles the map between its normal layout and full screen on each tap, with activity.doubleTap
 * recording whether full screen is on.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import android.view.View

class MapFullScreenClickListener(val activity: GastronomieMainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        println("mapFullScreenIconImageView tapped")
        when {
            activity.doubleTap -> {
                // Leaving full screen calls mapViewHeight, then pads the map controls 100 px and
                // the scroll view 25 dp from the bottom.
                activity.mapViewHeight()
                activity.doubleTap = false
                activity.mMap!!.setPadding(0,0,0,100)
                activity.scrollView.setPadding(0,0,0,activity.helper.dpsToPixels(activity, 25))
                activity.scrollView.requestLayout()
            }
            else -> {
                activity.runOnUiThread(MapFullScreenRunnable(this))
                activity.doubleTap = true
            }
        }
    }
}
