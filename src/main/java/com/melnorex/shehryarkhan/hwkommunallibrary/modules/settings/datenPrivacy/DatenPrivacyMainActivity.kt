/*
 * Shows either the privacy statement or the imprint as HTML in a WebView. It picks one by
 * comparing the DATENSCHUTZ and IMPRESSUM intent extras with MainConfig's values, and reads the
 * HTML from GlobalApplication. onCreate must read the extras before initView, because initView and
 * webViewSettingsSetUp both branch on them, checking privacy first. The ACTIVITY extra sets
 * cloudFlag, which replaces the standard up-arrow title with a custom title view and finish
 * button, and adds slide-up and slide-down transitions to startActivity and finish. The inner
 * WebViewClient subclass sends tel, mailto, PDF and Word links to other apps and loads every other
 * link in place.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.datenPrivacy

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

class DatenPrivacyMainActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    private var webViewUrl:String=""
    private var webViewTitle:String=""
    /**
     * Set from the ACTIVITY extra; true selects the custom title view, the finish button and the
     * slide transitions.
     */
    private var cloudFlag=false
    private val mainConfig= MainConfig()
    private val config = AppConfig()
    private lateinit var finishToolBarTextView:Button
    private lateinit var titleToolBarTextView: TextView
    private val helper = HelperDate()
    private lateinit var mainConstraintLayout: ConstraintLayout
    /**
     * These hold the DATENSCHUTZ and IMPRESSUM extras; a page is shown only when one of them
     * equals the matching MainConfig string, otherwise the WebView stays empty and no title is
     * set.
     */
    private var datenschutzerklaerung=""
    private var impressum=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.daten_privacy_main_activity)
        // The activity must be started with extras, since a null extras bundle makes the !! throw;
        // a missing key only falls back to the given default.
        this.datenschutzerklaerung = intent.extras?.getString("DATENSCHUTZ", "")!!
        this.cloudFlag= intent.extras?.getBoolean("ACTIVITY", false)!!
        this.impressum = intent.extras?.getString("IMPRESSUM", "")!!
        // The portrait_only resource flag locks phones to portrait and leaves tablets free to
        // rotate.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + this.javaClass.getName());
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            Log.e("deviceInfo= Tablet", "256  " + this.javaClass.getName());
        }
        initView()
    }

    private fun initView(){
        val toolbar: Toolbar = findViewById(R.id.daten_privacy_main_toolbar);
        mainConstraintLayout = findViewById(R.id.daten_privacy_main_top_constraintLayout)
        finishToolBarTextView = findViewById(R.id.daten_privacy_toolbar_finish_textView)
        titleToolBarTextView = findViewById(R.id.daten_privacy_toolbar_title_textView)
        titleToolBarTextView.visibility =  View.INVISIBLE

        webView = findViewById(R.id.daten_privacy_main_webView)
        webViewSettingsSetUp()

        // Read straight after a loadDataWithBaseURL call, so the page has not finished loading and
        // the title may still be null, which leaves it empty.
        webViewTitle=webView.title ?: ""
        Log.e(webViewUrl,"current webViewUrl")
        Log.e(webViewTitle,"current webViewTitle")

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            // Outside cloud mode the toolbar shows the standard up arrow; in cloud mode it is not
            // enabled and the custom finish button takes its place.
            if (!cloudFlag){
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setDisplayShowHomeEnabled(true)
            }

        }
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })

        setSupportActionBar(toolbar)
        val actionBar1 = supportActionBar
        if (actionBar1 != null) {
            setSupportActionBar(toolbar)
            if (!cloudFlag){
                actionBar1.setDisplayHomeAsUpEnabled(true)
                actionBar1.setDisplayShowHomeEnabled(true)
                // This relies on the toolbar's first child being its title TextView, because the
                // cast throws for any other view type.
                val child = toolbar.getChildAt(0)
                val tt = child as TextView
                tt.textSize = 18f
            }else{
                // In cloud mode the action bar title is blanked so that only the custom title view
                // shows text.
                actionBar1.title = ""
            }

            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
        }
        // Privacy is tested before imprint, so if both extras match their MainConfig values the
        // privacy title wins, the same as in webViewSettingsSetUp.
        if (datenschutzerklaerung == mainConfig.dateschutz){
            if(cloudFlag){
                this!!.titleToolBarTextView.text =mainConfig.dateschutz
            }else{
                this.titleToolBarTextView.text =""
                getSupportActionBar()!!.setTitle(mainConfig.dateschutz)
            }

        }
        else if (impressum == mainConfig.impresum){
            if (cloudFlag) {
                this!!.titleToolBarTextView.text =mainConfig.impresum
            }else{
                titleToolBarTextView.text=""
                getSupportActionBar()!!.setTitle(mainConfig.impresum)
            }
        }
        // The custom title and finish button are shown only in cloud mode; otherwise the title
        // lives in the action bar.
        if (cloudFlag){
            this!!.titleToolBarTextView.visibility =  View.VISIBLE
            finishToolBarTextView.visibility=View.VISIBLE
            finishToolBarTextView.textSize=17f
            titleToolBarTextView.textSize=18f
        }else{
            titleToolBarTextView.visibility =  View.INVISIBLE
        }

        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })

        // navigationIcon can be null, so the ?. skips tinting in that case.
        val drawable = toolbar.navigationIcon
        drawable?.setColorFilter(toolbar.resources.getColor(
            R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)

        if (cloudFlag){
            // The finish button is wired only in cloud mode, the one case where it is made
            // visible, and it goes through onBackPressed like the up arrow.
            finishToolBarTextView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onBackPressed()
                }
            })
        }


    }

    /**
     * Configures the WebView and loads the chosen HTML; it runs from initView, after the extras
     * have been read, because the content choice depends on them.
     */
    private fun webViewSettingsSetUp(){
        webView!!.settings?.setJavaScriptEnabled(true)
        webView!!.settings?.setJavaScriptCanOpenWindowsAutomatically(true)
        webView!!.setHorizontalScrollBarEnabled(false)
        webView.webViewClient = CustomWebViewClient(this, this!!.webView!!)
        webView.webChromeClient = CustomWebChromeClient(this)
        webView!!.setBackgroundColor(Color.TRANSPARENT)
        // Returning false leaves touches unconsumed, so scrolling and link taps still reach the
        // WebView.
        webView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: android.view.MotionEvent): Boolean {
                return false
            }
        });
        // Consume long presses so no text selection menu appears
        webView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                return true
            }
        });
        webView.setLongClickable(false)
        // This uses the same privacy-then-imprint order as the title logic in initView, so the
        // heading matches the loaded page.
        if(datenschutzerklaerung== mainConfig.dateschutz){
            // GlobalApplication must already hold this HTML, since a null value makes the !! throw
            // here.
            val privacyDataModel= GlobalApplication.datenschutzUrl!!
            webView!!.loadDataWithBaseURL(null, privacyDataModel, "text/html", "UTF-8", null);
            webView!!.setBackgroundColor(Color.TRANSPARENT)
        }
        else if(impressum== mainConfig.impresum){
            val privacyDataModel= GlobalApplication.impressumUrl!!
            webView!!.loadDataWithBaseURL(null, privacyDataModel, "text/html", "UTF-8", null);
            webView!!.setBackgroundColor(Color.TRANSPARENT)
        }

        // The WebView has no title or URL yet at this point, so both may be null.
        webViewTitle=webView.title ?: ""
        webViewUrl=webView.url ?: ""


    }

    /**
     * Routes link taps by URL prefix or substring, in order: tel, mailto, .pdf, then .doc or
     * .docx, and finally everything else; every branch returns true, so the WebView never loads a
     * URL on its own.
     */
    inner  class WebViewController : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            System.out.println("pdf  " + url);
            // A tel: link opens the dialer with the number filled in rather than calling directly;
            // a missing dialer is only logged.
            if (url.startsWith("tel:")) {
                val intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse(url)
                )
                try {
                    startActivity(intent)
                } catch (e:ActivityNotFoundException){
                    System.out.println("ActivityNotFoundException tel " + e)
                }
                return true
            } else if (url.startsWith("mailto:")) {
                // MailTo splits the link into recipient, body, subject and cc, which become extras
                // of a send intent typed message/rfc822 so that mail apps handle it.
                val mt = MailTo.parse(url)
                val i = Intent(Intent.ACTION_SEND)
                i.putExtra(Intent.EXTRA_EMAIL, arrayOf(mt.to))
                i.putExtra(Intent.EXTRA_TEXT, mt.body)
                i.putExtra(Intent.EXTRA_SUBJECT, mt.subject)
                i.putExtra(Intent.EXTRA_CC, mt.cc)
                i.type = "message/rfc822"

                i.flags = Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                        Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    startActivity(i);

                } catch (e:ActivityNotFoundException){
                    System.out.println("ActivityNotFoundException MailToee3 " + e)
                }

                return true
            } else if ((url.contains(".pdf"))) {


                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.parse(url), "application/pdf")
                intent.flags = Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                        Intent.FLAG_ACTIVITY_NEW_TASK

                try {
                    startActivity(intent)
                } catch (e:ActivityNotFoundException){
                    System.out.println("ActivityNotFoundException MailToee3 " + e)
                }

                return true

            } else if ((url.contains(".doc")) || (url.contains(".docx"))){

                System.out.println("doc " + url);
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.parse(url), if (url.contains(".docx")) "application/vnd.openxmlformats-officedocument.wordprocessingml.document" else "application/msword")
                intent.flags = Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                        Intent.FLAG_ACTIVITY_NEW_TASK
                // As in the PDF branch, a missing viewer is only logged.
                try {
                    startActivity(intent)
                } catch (e:ActivityNotFoundException){
                    System.out.println("ActivityNotFoundException doc " + e)
                }
                return true
            }else{
                // Any other link is loaded in the same WebView, and true is returned because the
                // load has already been issued.
                view.loadUrl(url)
                return true
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Log.e("onPageStarted", "loadingStarted")
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.e("onPageFinished", "loadingFinished")
        }
    }

    /**
     * In cloud mode every started activity, including the dialer, mail and document intents above,
     * slides up over this screen, which stays in place.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        if (this.cloudFlag) overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    /**
     * In cloud mode closing slides this screen down; both back paths reach this through
     * onBackPressed.
     */
    override fun finish() {
        super.finish()
        if (this.cloudFlag) overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

}
