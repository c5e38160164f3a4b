// Stand-in for ShapeOfView's ArcView under the library's old package name
// (com.github.florent37.shapeofview), not the real library. The real library is on the build path
// as io.github.florent37:shapeofview:1.4.7, in the io.github.florent37 package; this class
// extends that ArcView and adds the one member the app calls that 1.4.7 lacks,
// setCropDirection(Int). Being a class and not a typealias, it can also be named in layout XML.
package com.github.florent37.shapeofview.shapes

import android.content.Context
import android.util.AttributeSet
import kotlin.math.abs

class ArcView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : io.github.florent37.shapeofview.shapes.ArcView(context, attrs, defStyleAttr) {

    /** CROP_INSIDE or CROP_OUTSIDE once setCropDirection has been called, else null. */
    private var chosenCropDirection: Int? = null

    /**
     * CROP_OUTSIDE (2) bulges the arc out of the view, CROP_INSIDE (1) cuts it into the view.
     * In 1.4.7 the direction is the sign of the arc height (positive is outside), so this sets
     * that sign, now and for later setArcHeight calls.
     */
    fun setCropDirection(cropDirection: Int) {
        chosenCropDirection = cropDirection
        setArcHeight(arcHeight)
    }

    override fun setArcHeight(arcHeight: Float) {
        super.setArcHeight(when (chosenCropDirection) {
            CROP_OUTSIDE -> abs(arcHeight)
            CROP_INSIDE -> -abs(arcHeight)
            else -> arcHeight
        })
    }
}
