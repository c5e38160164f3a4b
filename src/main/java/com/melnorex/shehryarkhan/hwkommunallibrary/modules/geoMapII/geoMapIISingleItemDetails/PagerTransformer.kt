package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails

import android.view.View
import com.glide.slider.library.Transformers.BaseTransformer

/**
 * Page transformer for a slider with a single image: it leaves the page untouched, so the image
 * is not moved or faded while dragged.
 */
class PagerTransformer : BaseTransformer() {
    /**
     * Left empty so the page keeps its place and opacity at every drag position.
     */
    override fun onTransform(view: View, position: Float) {
    }
}
