/*
 * Holds one category row, shows its label centred and lets the row stretch when a Flexbox layout
 * manager places it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.R

internal class GastronomieCategoryItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val textView: TextView = itemView.findViewById(R.id.news_category_item_textView)

    internal fun bindTo(drawableRes: String) {
        textView.text = drawableRes
        textView.gravity = Gravity.CENTER

        //setup FlexBox to distribute weight based on content size
        val lp = textView.layoutParams
        // Other layout managers give other params types, so the grow factor is set only under
        // Flexbox. A value of 1.0 makes rows share spare width on a line.
        if (lp is FlexboxLayoutManager.LayoutParams) {
            lp.flexGrow = 1.0f
        }
    }
}
