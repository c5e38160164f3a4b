/*
 * Shows one day's weather in detail: either the current day from an AktuellEntity or a forecast
 * day from a VorhersageEntity, both passed as intent extras. onCreate reads the
 * "WEATHER_ITEM_FIRST" extra into today, loads the matching entity and builds the toolbar title
 * strings. Then initView binds every view and fills it through a fixed chain of small methods.
 * Each of those methods branches on today again, so only the entity that onCreate actually loaded
 * is read. Rows that do not apply, such as sunrise and sunset on forecast days or absent rain and
 * snow, are shrunk through their layout params rather than removed.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherDetailsActivity

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.github.florent37.shapeofview.shapes.ArcView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.AktuellEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.VorhersageEntity

/**
 * The caller must put WEATHER_ITEM_TODAY or WEATHER_ITEM in the intent, matching the value given
 * for WEATHER_ITEM_FIRST, or the later casts fail.
 */
class WeatherDetailsActivity : AppCompatActivity() {

    /**
     * Row containers are looked up once in viewsInitialization, and every other method assumes
     * that has run, since reading a lateinit view earlier throws.
     */
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private lateinit var topImageView: ImageView
    private lateinit var iconTextView: TextView
    private lateinit var tempDetailsTextView: TextView
    private lateinit var detailsTextView: TextView
    private lateinit var topImageMainRelativeLayout: RelativeLayout
    private lateinit var cellsMainRelativeLayout: RelativeLayout
    private lateinit var sunriseLinearLayout: LinearLayout
    private lateinit var sunsetLinearLayout: LinearLayout
    private lateinit var lowTempLinearLayout: LinearLayout
    private lateinit var highTempLinearLayout: LinearLayout
    private lateinit var humidityLinearLayout: LinearLayout
    private lateinit var pressureLinearLayout: LinearLayout
    private lateinit var rainLinearLayout: LinearLayout
    private lateinit var snowLinearLayout: LinearLayout
    private lateinit var cloudLinearLayout: LinearLayout
    private lateinit var windLinearLayout: LinearLayout
    private lateinit var windDirectionLinearLayout: LinearLayout

    /**
     * These value cells are written by the per-row methods, and hidden rows still receive their
     * text.
     */
    private lateinit var sunriseTextView: TextView
    private lateinit var sunsetTextView: TextView
    private lateinit var lowTempTextView: TextView
    private lateinit var highTempTextView: TextView
    private lateinit var humidityTextView: TextView
    private lateinit var pressureTextView: TextView
    private lateinit var rainTextView: TextView
    private lateinit var snowTextView: TextView
    private lateinit var cloudTextView: TextView
    private lateinit var windTextView: TextView
    private lateinit var windDirectionTextView: TextView

    /**
     * These borders exist only for rows that can be hidden, and they are shrunk together with
     * their row.
     */
    private lateinit var sunriseBorderTextView: TextView
    private lateinit var sunsetBorderTextView: TextView
    private lateinit var rainBorderTextView: TextView
    private lateinit var snowBorderTextView: TextView

    private lateinit var curveView: ArcView

    /**
     * mainConfig supplies zeroFloat, the height given to hidden rows, and helper provides the date
     * and time strings and the pixel heights passed to layout params.
     */
    private val mainConfig = MainConfig()
    private val config: AppConfig = AppConfig()
    private val helper = HelperDate()

    /**
     * Only one of weatherItem and weatherTodayObject is ever assigned, chosen by today, and
     * reading the other throws UninitializedPropertyAccessException.
     */
    private lateinit var weatherItem: VorhersageEntity
    private var today = ""
    private lateinit var weatherTodayObject: AktuellEntity

    /**
     * screenSize fills these in pixels and they stay 0 until it runs, so topImageView must come
     * after it.
     */
    private var screenHeight = 0
    private var screenWidth = 0
    /**
     * onCreate sets the toolbar title parts before initView, so toolBarView can read them.
     */
    private var dayInAlphabet = ""
    private var dateInString = ""
    /**
     * Rain and snow arrive as strings, so a missing value is matched by text; "0.0" does not equal
     * "0" and counts as present.
     */
    private var zeroValue = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.weather_details_activity)

        // The cast needs the extra to be present, because a missing key yields null and casting
        // null to a non-null String throws, which ends onCreate.
        today = intent.extras?.get("WEATHER_ITEM_FIRST") as String

        // The portrait_only resource boolean decides whether the screen is locked to portrait;
        // otherwise the system chooses the orientation.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + javaClass.name)
        }


        // "WEATHER_ITEM_FIRST" marks the current day; any other value shows a forecast day
        if (today == "WEATHER_ITEM_FIRST") {
            // Only the today path loads an AktuellEntity, which is where sunrise and sunset come
            // from.
            weatherTodayObject = intent.getExtras()?.get("WEATHER_ITEM_TODAY") as AktuellEntity
            dayInAlphabet = "Heute"
            // Today's date comes from HelperDate's default timestamp, not from the entity, and the
            // !! throws if the helper returns null.
            dateInString = helper.getDateTime(helper.todayDateDefaultTimestamp())!!
            System.out.println("zzzzz " + weatherTodayObject.sonnenaufgang)
        } else {
            weatherItem = intent.getExtras()?.get("WEATHER_ITEM") as VorhersageEntity
            // For a forecast day, both the weekday name and the date are derived from the entity's
            // datum field.
            dayInAlphabet = helper.getOnlyDaySpell(weatherItem.datum)!!
            dateInString = helper.getDateTime(weatherItem.datum)!!
            System.out.println("zzzzzee " + weatherItem.wind.name)
        }

        // This runs only after the entity and title fields are set, because every fill method
        // reads them.
        initView()

    }

    /**
     * The order matters: views are bound first, the toolbar needs dayInAlphabet, and screenSize
     * must set screenHeight before topImageView uses it.
     */
    private fun initView() {
        viewsInitialization()
        toolBarView()
        screenSize()
        topImageView()
        topDetailsView()
        sunriseView()
        sunsetView()
        lowTempView()
        highTempView()
        humidityView()
        atmosphericPressure()
        rainOrSnow()
        cloudView()
        windView()
        windDirectionView()
    }

    private fun viewsInitialization() {
        mainTopCoordinatorLayout = findViewById(R.id.weather_details_coordinator_layout)

        topImageView = findViewById(R.id.weather_details_top_imageView)
        iconTextView = findViewById(R.id.weather_details_icon_textView)
        tempDetailsTextView = findViewById(R.id.weather_details_top_temp_textView)
        detailsTextView = findViewById(R.id.weather_details_top_details_textView)
        topImageMainRelativeLayout = findViewById(R.id.weather_details_top_image_relativeLayout)
        cellsMainRelativeLayout = findViewById(R.id.weather_details_cells_top_relativeLayout)
        sunriseLinearLayout = findViewById(R.id.weather_details_sunrise_linearLayout)
        sunsetLinearLayout = findViewById(R.id.weather_details_sunset_linearLayout)
        lowTempLinearLayout = findViewById(R.id.weather_details_low_temp_linearLayout)
        highTempLinearLayout = findViewById(R.id.weather_details_high_temp_linearLayout)
        humidityLinearLayout = findViewById(R.id.weather_details_humidity_linearLayout)
        pressureLinearLayout = findViewById(R.id.weather_details_pressure_linearLayout)
        rainLinearLayout = findViewById(R.id.weather_details_rain_linearLayout)
        snowLinearLayout = findViewById(R.id.weather_details_snow_linearLayout)
        cloudLinearLayout = findViewById(R.id.weather_details_cloud_linearLayout)
        windLinearLayout = findViewById(R.id.weather_details_wind_linearLayout)
        windDirectionLinearLayout = findViewById(R.id.weather_details_wind_stock_linearLayout)

        sunriseTextView = findViewById(R.id.weather_details_sunrise_value_textView)
        sunsetTextView = findViewById(R.id.weather_details_sunset_value_textView)
        lowTempTextView = findViewById(R.id.weather_details_low_temp_value_textView)
        highTempTextView = findViewById(R.id.weather_details_high_temp_value_textView)
        humidityTextView = findViewById(R.id.weather_details_humidity_value_textView)
        pressureTextView = findViewById(R.id.weather_details_pressure_value_textView)
        rainTextView = findViewById(R.id.weather_details_rain_value_textView)
        snowTextView = findViewById(R.id.weather_details_snow_value_textView)
        cloudTextView = findViewById(R.id.weather_details_cloud_value_textView)
        windTextView = findViewById(R.id.weather_details_wind_value_textView)
        windDirectionTextView = findViewById(R.id.weather_details_wind_stock_value_textView)

        sunriseBorderTextView = findViewById(R.id.weather_details_sunrise_border_textView)
        sunsetBorderTextView = findViewById(R.id.weather_details_sunset_border_textView)
        rainBorderTextView = findViewById(R.id.weather_details_rain_border_textView)
        snowBorderTextView = findViewById(R.id.weather_details_snow_border_textView)

        curveView = findViewById(R.id.weather_details_top_curveView)

        // The string resource is parsed as a boolean, so only "true" (any case) gives the curve a
        // height of helper.dpsToPixels(this, 40); any other text sets it to 0.
        if (java.lang.Boolean.parseBoolean(getString(R.string.curve_view_details_top))) {
            curveView.layoutParams.height = helper.dpsToPixels(
                this, 40
            )
        } else {
            curveView.layoutParams.height = 0
        }
    }

    /**
     * Installs the toolbar as the action bar with an up arrow that calls onBackPressed, titles it
     * "weekday, date" in black and tints the navigation icon with colorDefaultTint.
     */
    private fun toolBarView() {
        val toolbar = findViewById<Toolbar>(R.id.weather_details_toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }

        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            setSupportActionBar(toolbar)
            ab!!.setDisplayHomeAsUpEnabled(true)
            ab!!.setDisplayShowHomeEnabled(true)

            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)

            // For today the title reads "Heute, " followed by the formatted date; for a forecast
            // day the weekday comes from getOnlyDaySpell.
            ab!!.setTitle(dayInAlphabet + ", " + dateInString)

            // Resizing the title assumes the toolbar's first child is a TextView, and another view
            // type there makes the cast throw.
            val v = toolbar.getChildAt(0)
            (v as TextView).textSize = 18f

        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // SRC_ATOP recolours the icon's visible pixels with the tint while keeping its shape.
        toolbar.navigationIcon?.setColorFilter(
            toolbar.resources.getColor(R.color.colorDefaultTint),
            PorterDuff.Mode.SRC_ATOP
        )
    }

    private fun topImageView() {

        // The image area takes half the screen height, so a 1920 px tall screen gives 960 px, and
        // requestLayout applies the new height.
        topImageMainRelativeLayout.layoutParams.height = screenHeight / 2
        topImageMainRelativeLayout.requestLayout()

        if (today == "WEATHER_ITEM_FIRST") {
            imageNameByIcon(weatherTodayObject.wetter.icon)
        } else {
            imageNameByIcon(weatherItem.wetter.icon)
        }
    }

    private fun screenSize() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

         screenHeight = displayMetrics.heightPixels
         screenWidth = displayMetrics.widthPixels

        System.out.println("screenHeight  " + screenHeight)
        System.out.println("screenWidth  " + screenWidth)
    }

    /**
     * Fills the header with the icon letter as text, a temperature string and the weather
     * description.
     */
    private fun topDetailsView() {
        if (today == "WEATHER_ITEM_FIRST") {
            iconTextView.text = weatherTodayObject.wetter.icon
            // Today shows the single current temperature, while a forecast day shows its range:
            // tiefstwert 3 and hoechstwert 9 give "3 - 9°C".
            tempDetailsTextView.text = weatherTodayObject.temperatur.aktuell.toString() + "°C"
            detailsTextView.text = weatherTodayObject.wetter.text
        } else {
            iconTextView.text = weatherItem.wetter.icon
            tempDetailsTextView.text = weatherItem.temperatur.tiefstwert.toString() + " - " + weatherItem.temperatur.hoechstwert + "°C"
            detailsTextView.text = weatherItem.wetter.text
        }
    }

    private fun sunriseView() {
        // Sunrise is only known for today; forecast days set the row and its border to the
        // mainConfig.zeroFloat height instead.
        if (today == "WEATHER_ITEM_FIRST") {
            sunriseLinearLayout.layoutParams.height = helper.dpsToPixels(
                this, 44
            )
            sunriseLinearLayout.requestLayout()
            // The time text is built by helper.getTimeOnly from the entity's timestamp and
            // suffixed with " Uhr".
            sunriseTextView.text = helper.getTimeOnly(weatherTodayObject.sonnenaufgang) + " Uhr"
        } else {
            sunriseLinearLayout.layoutParams.height = mainConfig.zeroFloat
            sunriseBorderTextView.layoutParams.height = mainConfig.zeroFloat
            sunriseLinearLayout.requestLayout()
        }
    }

    /**
     * Mirrors sunriseView, using the sonnenuntergang timestamp and its own row and border.
     */
    private fun sunsetView() {
        if (today == "WEATHER_ITEM_FIRST") {
            sunsetLinearLayout.layoutParams.height = helper.dpsToPixels(
                this, 44
            )
            sunsetLinearLayout.requestLayout()
            sunsetTextView.text = helper.getTimeOnly(weatherTodayObject.sonnenuntergang) + " Uhr"
        } else {
            sunsetLinearLayout.layoutParams.height = mainConfig.zeroFloat
            sunsetBorderTextView.layoutParams.height = mainConfig.zeroFloat
            sunsetLinearLayout.requestLayout()
        }
    }

    /**
     * Both entity types expose temperatur.tiefstwert, so only the source object differs between
     * the branches.
     */
    private fun lowTempView() {
        if (today == "WEATHER_ITEM_FIRST") {
            lowTempTextView.text = weatherTodayObject.temperatur.tiefstwert.toString() + "°C"
        } else {
            lowTempTextView.text = weatherItem.temperatur.tiefstwert.toString() + "°C"
        }
    }

    /**
     * Same pattern as lowTempView, reading hoechstwert instead.
     */
    private fun highTempView() {
        if (today == "WEATHER_ITEM_FIRST") {
            highTempTextView.text = weatherTodayObject.temperatur.hoechstwert.toString() + "°C"
        } else {
            highTempTextView.text = weatherItem.temperatur.hoechstwert.toString() + "°C"
        }
    }

    /**
     * The raw humidity value is shown with a percent sign appended.
     */
    private fun humidityView() {
        if (today == "WEATHER_ITEM_FIRST") {
            humidityTextView.text = weatherTodayObject.luftfeuchtigkeit.toString() + "%"
        } else {
            humidityTextView.text = weatherItem.luftfeuchtigkeit.toString() + "%"
        }
    }

    /**
     * The pressure value is shown as given, with " hPa" appended and no conversion.
     */
    private fun atmosphericPressure() {
        if (today == "WEATHER_ITEM_FIRST") {
            pressureTextView.text = weatherTodayObject.luftdruck.toString() + " hPa"
        } else {
            pressureTextView.text = weatherItem.luftdruck.toString() + " hPa"
        }
    }

    /**
     * Today's rain and snow are nested under niederschlag, while a forecast entity holds regen and
     * schnee directly.
     */
    private fun rainOrSnow() {
        var rainValue = ""
        var snowValue = ""
        if (today == "WEATHER_ITEM_FIRST") {
            rainValue = weatherTodayObject.niederschlag.regen
            snowValue = weatherTodayObject.niederschlag.schnee
        } else {
            rainValue = weatherItem.regen
            snowValue = weatherItem.schnee
        }

        // Rows are hidden by comparison with zeroValue: when both are "0" both rows go, when one
        // is "0" only that row goes. For example, rain "0" and snow "1.2" shrink the rain row and
        // leave snow showing "1.2 mm".
        if (rainValue == zeroValue && snowValue == zeroValue) {
            rainLinearLayout.layoutParams.height = mainConfig.zeroFloat
            rainBorderTextView.layoutParams.height = mainConfig.zeroFloat
            rainLinearLayout.requestLayout()

            snowLinearLayout.layoutParams.height = mainConfig.zeroFloat
            snowBorderTextView.layoutParams.height = mainConfig.zeroFloat
            snowLinearLayout.requestLayout()

        } else if (rainValue == zeroValue && snowValue != zeroValue) {
            rainLinearLayout.layoutParams.height = mainConfig.zeroFloat
            rainBorderTextView.layoutParams.height = mainConfig.zeroFloat
            rainLinearLayout.requestLayout()

        } else if (rainValue != zeroValue && snowValue == zeroValue) {
            snowLinearLayout.layoutParams.height = mainConfig.zeroFloat
            snowBorderTextView.layoutParams.height = mainConfig.zeroFloat
            snowLinearLayout.requestLayout()

        } else if (rainValue == "N/A" && snowValue == "N/A") {
            rainLinearLayout.layoutParams.height = mainConfig.zeroFloat
            rainBorderTextView.layoutParams.height = mainConfig.zeroFloat
            rainLinearLayout.requestLayout()

            snowLinearLayout.layoutParams.height = mainConfig.zeroFloat
            snowBorderTextView.layoutParams.height = mainConfig.zeroFloat
            snowLinearLayout.requestLayout()

        }

        // Text is set even for hidden rows, so a shrunk row still holds, for example, "0 mm".
        rainTextView.text = rainValue + " mm"
        snowTextView.text = snowValue + " mm"
    }

    /**
     * Only the text description from bewoelkung is shown for cloud cover.
     */
    private fun cloudView() {
        if (today == "WEATHER_ITEM_FIRST") {
            cloudTextView.text = weatherTodayObject.bewoelkung.text
        } else {
            cloudTextView.text = weatherItem.bewoelkung.text
        }
    }

    /**
     * Joins the wind's name and speed, so kmh 12 yields the name followed by " - 12 km/h".
     */
    private fun windView() {
        if (today == "WEATHER_ITEM_FIRST") {
            windTextView.text = weatherTodayObject.wind.name + " - " + weatherTodayObject.wind.kmh + " km/h"
        } else {
            windTextView.text = weatherItem.wind.name + " - " + weatherItem.wind.kmh + " km/h"
        }
    }

    /**
     * The direction is shown as the supplied richtungText and is not computed here.
     */
    private fun windDirectionView() {
        if (today == "WEATHER_ITEM_FIRST") {
            windDirectionTextView.text = weatherTodayObject.wind.richtungText
        } else {
            windDirectionTextView.text = weatherItem.wind.richtungText
        }
    }

    /**
     * Maps the weather icon letter to a drawable. Several letters share one image (B and C, H and
     * I, S and T, O and Z), and an unlisted letter leaves whatever image the layout already set.
     */
    private fun imageNameByIcon(iconValue: String) {
        when (iconValue) {
            "B" -> topImageView.setImageResource(R.drawable.b_c_klar_)

            "C" -> topImageView.setImageResource(R.drawable.b_c_klar_)

            "F" -> topImageView.setImageResource(R.drawable.f_windig)

            "G" -> topImageView.setImageResource(R.drawable.g_frost)

            "H" -> topImageView.setImageResource(R.drawable.h_i_leicht_bewoelkt)

            "I" -> topImageView.setImageResource(R.drawable.h_i_leicht_bewoelkt)

            "M" -> topImageView.setImageResource(R.drawable.m_nebel)

            "N" -> topImageView.setImageResource(R.drawable.n_bewoelkt)

            "O" -> topImageView.setImageResource(R.drawable.o_z_gewitter)

            "Q" -> topImageView.setImageResource(R.drawable.q_leichter_regen)

            "R" -> topImageView.setImageResource(R.drawable.r_regen)

            "S" -> topImageView.setImageResource(R.drawable.s_t_sturm)

            "T" -> topImageView.setImageResource(R.drawable.s_t_sturm)

            "U" -> topImageView.setImageResource(R.drawable.u_leichter_schnee)

            "W" -> topImageView.setImageResource(R.drawable.w_schnee)

            "X" -> topImageView.setImageResource(R.drawable.x_hagel)

            "Y" -> topImageView.setImageResource(R.drawable.y_bewoelkt)

            "Z" -> topImageView.setImageResource(R.drawable.o_z_gewitter)
        }
    }
}
