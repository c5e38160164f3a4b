// Stand-in for FrescoImageViewer (com.stfalcon.frescoimageviewer), not the real library. It has
// only the members the app calls, written from the call sites: a full-screen dialog that pages
// through the images with Fresco, with the app's overlay view on top. Unlike the library it has
// no pinch zoom and no swipe-to-dismiss; back or onDismiss() closes it. The app calls
// Fresco.initialize before it builds the viewer, as Fresco needs.
package com.stfalcon.frescoimageviewer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

class ImageViewer private constructor(
    context: Context,
    private val urls: List<String>,
    startPosition: Int,
    private val imageChangeListener: OnImageChangeListener?,
    overlayView: View?,
    private val onDismissListener: OnDismissListener?,
) {

    /** Told the index of the image shown after each swipe. */
    fun interface OnImageChangeListener {
        fun onImageChange(position: Int)
    }

    /** Told when the viewer has closed. */
    fun interface OnDismissListener {
        fun onDismiss()
    }

    private val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)

    init {
        val pager = ViewPager(context)
        pager.id = View.generateViewId()
        pager.adapter = ImagesAdapter(urls)
        pager.setCurrentItem(startPosition.coerceIn(0, maxOf(urls.size - 1, 0)), false)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                imageChangeListener?.onImageChange(position)
            }
        })

        val root = FrameLayout(context)
        root.setBackgroundColor(Color.BLACK)
        root.addView(pager, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (overlayView != null) {
            (overlayView.parent as? ViewGroup)?.removeView(overlayView)
            root.addView(overlayView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        dialog.setContentView(root)
        dialog.setCancelable(true)
        dialog.setOnDismissListener { onDismissListener?.onDismiss() }
    }

    private fun show() {
        dialog.show()
    }

    /** Closes the viewer; the OnDismissListener is then called. */
    fun onDismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }

    /** Collects the viewer's settings; show() opens it. */
    class Builder<T>(private val context: Context, private val images: List<T>) {
        private var startPosition = 0
        private var imageChangeListener: OnImageChangeListener? = null
        private var overlayView: View? = null
        private var onDismissListener: OnDismissListener? = null

        /** Index of the image shown first. */
        fun setStartPosition(position: Int): Builder<T> {
            startPosition = position
            return this
        }

        fun setImageChangeListener(imageChangeListener: OnImageChangeListener): Builder<T> {
            this.imageChangeListener = imageChangeListener
            return this
        }

        /** A view laid over the images, full size; a later call replaces the earlier view. */
        fun setOverlayView(view: View): Builder<T> {
            overlayView = view
            return this
        }

        fun setOnDismissListener(onDismissListener: OnDismissListener): Builder<T> {
            this.onDismissListener = onDismissListener
            return this
        }

        /** Opens the viewer. Each image is given by its URL (the item's toString()). */
        fun show(): ImageViewer {
            // The library can turn items into URLs with a Formatter set on the Builder; this stub
            // has no such setter and always uses toString().
            val viewer = ImageViewer(context, images.map { it.toString() }, startPosition,
                imageChangeListener, overlayView, onDismissListener)
            viewer.show()
            return viewer
        }
    }

    /** One page per URL: a Fresco view showing the whole image, centred on black. */
    private class ImagesAdapter(private val urls: List<String>) : PagerAdapter() {
        override fun getCount(): Int = urls.size

        override fun isViewFromObject(view: View, item: Any): Boolean = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = SimpleDraweeView(container.context)
            image.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
            image.setImageURI(urls[position])
            container.addView(image, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }
}
