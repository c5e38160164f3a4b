/*
 * Shows a full-screen image slider whose image URLs, per-image titles and starting index arrive as
 * intent extras, with a caption that follows the current page. onCreate pins phones to portrait,
 * finds the views and calls initView. initView styles the status bar, sizes the caption, wires the
 * close button, reads the extras and then builds the slider in sliderViewHandling. Page changes
 * come back through onPageSelected, which shows the title at the same position, so URLs and titles
 * are matched only by index. Both finish and startActivity add a fade transition.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails.sliderDetails

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.SliderTypes.TextSliderView
import com.glide.slider.library.Transformers.BaseTransformer
import com.glide.slider.library.Tricks.ViewPagerEx
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig

class CalendarSliderFullScreenActivity : AppCompatActivity(), BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    /**
     * Holds one slide per URL, so a slider position is also an index into listUrlTest and
     * listImageTitles.
     */
    lateinit var mSlider: SliderLayout
    private val config = AppConfig()
    private lateinit var imageTitleEditTextView: TextView
    private var listImageTitles = ArrayList<String>()
    private var listUrlTest = ArrayList<String>()
    private var imageUrlIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calendar_slider_full_screen_activity)

        // The log tags treat a true portrait_only value as a phone, which is locked to portrait,
        // and a false value as a tablet, which may rotate.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 ${javaClass.name}")
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  ${javaClass.name}")
        }

        mSlider = findViewById(R.id.calendar__details_fullscreen_slider)
        imageTitleEditTextView =
                findViewById(R.id.calendar_details_fullscreen_slider_editText)
        // initView uses both views found above, so these lookups must come first.
        initView()

    }

    private fun initView() {
        initStatusBar()
        // Lets a long title scroll inside the caption's fixed height.
        imageTitleEditTextView.movementMethod = ScrollingMovementMethod()
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val screenHeight = dm.heightPixels
        val screenWidth = dm.widthPixels
        // The caption height is the screen height divided by 3.8 and truncated: a 1920-pixel
        // screen gives 505.
        imageTitleEditTextView.layoutParams.height = (screenHeight / 3.8).toInt()
        imageTitleEditTextView.requestLayout()

        val closeButton =
                findViewById<Button>(R.id.calendar_slider_full_screen_close_button)
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        var getIntent = intent
        // Both array extras must be present, since a null from getStringArrayListExtra fails the
        // cast to ArrayList<String>.
        listUrlTest = getIntent.getStringArrayListExtra("IMAGES_URL_ARRAY") as ArrayList<String>
        listImageTitles =
                getIntent.getStringArrayListExtra("IMAGES_TITLES_ARRAY") as ArrayList<String>
        imageUrlIndex = getIntent.getIntExtra("INDEX_OF_SELECTED_URL", 0)
        for (item in listUrlTest) {
            println("listUrlTest  " + item)
        }
        for (item in listImageTitles) {
            println("listImageTitles  " + item)
        }

        // With no titles the caption keeps its layout text; an index past the end clears it, so
        // index 3 with three titles shows empty text.
        if (listImageTitles.isNotEmpty()) {
            if (imageUrlIndex < listImageTitles.size) {
                imageTitleEditTextView.setText(listImageTitles[imageUrlIndex])
            } else {
                imageTitleEditTextView.setText("")
            }
        }
        sliderViewHandling()
    }

    private fun initStatusBar() {
        // API 23 and up use the theme-aware getColor, 21 and 22 use the older overload, and below
        // 21 the status bar color is left unchanged.
        if (Build.VERSION.SDK_INT >= 23) {
            window.statusBarColor = resources.getColor(R.color.colorBlack, this.theme)
        } else if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = resources.getColor(R.color.colorBlack)
        }
        if (Build.VERSION.SDK_INT >= 23) {
            val view = window.decorView
            // Zero clears every system UI flag, including the light-status-bar flag, so the icons
            // stay light on the black bar.
            view.systemUiVisibility = 0
        }
    }

    private fun sliderViewHandling() {
        val options = com.bumptech.glide.request.RequestOptions()
        // centerInside scales each image down to fit the slide without cropping.
        options.centerInside()

        if (listUrlTest.isNotEmpty()) {
            val slideCount = listUrlTest.size
            for (index in 0 until slideCount) {
                var sliderView = TextSliderView(this)
                sliderView
                        .image(listUrlTest[index])
                        .setRequestOption(options)
                        .setOnSliderClickListener(this)
                        .setProgressBarVisible(true)
                // Each slide carries its own URL under "extra" so onSliderClick can tell which
                // image was tapped.
                sliderView.bundle(Bundle())
                sliderView.bundle.putString("extra", listUrlTest[index])
                mSlider.addSlider(sliderView)
            }
        }

        mSlider.setPresetTransformer(SliderLayout.Transformer.Default)
        mSlider.setCustomIndicator(findViewById(R.id.calendar_details_fullscreen_slider_custom_indicator))
        // The page listener is attached only after this jump, so the starting caption comes from
        // initView.
        mSlider.currentPosition = imageUrlIndex
        mSlider.clearAnimation()
        mSlider.addOnPageChangeListener(this)
        mSlider.stopAutoCycle()

        // This branch also covers zero URLs, where the slider has no slides at all.
        if (listUrlTest.size < 2) {
            mSlider.stopAutoCycle()
            // A single image gets no page transition
            mSlider.setPagerTransformer(false, object : BaseTransformer() {
                override fun onTransform(view: View, position: Float) {
                }
            })
        }
        mSlider.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself, so it runs after the first layout only; it then
                // sets the height to the measured width, making the slider square, so 1080 wide
                // gives 1080 tall.
                mSlider.viewTreeObserver.removeGlobalOnLayoutListener(this)
                val height = mSlider.measuredWidth
                val params = mSlider.layoutParams as ConstraintLayout.LayoutParams
                params.height = height
                mSlider.layoutParams = params
            }
        })
    }

    /**
     * overridePendingTransition comes right after super.finish so that the fade replaces the
     * default exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onStop() {
        super.onStop()
        // Auto-cycling is already stopped in sliderViewHandling; stopping it again keeps it off
        // while the activity is hidden.
        mSlider.stopAutoCycle()
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }


    override fun onSliderClick(slider: BaseSliderView?) {
        // Every slide gets a bundle when it is built, so the bundle lookup finds the URL stored
        // under "extra".
        println(slider!!.bundle.get("extra"))
        println("onSliderClick ")

    }

    override fun onPageScrollStateChanged(state: Int) {
        println("onPageScrollStateChanged  " + state)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Uses the same caption rule as initView: the title at this position, empty when the position
     * is out of range, and unchanged when there are no titles.
     */
    override fun onPageSelected(position: Int) {
        println("onPageSelected  " + position)
        if (listImageTitles.isNotEmpty()) {
            if (position < listImageTitles.size) {
                imageTitleEditTextView.setText(listImageTitles[position])
            } else {
                imageTitleEditTextView.setText("")
            }
        }
    }
}
