/*
 * Toggles the company map between normal and full-screen size, using the activity's doubleTap flag
 * as the state. When the flag is set, mapViewHeight restores the layout and small bottom paddings
 * are applied. Otherwise the map container and the map fragment are stretched to nearly the screen
 * height, swipe refresh and scrolling are switched off, and the flag is set.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.SupportMapFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.R

class MapFullScreenClickListener(private val activity: FirmenlisteMainActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        System.out.println("mapFullScreenIconImageView tapped")

        // doubleTap true means the map is currently full screen, since the else branch sets it
        // after expanding.
        if (activity.doubleTap) {

            activity.mapViewHeight()
            activity.doubleTap = false

            // mMap must already be set; the !! throws if the map is not ready.
            val config = activity.mMap!!
            config.setPadding(0, 0, 0, 100)
            activity.scrollView.setPadding(0, 0, 0, activity.helper.dpsToPixels(activity, 25))
            activity.scrollView.requestLayout()


        } else {

            activity.runOnUiThread {
                val mSwipeRefreshLayout = activity.findViewById<View>(R.id.firmen_swipeContainer) as SwipeRefreshLayout
                mSwipeRefreshLayout.isEnabled = false

                activity.scrollView.setPadding(0, 0, 0, 0)
                activity.scrollView.requestLayout()

                val config = activity.mMap!!
                config.setPadding(0, 0, 0, 300)

                activity.mapMainRelativeLayout.layoutParams.height = activity.helper.pixelsToDps(activity, activity.screenHeight - 120)
                activity.mapMainRelativeLayout.layoutParams.height = activity.screenHeight - 120
                activity.mapMainRelativeLayout.requestLayout()


                // The container gets fresh params of full width and a height of screenHeight minus
                // 120, e.g. 2000 gives 1880.
                val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.screenHeight - 120)
                activity.mapMainRelativeLayout.layoutParams = params
                activity.mapMainRelativeLayout.requestLayout()


                val mapFragment = (activity.supportFragmentManager
                        .findFragmentById(R.id.firmen_map) as SupportMapFragment?)!!.view

                var params_mapFragment = mapFragment!!.layoutParams
                params_mapFragment.height = activity.screenHeight
                (activity.supportFragmentManager
                        .findFragmentById(R.id.firmen_map) as SupportMapFragment?)!!.view!!.layoutParams = params_mapFragment

                activity.scrollView.setScrollingEnabled(false)
            }

            // onClick runs on the UI thread, so the block above has already run when the flag
            // flips.
            activity.doubleTap = true
        }
    }

}
