/*
 * Shows a WebView's fullscreen content, such as video, by laying the given view over the
 * activity's whole decor view. onShowCustomView saves the window's system UI flags and requested
 * orientation, adds the view and keeps the callback. onHideCustomView removes the view, writes
 * both saved values back and then signals the callback, so the two calls work as a pair on one
 * activity.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.webView

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * HWWebChromeClient class extends WebChromeClient
 * Here Methods are used to handle showing
 * custom views (e.g. video) in fullscreen
 */
open class HWWebChromeClient(activityAppDashboard: Activity?) : WebChromeClient() {
    /**
     * Saved by onShowCustomView and written back by onHideCustomView; zero until the first show.
     */
    private var mOriginalOrientation: Int = 0
    private var mOriginalSystemUiVisibility: Int = 0
    private val dashboardActivity: Activity? = activityAppDashboard

    private var mCustomView: View? = null
    private var mCustomViewCallback: CustomViewCallback? = null
    protected var mFullscreenContainer: FrameLayout? = null


    /**
     * Returns null when no activity was given; otherwise decodes the bundled poster on each call.
     */
    override fun getDefaultVideoPoster(): Bitmap? {
        return if (dashboardActivity == null) {
            null
        } else {
            BitmapFactory.decodeResource(dashboardActivity.applicationContext.resources, R.drawable.defaultposter)
        }
    }

    override fun onHideCustomView() {
        (dashboardActivity!!.window.decorView as FrameLayout).removeView(mCustomView)
        mCustomView = null
        dashboardActivity.window.decorView.systemUiVisibility = mOriginalSystemUiVisibility
        dashboardActivity.requestedOrientation = mOriginalOrientation
        mCustomViewCallback!!.onCustomViewHidden()
        mCustomViewCallback = null
    }

    override fun onShowCustomView(paramView: View, paramCustomViewCallback: CustomViewCallback) {
        // A second show while a view is already up closes the current one instead of replacing it,
        // and the new view and callback are dropped.
        if (mCustomView != null) {
            onHideCustomView()
            return
        }
        mCustomView = paramView
        mOriginalSystemUiVisibility = dashboardActivity!!.window.decorView.systemUiVisibility
        mOriginalOrientation = dashboardActivity.requestedOrientation
        mCustomViewCallback = paramCustomViewCallback
        (dashboardActivity.window.decorView as FrameLayout).addView(mCustomView, FrameLayout.LayoutParams(-1, -1))
        // hide the system bars while the custom view is shown
        dashboardActivity.window.decorView.systemUiVisibility = 3846
    }

}
