/*
 * Feeds a list of CalendarCategory objects into a RecyclerView, one cell per category. Each cell
 * is inflated from the news category item layout and wrapped in a CalendarCategoryItemHolder. The
 * holder receives only the category's bezeichnung as its text. The adapter reads the list it was
 * given directly, so the item count and labels follow that list.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

class CalendarCategoryItemAdapter(private val calendarCategoryItemObject:List<CalendarCategory>):
    RecyclerView.Adapter<CalendarCategoryItemHolder>(){
    private var mainConfig  =  MainConfig()
    private val config  =  AppConfig()
    companion object {
        private val CAT_IMAGE_IDS = arrayOf( "testq",
            "test3crrcecwsececcer4",
            "testsdwq",
            "tessstq",
            "t3rcecececcer4",
            "testqeefef",
            "tq",
            "test3crcecececcer4",
            "testgdfq",
            "tesssstq",
            "test3cececcer4",
            "testqfgsdvsd")
    }

    /**
     * attachToRoot is false because RecyclerView attaches the returned view to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarCategoryItemHolder {
        val oneCell  =  LayoutInflater.from(parent.context)
            .inflate(R.layout.news_category_item, parent, false)
        return CalendarCategoryItemHolder(oneCell)
    }

    override fun onBindViewHolder(holder: CalendarCategoryItemHolder, position: Int) = holder.bindTo(calendarCategoryItemObject[position].bezeichnung)

    override fun getItemCount() = calendarCategoryItemObject.size
}
