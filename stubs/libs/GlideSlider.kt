// Stand-in for GlideSlider (com.glide.slider.library), not the real library. It has only the
// members the app calls, written from the call sites. Kotlin puts one package in each file, so
// the stand-in is spread over GlideSlider.kt (SliderLayout), GlideSliderSlides.kt,
// GlideSliderIndicator.kt, GlideSliderViewPagerEx.kt, BaseSliderView.java and
// BaseTransformer.java.
package com.glide.slider.library

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.glide.slider.library.Indicators.PagerIndicator
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Transformers.BaseTransformer
import com.glide.slider.library.Tricks.ViewPagerEx

/**
 * An image slider: a pager with one page per added slide, and a row of page dots at the bottom
 * (or the app's own PagerIndicator, see setCustomIndicator). Like the library, it moves on to the
 * next slide every few seconds until stopAutoCycle() is called.
 */
class SliderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    /** Preset page animations. The app only uses Default, the plain sideways slide. */
    enum class Transformer { Default }

    private val pager = ViewPagerEx(context)
    private val slides = SlideAdapter()
    private val ownIndicator = PagerIndicator(context)
    private val cycleHandler = Handler(Looper.getMainLooper())
    private var autoCycle = true

    private val cycleTask = object : Runnable {
        override fun run() {
            val count = slides.count
            // The library pages through an endless adapter and keeps stepping forward past the
            // last slide; here the pager animates back to the first slide.
            if (count > 1) pager.setCurrentItem((pager.currentItem + 1) % count, true)
            cycleHandler.postDelayed(this, CYCLE_DELAY_MILLIS)
        }
    }

    init {
        pager.adapter = slides
        addView(pager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val indicatorParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM)
        indicatorParams.addRule(CENTER_HORIZONTAL)
        indicatorParams.bottomMargin = (8 * resources.displayMetrics.density).toInt()
        addView(ownIndicator, indicatorParams)
        ownIndicator.attach(pager)
        // The automatic advance pauses while the user drags a page.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    cycleHandler.removeCallbacks(cycleTask)
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scheduleCycle()
                }
            }
        })
    }

    /** Adds slider as the last page. */
    fun addSlider(slider: BaseSliderView) {
        slides.add(slider)
    }

    fun setPresetTransformer(transformer: Transformer) {
        when (transformer) {
            Transformer.Default -> pager.setPageTransformer(false, null)
        }
    }

    /** Lets transformer move or style each page while the pages scroll. */
    fun setPagerTransformer(reverseDrawingOrder: Boolean, transformer: BaseTransformer) {
        pager.setPageTransformer(reverseDrawingOrder, transformer)
    }

    /**
     * The page shown. The app both assigns this property and calls setCurrentPosition(), as it
     * could with the Java library, so the setter has another JVM name to leave room for the
     * function.
     */
    var currentPosition: Int
        get() = pager.currentItem
        @JvmName("setCurrentPositionProperty")
        set(value) = setCurrentPosition(value)

    /** Jumps to the page at position. It only takes effect once the slides have been added. */
    fun setCurrentPosition(position: Int) {
        // The library throws IllegalStateException for a position past the last slide; here
        // ViewPager clamps the position into range instead.
        pager.setCurrentItem(position, false)
    }

    fun addOnPageChangeListener(listener: ViewPagerEx.OnPageChangeListener) {
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels)

            override fun onPageSelected(position: Int) = listener.onPageSelected(position)

            override fun onPageScrollStateChanged(state: Int) = listener.onPageScrollStateChanged(state)
        })
    }

    /** Stops the automatic advance to the next slide. */
    fun stopAutoCycle() {
        autoCycle = false
        cycleHandler.removeCallbacks(cycleTask)
    }

    /**
     * Shows the page dots in indicator (placed elsewhere in the layout) instead of over the
     * images. The app passes findViewById results, so null is accepted and keeps the own dots.
     */
    fun setCustomIndicator(indicator: PagerIndicator?) {
        if (indicator == null) return
        ownIndicator.detach()
        ownIndicator.visibility = View.GONE
        indicator.attach(pager)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scheduleCycle()
    }

    override fun onDetachedFromWindow() {
        cycleHandler.removeCallbacks(cycleTask)
        super.onDetachedFromWindow()
    }

    private fun scheduleCycle() {
        cycleHandler.removeCallbacks(cycleTask)
        if (autoCycle) cycleHandler.postDelayed(cycleTask, CYCLE_DELAY_MILLIS)
    }

    /** One page per slide; each page's view is built by the slide itself. */
    private class SlideAdapter : PagerAdapter() {
        private val list = ArrayList<BaseSliderView>()

        fun add(slider: BaseSliderView) {
            list.add(slider)
            notifyDataSetChanged()
        }

        override fun getCount(): Int = list.size

        override fun isViewFromObject(view: View, item: Any): Boolean = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = list[position].view
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }

    private companion object {
        const val CYCLE_DELAY_MILLIS = 4000L
    }
}
