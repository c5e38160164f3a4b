/*
 * Holds one category cell's TextView, looked up once per holder and refilled on every bind.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.R

class FirmenCategoryItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val textView: TextView = itemView.findViewById(R.id.news_category_item_textView)
    internal fun bindTo(drawableRes: String) {
        textView.text = drawableRes
        textView.gravity = Gravity.CENTER
        val layoutParams = textView.layoutParams
        // Only when the TextView's params come from FlexboxLayoutManager does flexGrow 1 let it
        // stretch into leftover row space. Other params are left as they are.
        if (layoutParams is FlexboxLayoutManager.LayoutParams) {
            layoutParams.flexGrow = 1.0f
        }
    }
}
