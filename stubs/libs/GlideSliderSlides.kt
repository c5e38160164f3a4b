// Part of the stand-in for GlideSlider (com.glide.slider.library), not the real library: the two
// slide types the app creates. BaseSliderView (in BaseSliderView.java) holds the URL, options,
// listener and bundle and does the Glide loading.
package com.glide.slider.library.SliderTypes

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

/** A slide that shows only its image. */
class DefaultSliderView(context: Context) : BaseSliderView(context) {
    override fun getView(): View {
        val views = SlideViews(context)
        bindAndLoad(views.root, views.image, views.progress)
        return views.root
    }
}

/**
 * A slide for the full-screen sliders. The library's text slide also has a caption bar filled by
 * description(); the app never calls description() (it shows captions in its own TextView), so
 * this slide looks the same as DefaultSliderView.
 */
class TextSliderView(context: Context) : BaseSliderView(context) {
    override fun getView(): View {
        val views = SlideViews(context)
        bindAndLoad(views.root, views.image, views.progress)
        return views.root
    }
}

/** The image filling the slide, with a spinner in the middle while it loads. */
internal class SlideViews(context: Context) {
    val root = FrameLayout(context)
    val image = ImageView(context)
    val progress = ProgressBar(context)

    init {
        root.addView(image, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.addView(progress, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
