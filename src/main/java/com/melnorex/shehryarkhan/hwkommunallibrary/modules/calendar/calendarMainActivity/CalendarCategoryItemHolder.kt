/*
 * Shows one category label per cell, centered, and lets the cell stretch to fill its row when the
 * list uses a FlexboxLayoutManager.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.R

class CalendarCategoryItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val textView: TextView = itemView.findViewById(R.id.news_category_item_textView)

    internal fun bindTo(drawableRes: String) {
        with(textView) {
            text = drawableRes
            // 17 = Gravity.CENTER
            gravity = 17
            val lytParams = layoutParams
            // Under any other layout manager the params are of a different type, so no grow factor
            // is set.
            if (lytParams is FlexboxLayoutManager.LayoutParams) {
                lytParams.flexGrow = 1.0f
            }
        }
    }
}
