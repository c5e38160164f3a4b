package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.R

class VereinsCategoryItemHolder(
    itemView: View) : RecyclerView.ViewHolder(itemView)
{
    private val textView : TextView = itemView.findViewById(R.id.news_category_item_textView)

    /**
     * The parameter is shown as plain text, not resolved as a drawable, despite its name.
     */
    internal fun bindTo(drawableRes: String) {

        textView.text = drawableRes
        textView.gravity = Gravity.CENTER //this centres the text in the view
        // The View.getLayoutParams() method returns the View’s layout configuration data (known by the view parent’s ViewParent instance).
        val layoutParams = textView.layoutParams
        // The layout params are FlexboxLayoutManager ones only when the RecyclerView uses that
        // manager; under any other manager the grow step is skipped and the text still shows.
        if (layoutParams is FlexboxLayoutManager.LayoutParams) {
            // Let the item grow to take its share of the remaining space in its flex line
            layoutParams.flexGrow = 1.0f
        }
    }
}
