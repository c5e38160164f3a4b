/*
 * Draws the list dividers with the item_divider_shape drawable instead of the theme's default
 * divider.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.helperNotdienste

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * The list divider: androidx's DividerItemDecoration drawn with item_divider_shape.
 */
class CustomDividerItemDecoration(context: Context, orientation: Int) : DividerItemDecoration(context, orientation) {
    init {
        // If the drawable cannot be loaded, getDrawable returns null and the default divider set
        // by the constructor stays.
        ContextCompat.getDrawable(context, R.drawable.item_divider_shape)?.let { setDrawable(it) }
    }
}
