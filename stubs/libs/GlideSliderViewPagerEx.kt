// Part of the stand-in for GlideSlider (com.glide.slider.library), not the real library: the
// pager that SliderLayout pages with, and the page listener interface the app implements.
// Kotlin puts one package in each file, so the stand-in is spread over GlideSlider*.kt plus
// BaseSliderView.java and BaseTransformer.java.
package com.glide.slider.library.Tricks

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** The ViewPager inside a SliderLayout. */
class ViewPagerEx @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /** Page events of a SliderLayout, passed to SliderLayout.addOnPageChangeListener. */
    interface OnPageChangeListener {
        fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
        fun onPageSelected(position: Int)
        fun onPageScrollStateChanged(state: Int)
    }
}
