package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails

import android.view.View
import com.glide.slider.library.Transformers.BaseTransformer

/**
 * Page transformer for a slider with a single image: the page is left where it is, so it does not
 * slide or fade.
 */
internal class SliderTransformer : BaseTransformer() {
    /**
     * Left empty so the page keeps its place and opacity at every drag position.
     */
    override fun onTransform(view: View, position: Float) {
    }
}
