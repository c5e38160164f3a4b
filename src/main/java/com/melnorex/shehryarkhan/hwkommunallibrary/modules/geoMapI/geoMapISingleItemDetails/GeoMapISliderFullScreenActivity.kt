/*
 * Shows a full-screen image slider for image URLs passed in the launching Intent, with a
 * scrollable caption that follows the visible page. onCreate loads the layout, applies the
 * orientation setting and binds the views, then hands off to initView. initView reads the extras
 * and sets the first caption, then calls sliderViewHandling, which builds one slide per URL. The
 * activity is its own slide-click and page-change listener, so onPageSelected swaps the caption on
 * each swipe. Titles and URLs are matched by position, so the two lists must line up.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapISingleItemDetails

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.request.RequestOptions
import com.glide.slider.library.Indicators.PagerIndicator
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.SliderTypes.TextSliderView
import com.glide.slider.library.Transformers.BaseTransformer
import com.glide.slider.library.Tricks.ViewPagerEx
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig

class GeoMapISliderFullScreenActivity : AppCompatActivity(), BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener  {

    private val config: AppConfig = AppConfig()
    /**
     * Slide position chosen by the caller through INDEX_OF_SELECTED_URL, 0 when absent; it picks
     * both the starting slide and the first caption.
     */
    private var imageUrlIndex = 0
    private lateinit var imageTitleEditTextView: TextView
    lateinit var mSlider: SliderLayout

    /**
     * Parallel to listUrlTest: entry i captions image i.
     */
    private var listImageTitles: ArrayList<String> = ArrayList()
    private var listUrlTest: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.geo_map_i_slider_full_screen_activity)

        // Only when the portrait_only resource is true is the orientation pinned; otherwise the
        // activity may rotate.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + javaClass.getName());
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            Log.e("deviceInfo= Tablet", "256  " + javaClass.getName());
        }

        mSlider = findViewById(R.id.geo_map_i_details_fullscreen_slider)
        imageTitleEditTextView = findViewById(R.id.geo_map_i_details_fullscreen_slider_editText)

        initView()
    }

    /**
     * Steps run in this order because sliderViewHandling iterates listUrlTest and starts at
     * imageUrlIndex, so the extras must be read before it is called.
     */
    private fun initView() {
        initStatusBar()

        // Set make TextView scrollable
        imageTitleEditTextView.movementMethod = ScrollingMovementMethod()

        val metrics = DisplayMetrics()
        val windowmanager: WindowManager = windowManager
        windowmanager.getDefaultDisplay().getMetrics(metrics)
        val height: Int = metrics.heightPixels
        val width: Int = metrics.widthPixels

        val imageTitleEditTextLayoutParams: ViewGroup.LayoutParams = imageTitleEditTextView.layoutParams
        // The caption takes a fixed share of the display height, e.g. 1920 px / 3.8 = 505.26,
        // truncated to 505 px.
        imageTitleEditTextLayoutParams.height = (height / 3.8).toInt()
        imageTitleEditTextView.requestLayout()

        findViewById<Button>(R.id.geo_map_i_slider_full_screen_close_button).setOnClickListener {
            this@GeoMapISliderFullScreenActivity.finish()
        }

        // Both list extras are required: casting a null result to ArrayList<String> throws.
        listUrlTest = intent.getStringArrayListExtra("IMAGES_URL_ARRAY") as ArrayList<String>
        listImageTitles = intent.getStringArrayListExtra("IMAGES_TITLES_ARRAY") as ArrayList<String>
        imageUrlIndex = intent.getIntExtra("INDEX_OF_SELECTED_URL", 0)
        for (urlTest in listUrlTest) {
            println("listUrlTest  $urlTest")
        }

        for (imageTitle in listImageTitles) {
            println("listImageTitles  $imageTitle")
        }

        // An index past the end of the titles shows an empty caption, e.g. 3 titles with index 5
        // gives ""; an empty titles list leaves the layout's text unchanged.
        if(!listImageTitles.isEmpty()){
            if(imageUrlIndex < listImageTitles.size){
                imageTitleEditTextView.text = listImageTitles[imageUrlIndex]
            }
            else{
                imageTitleEditTextView.text = ""
            }
        }

        sliderViewHandling()
    }
    /*->Initiate status bar color begin*/
    private fun initStatusBar() {
        // API 23 and up use the theme-aware getColor overload, 21 and 22 the older one, and below
        // 21 the status bar colour is left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().statusBarColor = resources.getColor(R.color.colorBlack, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().statusBarColor = resources.getColor(R.color.colorBlack)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView: View = getWindow().decorView
            // Zero clears every system UI flag, including any light-status-bar flag, so the status
            // bar icons draw in their default light colour on the black bar.
            decorView.systemUiVisibility = 0
        }
    }
    /*<-Initiate status bar color end*/

    private fun sliderViewHandling(){

        var textSliderView: TextSliderView

        var requestOptions = RequestOptions()
        // centerInside scales each image down to fit whole inside the slide without cropping.
        requestOptions.centerInside()

        if(!listUrlTest.isEmpty()) {
            for (i in 0 until listUrlTest.size) {
                textSliderView = TextSliderView(this)
                textSliderView
                    .image(listUrlTest[i])
                    .setRequestOption(requestOptions)
                    .setOnSliderClickListener(this)
                    .setProgressBarVisible(true)
                // The bundle carries the slide's URL under "extra", which onSliderClick reads
                // back.
                textSliderView.bundle(Bundle())
                textSliderView.bundle.putString("extra", listUrlTest[i])

                mSlider.addSlider(textSliderView)
            }
        }

        mSlider.setPresetTransformer(SliderLayout.Transformer.Default)

        mSlider.setCustomIndicator(findViewById<View>(R.id.geo_map_i_details_fullscreen_slider_custom_indicator) as PagerIndicator)

        // Called after all slides are added, so the requested position already exists in the
        // slider.
        mSlider.setCurrentPosition(imageUrlIndex)
        mSlider.clearAnimation()
        mSlider.addOnPageChangeListener(this)
        mSlider.stopAutoCycle()
        // With zero or one slide, the no-op transformer applies no page animation.
        if(listUrlTest.size < 2){
            mSlider.stopAutoCycle()
            // A single image gets a transformer that leaves the page untouched
            mSlider.setPagerTransformer(false, object : BaseTransformer() {
                override fun onTransform(view: View, position: Float) {
                }
            })
        }

        // The width is only measured after layout, so the height is set from a one-shot global
        // layout listener; it removes itself first because assigning layoutParams triggers another
        // layout pass. A 1080 px wide slider becomes 1080 px high.
        mSlider.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                mSlider.viewTreeObserver.removeGlobalOnLayoutListener(this)
                // Ensure you call it only once :
                val self = mSlider
                val width = self.measuredWidth

                val mLayoutParams = self.layoutParams as ConstraintLayout.LayoutParams
                mLayoutParams.height = width
                // Make the slider as high as it is wide
                self.layoutParams = mLayoutParams
            }

        })

    }

    /**
     * Every exit through finish fades out instead of using the default window animation.
     */
    override fun finish() {
        super.finish()
        // override transitions to skip the standard window animations
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    override fun onStop() {
        super.onStop()
        // Keeps the slider from cycling while the activity is not visible.
        mSlider.stopAutoCycle()
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        // override transitions to skip the standard window animations
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Prints the URL stored in the clicked slide's bundle.
     */
    override fun onSliderClick(slider: BaseSliderView?) {
        println(slider!!.bundle.get("extra"))
        println("onSliderClick ")
    }

    /* ViewPagerEx.OnPageChangeListener methods*/
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }
    /**
     * Applies the same caption rule as initView, using the newly selected position instead of
     * imageUrlIndex.
     */
    override fun onPageSelected(position: Int) {

        println("onPageSelected  $position")

        if(!listImageTitles.isEmpty()){
            if(position < listImageTitles.size){
                imageTitleEditTextView.text = listImageTitles[position]
            }
            else{
                imageTitleEditTextView.text = ""
            }
        }

    }
    override fun onPageScrollStateChanged(state: Int) {
        println("onPageScrollStateChanged  $state")

    }
    /* ViewPagerEx.OnPageChangeListener methods End*/

}
