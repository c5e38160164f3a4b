/*
 * Toggles the details map between its normal height and a near full-screen height on each tap of
 * the full-screen icon. The activity's doubleTap flag holds the state: false means normal, so a
 * tap enlarges, and true means enlarged, so a tap restores. All sizing acts on views owned by the
 * activity, and mMap must be set before the first tap.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails

import android.view.View
import android.widget.RelativeLayout
import com.google.android.gms.maps.SupportMapFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.R

internal class MapFullScreenClickListener(private val activity: GeoMapIISingleItemDetailsActivity) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        // Toggles the map between normal and full-screen size.
        println("mapFullScreenIconImageView tapped")
        // Restoring hands the sizing back to the activity's mapViewHeight, then clears the flag so
        // the next tap enlarges again.
        if (activity.doubleTap)
        {
            activity.mapViewHeight()
            activity.doubleTap = false
            // Bottom map padding for the normal size.
            activity.mMap!!.setPadding(0, 0, 0, 100)

        }
        else
        {
            activity.runOnUiThread(object : Runnable
            {
                override fun run()
                {
                    activity.mMap!!.setPadding(0, 0, 0, 200)
                    activity.mapMainRelativeLayout.layoutParams.height = activity.helper.pixelsToDps(activity, activity.screenHeight - 120)
                    activity.mapMainRelativeLayout.layoutParams.height = activity.screenHeight - 120
                    activity.mapMainRelativeLayout.requestLayout()

                    // Create and set RelativeLayout params.
                    val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activity.screenHeight - 120)
                    // Example: with screenHeight 1920 the container becomes full width and 1800
                    // tall, while the map fragment's own view below gets the full 1920.
                    activity.mapMainRelativeLayout.layoutParams = params

                    activity.mapMainRelativeLayout.requestLayout()


                    // Get Map Fragment layout.
                    val frag = activity.supportFragmentManager.findFragmentById(R.id.geo_map_ii_details_map) as SupportMapFragment?
                    val viewParams = frag?.view!!.layoutParams
                    viewParams.height = activity.screenHeight
                    frag.view!!.layoutParams = viewParams

                    // Disable scrollview scrolling.
                    activity.scrollView.setScrollingEnabled(false)
                }
            })
            // Set outside the posted Runnable, so the flag flips at once even if the resize runs
            // later.
            activity.doubleTap = true
        }
    }
}
