/*
 * Shows one section letter in a PopupWindow centred over an anchor view. The TextView is styled
 * once from resource ids at construction; show swaps its text and opens the window only if it is
 * closed, and hide dismisses it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.popup

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * The big letter shown over the list while the section bar is touched.
 */
class SectionLetterPopup(
    context: Context,
    @ColorRes textColor: Int,
    @DimenRes textSize: Int,
    typeface: Typeface,
    @DrawableRes background: Int,
    @DimenRes padding: Int
) {
    val letterView = TextView(context).apply {
        setTextColor(ContextCompat.getColor(context, textColor))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(textSize))
        this.typeface = typeface
        gravity = Gravity.CENTER
        setBackgroundResource(background)
        val pad = context.resources.getDimensionPixelSize(padding)
        // The sides get twice the padding: a 10px dimension gives 20px left and right and 10px
        // above and below.
        setPadding(pad * 2, pad, pad * 2, pad)
    }
    private val window = PopupWindow(letterView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    fun show(anchor: View, letter: String) {
        letterView.text = letter
        // Repeated calls during a drag only change the text; an open window is not placed again.
        if (!window.isShowing) window.showAtLocation(anchor, Gravity.CENTER, 0, 0)
    }

    fun hide() {
        window.dismiss()
    }
}
