package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

class WeatherItemsListAdapter(
    recyclerView: RecyclerView,
    activity: Activity,
    weatherObject: List<VorhersageEntity>,
    weatherTodayObject: AktuellEntity?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //initiating repeating used variables in class
    private var activity: Activity = activity
    /**
     * mainConfig and config are never read in the shown code.
     */
    private var mainConfig = MainConfig()
    private val config = AppConfig()

    //initiating helper object with date helpers
    private val helper = HelperDate()

    //weather item and item today declaration
    private val weatherObject: List<VorhersageEntity> = weatherObject
    private val weatherTodayObject: AktuellEntity? = weatherTodayObject

    //inflating a new item view
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with attachToRoot false, since RecyclerView attaches the item view itself.
        val v: View =
            LayoutInflater.from(activity).inflate(R.layout.weather_item, parent, false)
        return WeatherCustomViewHolder(v)
    }

    //return the number of forecast items
    override fun getItemCount(): Int {
        // One row per forecast entry; weatherTodayObject adds no extra row.
        return weatherObject.size
    }

    //setting weather data in right place
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        //running only if correct view holder
        if (holder is WeatherCustomViewHolder) {

            //initiating local elements of the object model
            val objects: VorhersageEntity = weatherObject[position]

            //initiating all the elements of the list (in custom view holder)
            val icon = holder.view.findViewById<TextView>(R.id.weather_item_icon_textView)
            val temp =
                holder.view.findViewById<TextView>(R.id.weather_item_temp_textView)
            val tempTitle =
                holder.view.findViewById<TextView>(R.id.weather_item_title_textView)
            val textDesc =
                holder.view.findViewById<TextView>(R.id.weather_item_details_textView)
            val textMinTemp =
                holder.view.findViewById<TextView>(R.id.weather_item_low_temp_textView)
            val textMaxTemp =
                holder.view.findViewById<TextView>(R.id.weather_item_high_temp_textView)
            val textHum =
                holder.view.findViewById<TextView>(R.id.weather_item_humidity_temp_textView)

            //getting all the values (today)
            val humidityToday = weatherTodayObject?.luftfeuchtigkeit
            val iconToday = weatherTodayObject?.wetter?.icon
            val tempToday = weatherTodayObject?.temperatur?.aktuell
            val minTempToday = weatherTodayObject?.temperatur?.tiefstwert
            val maxTempToday = weatherTodayObject?.temperatur?.hoechstwert
            val wetterTextToday = weatherTodayObject?.wetter?.text


            //getting values from model object
            val humidity = objects.luftfeuchtigkeit
            val iconString: String = objects.wetter.icon
            val tempHigh = objects.temperatur.hoechstwert
            val tempLow = objects.temperatur.tiefstwert
            val wetterText = objects.wetter.text


            // When today's current values are present, row 0 shows them instead of forecast entry 0,
            // so the forecast list is expected to start with today.
            if (position == 0 && weatherTodayObject != null) {
                //Getting date
                val date: String

                //using heloper object and calling today helper day
                val todayTimestamp = helper.todayDateDefaultTimestamp()

                //using helper functions to get required date
                //Getting only date Today
                date = helper.getDateTime(todayTimestamp)

                //setting value in card title and icon
                icon.text = iconToday
                // Row 0 headlines the current temperature, while later rows headline the daily
                // high.
                temp.setText("${tempToday}°C")
                // The title pairs the fixed "Heute" label with today's date from the helper, not
                // with the forecast entry's datum.
                tempTitle.setText("Heute, ${date}")
                textDesc.setText(wetterTextToday)

                //setting up min and max temps and humidity today
                textMinTemp.setText("${minTempToday}°C")
                textMaxTemp.setText("${maxTempToday}°C")
                textHum.setText("${humidityToday}%")
            } else {

                //Getting date
                val day: String
                val date: String

                //using helper helper functions to get required date
                //Getting only date and day upcoming
                date = helper.getDateTime(objects.datum)
                day = helper.getOnlyDaySpell(objects.datum)

                //setting value in card title and icon
                icon.text = iconString
                // Forecast rows have no current temperature, so the headline shows the day's high,
                // repeated in the max field below.
                temp.text = "${tempHigh}°C"
                tempTitle.text = "${day}, ${date}"
                textDesc.text = wetterText

                //setting up min and max temps and humidity
                textMinTemp.text = "${tempLow}°C"
                textMaxTemp.text = "${tempHigh}°C"
                textHum.text = "${humidity}%"
            }

            //application of fixed paddings to item
            icon.setPadding(0, 2, 0, 0)
            icon.includeFontPadding = true
            // The layout is requested again so the new padding and font padding take effect on a
            // view that may already be laid out.
            icon.requestLayout()

            // The negative top padding of -2 pixels pulls the min and max text up toward the row
            // above it.
            textMinTemp.setPadding(0,-2,0,0)
            textMinTemp.includeFontPadding = true
            textMinTemp.requestLayout()

            textMaxTemp.setPadding(0,-2,0,0)
            textMaxTemp.includeFontPadding = true
            textMaxTemp.requestLayout()

        }

    }

    //create custom view holder class for custom view holder
    class WeatherCustomViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * The root item view is kept so the bind step can look up its child TextViews.
         */
        val view = v
    }


}
