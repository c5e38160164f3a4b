/*
 * Toggles the map between its normal size and a full-screen size on each tap, with
 * activity.doubleTap as the state: false means the next tap enlarges, true means it shrinks.
 * Enlarging, posted to the UI thread, disables pull-to-refresh, clears the scroll padding, grows
 * the map container and the fragment view, and turns scrolling off; shrinking calls mapViewHeight
 * and restores the paddings.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import android.view.View
import android.widget.RelativeLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.SupportMapFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.R

class MapFullScreenClickListener(private val activity: NotdiensteMainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        println("mapFullScreenIconImageView tapped")
        if (activity.doubleTap){
            activity.mapViewHeight()

            activity.doubleTap = false
            // The normal map padding has a bottom of 100, against 200 when enlarged, and the
            // scroll view gets back a 25 dp bottom gap converted to pixels.
            activity.mMap!!.setPadding(0, 50, 0, 100)
            activity.scrollView.setPadding(0 , 0 , 0 , activity.helper.dpsToPixels(activity, 25))
            activity.scrollView.requestLayout()
        } else {
            activity.runOnUiThread {

                activity.findViewById<SwipeRefreshLayout>(R.id.notdienste_swipeContainer).isEnabled = false

                activity.scrollView.setPadding(0, 0, 0, 0)
                activity.scrollView.requestLayout()

                activity.mMap!!.setPadding(0, 50, 0, 200)

                activity.mapMainRelativeLayout.layoutParams.height = (activity.helper.pixelsToDps(activity, (activity.screenHeight - 120)))
                activity.mapMainRelativeLayout.layoutParams.height = (activity.screenHeight - 120)
                activity.mapMainRelativeLayout.requestLayout()

                // The container gets fresh params with full width and a height of screenHeight -
                // 120, so 1920 px gives 1800, while the fragment view below takes the full screen
                // height.
                var layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  (activity.screenHeight - 120))
                activity.mapMainRelativeLayout.layoutParams = layoutParams
                activity.mapMainRelativeLayout.requestLayout()


                var mapFragment: SupportMapFragment? = activity.supportFragmentManager.findFragmentById(R.id.notdienste_map) as SupportMapFragment?
                var mapFragmentView = mapFragment?.view
                var mapFragmentLayoutParams = mapFragmentView!!.layoutParams
                mapFragmentLayoutParams.height = activity.screenHeight
                mapFragment!!.view!!.layoutParams = mapFragmentLayoutParams

                activity.scrollView.isScrollingEnabled = false


            }
            // This is set right after the block is posted, so the next tap takes the shrink path.
            activity.doubleTap = true

        }
    }
}
