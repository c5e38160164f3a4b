// Stand-in for KProgressHUD (com.kaopiz.kprogresshud), not the real library. It has only the
// members the app calls, written from the call sites: a dimmed dialog showing a dark rounded box
// with a spinning wheel.
package com.kaopiz.kprogresshud

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

class KProgressHUD private constructor(private val context: Context) {

    /** How the progress is drawn. The app only uses the spinning wheel. */
    enum class Style { SPIN_INDETERMINATE }

    private var style = Style.SPIN_INDETERMINATE
    private var cancellable = false
    private var animationSpeed = 1
    private var dimAmount = 0f
    private var dialog: Dialog? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setStyle(style: Style): KProgressHUD {
        // The stored style is never read in this stub, which always draws the spinning wheel; the
        // library builds a different view for each style.
        this.style = style
        return this
    }

    /** Whether the back key closes the HUD. */
    fun setCancellable(isCancellable: Boolean): KProgressHUD {
        cancellable = isCancellable
        return this
    }

    /** Spin speed multiplier: 1 is one turn per second, 2 is twice as fast. */
    fun setAnimationSpeed(scale: Int): KProgressHUD {
        animationSpeed = scale
        return this
    }

    /** How dark the screen behind the HUD gets, from 0 (not dimmed) to 1 (black). */
    fun setDimAmount(dimAmount: Float): KProgressHUD {
        this.dimAmount = dimAmount
        return this
    }

    /** Shows the HUD unless it is already showing. Call on the main thread. */
    fun show(): KProgressHUD {
        if (dialog?.isShowing == true) return this
        // The library has no such check; this stub returns without showing anything while the
        // activity is finishing or destroyed.
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return this
        val d = Dialog(context)
        d.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        d.setContentView(buildContent())
        d.setCancelable(cancellable)
        d.setCanceledOnTouchOutside(false)
        d.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(dimAmount)
            window.setGravity(Gravity.CENTER)
        }
        dialog = d
        d.show()
        return this
    }

    /** Hides the HUD if it is showing. Safe to call from any thread, and more than once. */
    fun dismiss() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissOnMainThread()
        } else {
            mainHandler.post { dismissOnMainThread() }
        }
    }

    private fun dismissOnMainThread() {
        val d = dialog ?: return
        dialog = null
        // The window is already gone once the activity has been destroyed.
        if (d.isShowing && !(context is Activity && context.isDestroyed)) {
            d.dismiss()
        }
    }

    private fun buildContent(): View {
        val density = context.resources.displayMetrics.density
        val boxSize = (100 * density).toInt()
        val box = FrameLayout(context)
        box.background = GradientDrawable().apply {
            setColor(Color.parseColor("#B0000000"))
            cornerRadius = 10 * density
        }
        val spinner = SpinView(context, animationSpeed)
        val spinnerSize = (48 * density).toInt()
        box.addView(spinner, FrameLayout.LayoutParams(spinnerSize, spinnerSize, Gravity.CENTER))
        val root = FrameLayout(context)
        root.addView(box, FrameLayout.LayoutParams(boxSize, boxSize, Gravity.CENTER))
        root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return root
    }

    /**
     * A wheel of 12 white spokes, each one fainter than the one before. The wheel steps on by one
     * spoke at a time, so the bright spoke goes round.
     */
    private class SpinView(context: Context, speed: Int) : View(context) {
        private val spokes = 12
        private val stepMillis = (1000L / spokes / speed.coerceAtLeast(1)).coerceAtLeast(1L)
        private var step = 0
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            strokeCap = Paint.Cap.ROUND
        }
        private val ticker = object : Runnable {
            override fun run() {
                step = (step + 1) % spokes
                invalidate()
                postDelayed(this, stepMillis)
            }
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            postDelayed(ticker, stepMillis)
        }

        override fun onDetachedFromWindow() {
            removeCallbacks(ticker)
            super.onDetachedFromWindow()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val cx = width / 2f
            val cy = height / 2f
            val radius = minOf(width, height) / 2f
            paint.strokeWidth = radius / 5f
            val inner = radius * 0.45f
            val outer = radius - paint.strokeWidth / 2f
            for (i in 0 until spokes) {
                // Spoke `step` is the brightest; the ones behind it fade out.
                val age = (step - i + spokes) % spokes
                paint.alpha = 255 - age * (255 - 40) / (spokes - 1)
                canvas.save()
                canvas.rotate(i * 360f / spokes, cx, cy)
                canvas.drawLine(cx, cy - inner, cx, cy - outer, paint)
                canvas.restore()
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(context: Context): KProgressHUD = KProgressHUD(context)
    }
}
