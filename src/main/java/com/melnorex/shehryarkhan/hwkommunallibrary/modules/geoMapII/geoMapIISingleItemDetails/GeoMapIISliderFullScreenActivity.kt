/*
 * Shows a full-screen, swipeable image gallery whose image URLs, captions and starting index all
 * come from the launching Intent. onCreate inflates the layout and locks portrait when the
 * resource flag asks for it. It then calls initView, which sizes the caption, reads the extras and
 * hands off to sliderViewHandling to build one slide per URL. Captions are matched to slides by
 * position, so onPageSelected swaps the caption text as the pager moves. Closing this screen, or
 * starting another from it, plays a fade.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails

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
import androidx.core.content.ContextCompat

import com.bumptech.glide.request.RequestOptions
import com.glide.slider.library.Indicators.PagerIndicator
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.SliderTypes.TextSliderView
import com.glide.slider.library.Transformers.BaseTransformer
import com.glide.slider.library.Tricks.ViewPagerEx
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig

class GeoMapIISliderFullScreenActivity : AppCompatActivity(), BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener  {
    lateinit var mSlider: SliderLayout
    private val config: AppConfig = AppConfig()
    private lateinit var imageTitleEditTextView: TextView
    private var listImageTitles: ArrayList<String> = ArrayList();
    private var listUrlTest: ArrayList<String> = ArrayList();
    /**
     * Page to open first, taken from INDEX_OF_SELECTED_URL with 0 when absent; the same number
     * also picks the first caption.
     */
    private var imageUrlIndex : Int = 0;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geo_map_ii_slider_full_screen_activity)
        mSlider = findViewById<SliderLayout>(R.id.geo_map_ii_details_fullscreen_slider)
        imageTitleEditTextView = findViewById<TextView>(R.id.geo_map_ii_details_fullscreen_slider_editText)

        // The portrait_only flag comes from resources, so the lock applies only to configurations
        // whose bool resource is true.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + javaClass.name);
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            Log.e("deviceInfo= Tablet", "256  " + javaClass.name);
        }


        initView()
    }

    private fun initView() {
        initStatusBar()
        imageTitleEditTextView.movementMethod = ScrollingMovementMethod()
        var dm = DisplayMetrics();
        windowManager.defaultDisplay.getMetrics(dm)
        // The caption height is derived from the screen height, not the width: a 1920 px tall
        // display gives 1920 / 3.8 = 505.26, truncated to 505 px.
        var width: Int = dm.heightPixels
        var width2: Int = dm.widthPixels
        imageTitleEditTextView.layoutParams.height  = ((width / 3.8).toInt())
        // Needed so the changed height in the existing layoutParams is applied on the next layout
        // pass.
        imageTitleEditTextView.requestLayout()
        findViewById<Button>(R.id.geo_map_ii_slider_full_screen_close_button).setOnClickListener { this.finish() }


        // Both list extras must be present, because casting a missing (null) extra to ArrayList
        // throws and the screen fails to open.
        listUrlTest  = intent.getStringArrayListExtra("IMAGES_URL_ARRAY") as ArrayList<String>
        listImageTitles  = intent.getStringArrayListExtra("IMAGES_TITLES_ARRAY") as ArrayList<String>
        imageUrlIndex = intent.getIntExtra("INDEX_OF_SELECTED_URL",0)

        for (url in listUrlTest ){ println("listUrlTest  ${url}")}
        for (imageTitle in listImageTitles ){ println("listImageTitles  ${imageTitle}")}



        // The caption is set only when the start index falls inside the title list; an
        // out-of-range index blanks it, and an empty list leaves the layout's text as it is.
        if (!listImageTitles.isEmpty()){
            if(imageUrlIndex < listImageTitles.size){
                imageTitleEditTextView!!.text = listImageTitles[imageUrlIndex]
            }
            else{
                imageTitleEditTextView!!.setText("")
            }
        }

        // Runs last so the slider is built from the lists and index read above.
        sliderViewHandling()

    }

    private fun initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var window = getWindow()
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorBlack)
        }
        // Clear all system UI flags so the status bar icons are light
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Marshmallow
            var decorView = getWindow().getDecorView()
            var uiVisibility = decorView.systemUiVisibility
            uiVisibility = 0
            decorView.systemUiVisibility = uiVisibility
        }
    }

    private fun sliderViewHandling() {

        val requestOptions = RequestOptions()
        requestOptions.centerInside()


        if (listUrlTest!!.isNotEmpty()) {

            val listSize = listUrlTest!!.size

            // Slides are added in list order, so slide i shows URL i and matches caption i.
            for(i in 0 until (listSize)) {

                val textSliderView = TextSliderView(this)
                // load the image into the slide
                textSliderView
                    .image(listUrlTest!![i]).setRequestOption(requestOptions)
                    .setOnSliderClickListener(this).setProgressBarVisible(true)


                //add your extra information
                textSliderView.bundle(Bundle())
                // The URL is stored under "extra" so onSliderClick can read back which image was
                // tapped.
                textSliderView.bundle.putString("extra", listUrlTest!![i])

                mSlider.addSlider(textSliderView)

            }
        }

        mSlider.setPresetTransformer(SliderLayout.Transformer.Default)
        mSlider.setCustomIndicator(findViewById<PagerIndicator>(R.id.geo_map_ii_details_fullscreen_slider_custom_indicator))
        // Set after every slide has been added, so the pager can move to the page chosen by the
        // caller.
        mSlider.currentPosition = imageUrlIndex
        mSlider.clearAnimation()
        mSlider.addOnPageChangeListener(this)
        mSlider.stopAutoCycle()



        // stop auto scroll if there is only one image
        if( listUrlTest.size < 2){
            mSlider.stopAutoCycle()
            // With fewer than two images the preset transformer is replaced by one that only sets
            // elevation, so the single page gets no transition effect.
            mSlider.setPagerTransformer(false, object : BaseTransformer() {
                override fun onTransform(page: View?, position: Float) {
                    // use this method to set the z indexing
                    page!!.elevation = .1F;
                }
            })

        }



        // The measured width is known only after layout, so the resize waits for the first global
        // layout pass and removes its listener straight away to run just once.
        mSlider.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    mSlider!!.viewTreeObserver.removeGlobalOnLayoutListener(this)
                    val width = mSlider!!.measuredWidth
                    // make the slider square
                    val params = mSlider!!.layoutParams as ConstraintLayout.LayoutParams
                    // Height is set to the measured width, e.g. 1080 px wide gives a 1080 px tall
                    // slider.
                    params.height = width
                    mSlider!!.layoutParams = params
                }
            })

    }


    /**
     * Every close, including the close button's call, ends with a fade instead of the default
     * transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Auto-cycling is stopped again whenever the screen leaves view.
     */
    override fun onStop() {
        super.onStop()
        mSlider.stopAutoCycle()
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Only logs the URL saved in the slide's bundle; tapping a slide does nothing else.
     */
    override fun onSliderClick(slider: BaseSliderView?) {
        println(slider!!.bundle.get("extra"))
        println("onSliderClick ")

    }

    override fun onPageScrollStateChanged(state: Int) {
        println("onPageScrollStateChanged  ${state}")

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Keeps the caption in step with the visible page, using the same bounds rule as initView:
     * position 3 with four titles shows the fourth, and position 4 blanks it.
     */
    override fun onPageSelected(position: Int) {
        println("onPageSelected  ${position}")
        if (!listImageTitles.isEmpty()){
            if(position < listImageTitles.size){
                imageTitleEditTextView!!.text = listImageTitles[position]
            }
            else{
                imageTitleEditTextView!!.setText("")
            }
        }
    }

}
