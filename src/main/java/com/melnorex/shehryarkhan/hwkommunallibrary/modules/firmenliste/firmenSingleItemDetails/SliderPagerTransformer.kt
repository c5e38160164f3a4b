package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenSingleItemDetails

import android.view.View
import com.glide.slider.library.Transformers.BaseTransformer

/**
 * A page transformer that does nothing, so a single image stays still in the slider.
 */
class SliderPagerTransformer : BaseTransformer() {
    /**
     * An empty body leaves each page's view properties unchanged for every position.
     */
    override fun onTransform(view: View, position: Float) {
    }
}
