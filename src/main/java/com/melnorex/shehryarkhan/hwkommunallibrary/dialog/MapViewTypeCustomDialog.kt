/*
 * Shows a small, undimmed popup near the top-end corner of the screen that lets the user pick a
 * standard, satellite or grounds map type. newInstance packs every label, the initially chosen
 * type and the window offsets into the arguments, and onCreateView reads them all back. Each row
 * click first reports the choice to the host activity through the listener interface and then
 * redraws the highlight locally. For every type, a small marker view is shown or hidden and the
 * label is recoloured with a hex colour string taken from MainConfig.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

class MapViewTypeCustomDialog : BaseDialogFragment<MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener>() {


    interface OnMapViewTypeDialogFragmentClickListener {
        fun onStandardClicked(dialog: MapViewTypeCustomDialog)
        fun onSatelliteClicked(dialog: MapViewTypeCustomDialog)
        fun onGroundsClicked(dialog: MapViewTypeCustomDialog)
    }

    private lateinit var mainConstraintLayout : ConstraintLayout

    private lateinit var standardLinearLayout : LinearLayout
    private lateinit var satelliteLinearLayout : LinearLayout
    private lateinit var groundsLinearLayout : LinearLayout

    private lateinit var standardView : View
    private lateinit var satelliteView : View
    private lateinit var groundsView : View

    private lateinit var titleTextView : TextView
    private lateinit var standardTextView : TextView
    private lateinit var satelliteTextView : TextView
    private lateinit var groundsTextView : TextView


    private val mainConfig = MainConfig()

    private var root : View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root?.setBackgroundColor(Color.parseColor(mainConfig.customDialogBackgroundColor))
        // The layout must be inflated before any lookup below, because every view field is read
        // from this root.
        this.root = inflater.inflate(R.layout.map_type_custom_dialog, container, false)

        // With gravity TOP or END, x counts inward from the right edge (left in right-to-left
        // layouts) and y counts down from the top, so x = 16, y = 80 puts the popup 16 px from the
        // end edge and 80 px below the top.
        val wlp = dialog!!.window!!.attributes
        wlp.gravity = Gravity.TOP or Gravity.END
        wlp.x = arguments!!.getInt("windowPositionX")
        wlp.y = arguments!!.getInt("windowPositionY")

        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A dim amount of 0 leaves the screen behind the popup fully visible instead of darkened.
        dialog!!.window!!.setDimAmount(0F)



        mainConstraintLayout = root!!.findViewById(R.id.map_view_type_custom_dialog_constraintView)
        standardLinearLayout = root!!.findViewById(R.id.map_view_type_custom_dialog_standard_linearLayout)
        satelliteLinearLayout = root!!.findViewById(R.id.map_view_type_custom_dialog_satellite_linearLayout)
        groundsLinearLayout = root!!.findViewById(R.id.map_view_type_custom_dialog_grounds_linearLayout)

        standardView = root!!.findViewById(R.id.map_view_type_custom_dialog_standard_view)
        satelliteView = root!!.findViewById(R.id.map_view_type_custom_dialog_satellite_view)
        groundsView = root!!.findViewById(R.id.map_view_type_custom_dialog_grounds_view)
        standardView.visibility = View.VISIBLE


        titleTextView = root!!.findViewById(R.id.map_view_type_custom_dialog_title_textView)
        standardTextView = root!!.findViewById(R.id.map_view_type_custom_dialog_standard_textView)
        satelliteTextView = root!!.findViewById(R.id.map_view_type_custom_dialog_satellite_textView)
        groundsTextView = root!!.findViewById(R.id.map_view_type_custom_dialog_grounds_textView)





        titleTextView.text = arguments!!.getString("title")
        standardTextView.text = arguments!!.getString("standardTitle")
        satelliteTextView.text = arguments!!.getString("satelliteTitle")
        groundsTextView.text = arguments!!.getString("groundsTitle")

        // Matching is exact and case-sensitive, so only "STANDARD", "SATELLITE" and "GROUNDS" pick
        // their own row.
        val typeSelected = arguments!!.getString("selectedType")

        when(typeSelected) {
            "STANDARD" -> standardSelected()
            "SATELLITE" -> satelliteSelected()
            "GROUNDS" -> groundsSelected()
            else -> {
                // Any other value, including null or a lower-case "satellite", falls back to
                // highlighting the standard row.
                standardSelected()
            }
        }



        // Each click handler casts activityInstance to the listener interface, so a host that does
        // not implement it throws ClassCastException before the highlight changes.
        standardLinearLayout.setOnClickListener{
            System.out.println("standardLinearLa    youtstandardLinearLayout" + arguments!!.getString("title") + arguments!!.getString("standardTitle"))
            val activity = activityInstance
            (activity as OnMapViewTypeDialogFragmentClickListener).onStandardClicked(this)
            standardSelected()

        }

        satelliteLinearLayout.setOnClickListener{
            System.out.println("satelliteLinearLayout    youtstandardLinearLayout" + arguments!!.getString("title") + arguments!!.getString("standardTitle"))
            val activity = activityInstance
            (activity as OnMapViewTypeDialogFragmentClickListener).onSatelliteClicked(this)
            satelliteSelected()

        }

        groundsLinearLayout.setOnClickListener(){
            System.out.println("groundsLinearLayout    youtstandardLinearLayout" + arguments!!.getString("title") + arguments!!.getString("standardTitle"))
            val activity = activityInstance
            (activity as OnMapViewTypeDialogFragmentClickListener).onGroundsClicked(this)
            groundsSelected()

        }



        return root
    }

    /**
     * The three selection helpers each show exactly one marker and give exactly one label the
     * selected colour. Because of this, calling any of them fully replaces the previous highlight,
     * whatever it was.
     */
    private fun standardSelected(){
        standardView.visibility = View.VISIBLE
        satelliteView.visibility = View.GONE
        groundsView.visibility = View.GONE

        // Color.parseColor throws IllegalArgumentException if the MainConfig string is not a valid
        // colour such as "#RRGGBB".
        standardTextView.setTextColor(Color.parseColor(mainConfig.colorSelectedTypeTitleText))
        satelliteTextView.setTextColor(Color.parseColor(mainConfig.colorUnSelectedTypeTitleText))
        groundsTextView.setTextColor(Color.parseColor(mainConfig.colorUnSelectedTypeTitleText))
    }

    private fun satelliteSelected(){
        standardView.visibility = View.GONE
        satelliteView.visibility = View.VISIBLE
        groundsView.visibility = View.GONE

        standardTextView.setTextColor(Color.parseColor(mainConfig.colorUnSelectedTypeTitleText))
        satelliteTextView.setTextColor(Color.parseColor(mainConfig.colorSelectedTypeTitleText))
        groundsTextView.setTextColor(Color.parseColor(mainConfig.colorUnSelectedTypeTitleText))
    }

    private fun groundsSelected(){
        standardView.visibility = View.GONE
        satelliteView.visibility = View.GONE
        groundsView.visibility = View.VISIBLE

        standardTextView.setTextColor(Color.parseColor(mainConfig.colorUnSelectedTypeTitleText))
        satelliteTextView.setTextColor(Color.parseColor(mainConfig.colorUnSelectedTypeTitleText))
        groundsTextView.setTextColor(Color.parseColor(mainConfig.colorSelectedTypeTitleText))
    }

    companion object {

        /**
         * selectedType is expected to be one of the exact strings matched in onCreateView. The two
         * offsets are measured from the top-end corner of the screen.
         */
        fun newInstance(
                title: String,
                standardTitle: String,
                satelliteTitle: String,
                groundsTitle: String,
                selectedType: String,
                windowPositionX: Int,
                windowPositionY: Int
        ): MapViewTypeCustomDialog {
            val fragment = MapViewTypeCustomDialog()
            val args = Bundle()
            args.putString("title", title)
            args.putString("standardTitle", standardTitle)
            args.putString("satelliteTitle", satelliteTitle)
            args.putString("groundsTitle", groundsTitle)
            args.putString("selectedType", selectedType)
            args.putInt("windowPositionX", windowPositionX)
            args.putInt("windowPositionY", windowPositionY)
            // The string and int keys here must match those read in onCreateView. A missing int
            // reads back as 0, and a missing string reads back as null.
            fragment.arguments = args
            return fragment
        }
    }

}
