// Stand-in for StyleableToast (com.muddzdev.styleabletoast), not the real library. It has only
// the Builder members the app calls, written from the call sites: a Toast whose view is a rounded,
// coloured bar with an icon on the left and the text.
package com.muddzdev.styleabletoast

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

class StyleableToast private constructor() {

    class Builder(private val context: Context) {
        @ColorInt private var backgroundColor = Color.DKGRAY
        @ColorInt private var textColor = Color.WHITE
        private var text: String = ""
        @DrawableRes private var iconStart = 0
        private var cornerRadiusDp = -1
        private var length = Toast.LENGTH_SHORT

        fun backgroundColor(@ColorInt color: Int): Builder {
            backgroundColor = color
            return this
        }

        fun textColor(@ColorInt color: Int): Builder {
            textColor = color
            return this
        }

        fun text(text: String): Builder {
            this.text = text
            return this
        }

        /** Drawable shown left of the text. */
        fun iconStart(@DrawableRes iconId: Int): Builder {
            iconStart = iconId
            return this
        }

        /** Corner radius in dp. A radius larger than half the height gives round ends. */
        fun cornerRadius(radiusDp: Int): Builder {
            cornerRadiusDp = radiusDp
            return this
        }

        /**
         * Toast.LENGTH_SHORT or Toast.LENGTH_LONG. Android has only these two lengths, so any
         * other value (the app passes 300) shows the toast for the short time.
         */
        fun length(length: Int): Builder {
            this.length = length
            return this
        }

        /** Builds the toast and shows it. May be called from any thread. */
        fun show() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                makeToast().show()
            } else {
                Handler(Looper.getMainLooper()).post { makeToast().show() }
            }
        }

        private fun dp(value: Int): Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources.displayMetrics).toInt()

        private fun makeToast(): Toast {
            val bar = LinearLayout(context)
            bar.orientation = LinearLayout.HORIZONTAL
            bar.gravity = Gravity.CENTER_VERTICAL
            bar.setPadding(dp(16), dp(10), dp(20), dp(10))
            bar.background = GradientDrawable().apply {
                setColor(backgroundColor)
                cornerRadius = dp(if (cornerRadiusDp >= 0) cornerRadiusDp else 24).toFloat()
            }

            if (iconStart != 0) {
                val icon = ImageView(context)
                icon.setImageDrawable(ContextCompat.getDrawable(context, iconStart))
                val size = dp(24)
                val params = LinearLayout.LayoutParams(size, size)
                params.marginEnd = dp(10)
                bar.addView(icon, params)
            }

            val label = TextView(context)
            label.text = text
            label.setTextColor(textColor)
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            bar.addView(label)

            val toast = Toast(context.applicationContext ?: context)
            toast.duration = if (length == Toast.LENGTH_LONG) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            @Suppress("DEPRECATION")
            toast.view = bar
            return toast
        }
    }
}
