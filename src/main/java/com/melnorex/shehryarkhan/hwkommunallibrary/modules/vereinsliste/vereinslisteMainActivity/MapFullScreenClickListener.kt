/*
 * Toggles the map between an enlarged and a normal layout on each tap, using activity.doubleTap as
 * the state. When the flag is false, it disables pull-to-refresh and scrolling, removes the scroll
 * view padding and grows the map container and map fragment toward screen height. When the flag is
 * true, it calls mapViewHeight() and sets bottom paddings of 100 on the map and 25 dp on the
 * scroll view.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.view.View
import android.widget.RelativeLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.SupportMapFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.R

internal class MapFullScreenClickListener(private val activity: VereinsMainActivity) : View.OnClickListener {

    override fun onClick(v: View?) {

        println("mapFullScreenIconImageView tapped")
        if (activity.doubleTap) {
            activity.mapViewHeight()
            activity.doubleTap = false
            activity.mMap!!.setPadding(0, 0, 0, 100)
            accessScrollView(activity).setPadding(0, 0, 0, activity.helper.dpsToPixels(activity, 25))
            accessScrollView(activity).requestLayout()
        } else {
            activity.runOnUiThread {
                val swipeRefresh = activity.findViewById<SwipeRefreshLayout>(R.id.vereins_swipeContainer)
                swipeRefresh.isEnabled = false
                accessScrollView(activity).setPadding(0, 0, 0, 0)
                accessScrollView(activity).requestLayout()

                activity.mMap!!.setPadding(0, 0, 0, 300)

                accessMapMainRelativeLayout(activity).layoutParams.height = activity.helper.pixelsToDps(activity, activity.screenHeight - 120)
                accessMapMainRelativeLayout(activity).layoutParams.height = activity.screenHeight - 120
                accessMapMainRelativeLayout(activity).requestLayout()

                // The container's final height is screenHeight minus 120 px. On a 1920 px screen
                // that gives 1800, while the map fragment view below gets the full 1920.
                val param = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activity.screenHeight - 120)
                accessMapMainRelativeLayout(activity).layoutParams = param
                accessMapMainRelativeLayout(activity).requestLayout()

                val fragment = activity.supportFragmentManager.findFragmentById(R.id.vereins_map) as SupportMapFragment?
                val parentLayout = fragment?.view!!.layoutParams
                parentLayout.height = activity.screenHeight
                fragment.view!!.layoutParams = parentLayout

                accessScrollView(activity).setScrollingEnabled(false)
            }
            // Set after the block is posted. A click handler runs on the UI thread, where
            // runOnUiThread executes the block at once, so the flag changes after the layout work.
            activity.doubleTap = true
        }
    }
}
