/*
 * Toggles the map between a near full-screen view and its normal size, with activity.doubleTap as
 * the state flag that each tap flips.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity

import android.view.View

class MapFullScreenClickListener(val activity: MaengelmeldungsMainActivity) : View.OnClickListener {

    override fun onClick(p0: View?) {
        println("mapFullScreenIconImageView tapped")

        // Collapse path: the scroll to the bottom is posted, so it runs after this click handler
        // returns.
        if (activity.doubleTap) {
            activity.mapViewHeight()
            activity.doubleTap = false
            (activity.scrollView).post(ScrollToBottomRunnable(this))
            activity.scrollView.smoothScrollTo(0,activity.scrollView.bottom)

            activity.mMap!!.setPadding(0,0,0,10)




        } else {
            activity.runOnUiThread(MapLayoutRunnable(this))
            activity.doubleTap = true

        }
    }
}
