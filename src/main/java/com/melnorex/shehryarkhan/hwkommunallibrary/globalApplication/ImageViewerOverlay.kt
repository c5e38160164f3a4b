/*
 * A RelativeLayout that inflates the image_viewer_overlay layout into itself. It hooks the close
 * and details image views to the listeners from closePhotoView and showDetailsView. It starts the
 * bottom_sheet view collapsed under a BottomSheetBehavior.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melnorex.shehryarkhan.hwkommunallibrary.R

class ImageViewerOverlay(context: Context) : RelativeLayout(context) {

    init {
        val view = inflate(context, R.layout.image_viewer_overlay, this)
        // The safe call skips setting the listener when the layout has no view with this id.
        view.findViewById<ImageView>(R.id.close_btn)?.setOnClickListener(closePhotoView(context))
        view.findViewById<ImageView>(R.id.text_segment_imageView)?.setOnClickListener(showDetailsView(context))
        view.findViewById<View>(R.id.bottom_sheet)
        view.findViewById<View>(R.id.upon_image_view_text)

        // BottomSheetBehavior.from throws IllegalArgumentException unless bottom_sheet is a direct
        // child of a CoordinatorLayout with a BottomSheetBehavior. The layout must provide that
        // structure.
        val mBottomSheetBehavior = BottomSheetBehavior.from(view.findViewById<View>(R.id.bottom_sheet))
        mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        mBottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {

            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

        })
    }

    fun closePhotoView(context: Context): View.OnClickListener? {
        return null
    }

    fun showDetailsView(context: Context): View.OnClickListener? {
        return null
    }
}
