/*
 * Holds one category row and shows its label as centred text. Inside a Flexbox layout, that text
 * grows to take up the spare space on its line.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * Holder refers to a news category item
 */

class NewsCategoryItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

   private val textView: TextView = itemView.findViewById(R.id.news_category_item_textView)

    internal fun bindTo(drawableRes: String) {
        textView.text = drawableRes
        textView.gravity = Gravity.CENTER

        val layoutParams = textView.layoutParams
        // flexGrow is set only when the RecyclerView uses a FlexboxLayoutManager; with any other
        // layout manager the params stay as they are.
        if (layoutParams is FlexboxLayoutManager.LayoutParams) {
            layoutParams.flexGrow = 1.0f
        }
    }
}
