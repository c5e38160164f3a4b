// Part of the stand-in for GlideSlider (com.glide.slider.library), not the real library: the
// row of page dots. The app only places it in layouts and hands it to
// SliderLayout.setCustomIndicator.
package com.glide.slider.library.Indicators

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

/** One dot per page, the current page's dot filled white; hidden when there is only one page. */
class PagerIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var pager: ViewPager? = null

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = markSelected(position)
    }

    private val pagesObserver = object : DataSetObserver() {
        override fun onChanged() = rebuildDots()
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    /** Follows pager from now on: its page count and its current page. */
    internal fun attach(pager: ViewPager) {
        detach()
        this.pager = pager
        pager.addOnPageChangeListener(pageListener)
        pager.adapter?.registerDataSetObserver(pagesObserver)
        rebuildDots()
    }

    internal fun detach() {
        pager?.let {
            it.removeOnPageChangeListener(pageListener)
            it.adapter?.unregisterDataSetObserver(pagesObserver)
        }
        pager = null
        removeAllViews()
    }

    private fun rebuildDots() {
        removeAllViews()
        val p = pager ?: return
        val count = p.adapter?.count ?: 0
        if (count < 2) return
        // This stub reads no layout attributes for the dots, unlike the library; they are always 8
        // dp circles with the colours below.
        val size = dp(8)
        for (i in 0 until count) {
            val dot = View(context)
            val params = LayoutParams(size, size)
            params.setMargins(dp(4), dp(4), dp(4), dp(4))
            addView(dot, params)
        }
        markSelected(p.currentItem)
    }

    private fun markSelected(position: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == position) Color.WHITE else Color.parseColor("#80FFFFFF"))
                setStroke(dp(1), Color.parseColor("#80000000"))
            }
        }
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
