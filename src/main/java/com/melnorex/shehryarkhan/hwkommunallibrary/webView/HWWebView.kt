/*
 * Configures a WebView subclass for showing a web dashboard: every constructor funnels into
 * initView, which turns on scripting, zoom, DOM storage and multiple windows and tags the user
 * agent. Callers then install link handling with setHWWebViewClientStandard and window and
 * progress handling with setHWWebViewClientChrome, both of which attach to the HWWebView passed
 * in. Page starts and finishes are reported through an optional WebViewFunctionsListener and
 * recorded in two companion flags shared by every instance.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.webView

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.MailTo
import android.net.Uri
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.browser.customtabs.CustomTabsIntent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class HWWebView : WebView {

    /**
     * Implemented by the host to react to page loads; onPageStartAction runs from onPageStarted,
     * and onPageFinishedAction runs from onPageFinished after the cache is cleared.
     */
    interface WebViewFunctionsListener{
        fun onPageFinishedAction();
        fun onPageStartAction();
    }

    companion object {
        /**
         * Companion fields, so one value is shared across every HWWebView; the standard client
         * sets each one to true, and nothing in this class sets them back to false.
         */
        var loadingFinished:Boolean = false;
        var loadingStarted:Boolean = false;
    }

    /**
     * Suffix that setHWAppUserAgentString appends after a slash to the stock user agent.
     */
    private val HW_APP_USER_AGENT_STRING:String = "HW_APP_ANDROID";

    /**
     * Holds the WebView's own user agent as read in initView, before the suffix is added; both
     * user-agent setters build from it, so repeated calls never stack suffixes.
     */
    private var standardUserAgentString:String? = null;

    /**
     * Null until setEventListener is called; until then, page events only update the companion
     * flags.
     */
    private var mWebViewFunctionsListener:WebViewFunctionsListener ? = null;

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initView(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        privateBrowsing: Boolean
    ) : super(context, attrs, defStyleAttr, privateBrowsing) {
        initView(context)
    }

    fun setEventListener(mWebViewFunctionsListener: WebViewFunctionsListener){
        this.mWebViewFunctionsListener = mWebViewFunctionsListener;
    }

    private fun initView(context: Context) {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        settings.javaScriptEnabled = true;
        settings.useWideViewPort = true;
        settings.loadWithOverviewMode = true;
        settings.builtInZoomControls = true;
        settings.setSupportZoom(true);
        settings.displayZoomControls=true;
        settings.javaScriptCanOpenWindowsAutomatically = true;
        settings.allowFileAccess = true;
        settings.pluginState= WebSettings.PluginState.ON;
        settings.domStorageEnabled = true;
        settings.setSupportMultipleWindows(true);
        isVerticalScrollBarEnabled=false;
        settings.setAppCacheEnabled(true);
        // Must be read before setHWAppUserAgentString runs, or the stored default would already
        // carry the suffix.
        standardUserAgentString = settings.userAgentString;
        setHWAppUserAgentString()
    }

    /**
     * Installs a WebViewClient on the given webView, which need not be this instance; the
     * swipeRefreshLayout it receives is stopped on every page start.
     */
    fun setHWWebViewClientStandard(
        currentActivity: Activity,
        webView: HWWebView,
        swipeRefreshLayout: SwipeRefreshLayout,
        dashboardUrl:String,
        standardUserAgentString:String
    ){
        webView.webViewClient = object : WebViewClient() {
            // Checks run in order: tel, mailto, pdf, Word, and then everything else loads in
            // place. Every branch returns true, so WebView never loads the URL on its own, and a
            // mailto link that contains .pdf is treated as mail.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                println("pdf  "+url);
                if (url.startsWith("tel:")) {
                    // ACTION_DIAL only fills in the dialer; if no app handles it, the exception is
                    // logged and the link is still consumed.
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    try {
                        currentActivity.startActivity(intent)
                    }catch ( e:android.content.ActivityNotFoundException) {
                        println("ActivityNotFoundException tel "+e)
                    }
                    return true
                }

                if (url.startsWith("mailto:")) {

                // The parsed recipient, body, subject and cc go into an ACTION_SEND intent typed
                // as an email message.
                val mailTo = MailTo . parse (url);
                val i = Intent(Intent.ACTION_SEND)
                i.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(mailTo.to));
                i.putExtra(Intent.EXTRA_TEXT   , mailTo.body);
                i.putExtra(Intent.EXTRA_SUBJECT, mailTo.subject);
                i.putExtra(Intent.EXTRA_CC     , mailTo.cc);
                i.type = "message/rfc822";

                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or   Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;

                try {
                    currentActivity.startActivity(i);
                }catch ( e:android.content.ActivityNotFoundException) {
                    println("ActivityNotFoundException MailToee3 "+e)

                }
                return  true;

            }

            if(url.contains(".pdf")){


                val intent = Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url),"application/pdf");
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or   Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;

                try {
                    currentActivity.startActivity(intent);
                }catch ( e:android.content.ActivityNotFoundException) {

                    println("ActivityNotFoundException MailToee3 "+e)

                }
                return true;
            }


                // Word documents are sent with a Word type; as in the pdf branch, a missing
                // handler is only logged.
                if(url.contains(".doc")||url.contains(".docx")){
                    println("doc "+url)
                    val intent = Intent(Intent.ACTION_VIEW);
                    // A URL containing .docx, for example report.docx, gets the Open XML type; any
                    // other .doc match gets application/msword.
                    intent.setDataAndType(Uri.parse(url),if (url.contains(".docx")) "application/vnd.openxmlformats-officedocument.wordprocessingml.document" else "application/msword");
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or   Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
                    try {
                        currentActivity.startActivity(intent);
                    }catch ( e:android.content.ActivityNotFoundException) {
                        println("ActivityNotFoundException doc "+e)
                    }
                    return true;
                    
                }




            // Ordinary links load in this same WebView rather than in an external browser.
            view.loadUrl(url)

              return true
            }

            // Newer overload; it defers to WebViewClient's default behaviour.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if(mWebViewFunctionsListener != null){
                    mWebViewFunctionsListener!!.onPageStartAction();
                }
                // A page start ends any pull-to-refresh animation.
                swipeRefreshLayout.isRefreshing = false;
                loadingStarted = true;
                Log.e(loadingFinished.toString(), "loadingHwf")
            }
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Clears the resource cache after every page, including files on disk, so later
                // loads fetch their resources again.
                view.clearCache(true);
                loadingFinished = true;
                if(mWebViewFunctionsListener != null){
                    mWebViewFunctionsListener!!.onPageFinishedAction();
                }
                webView.url

                Log.e(loadingStarted.toString(), "loadingHwfstrt")
                Log.e(webView.title.toString(), "getTitlegggg")
                Log.e(webView.url.toString(), "getUrlllll")
                val title = webView.title.toString()
                val url = webView.url.toString()

            } // end of onPageFinished method
        }// end of WebViewClient
    }

    /**
     * Installs an HWWebChromeClient bound to the given activity, so fullscreen video comes from
     * that base class, and adds window and progress handling on top.
     */
    fun setHWWebViewClientChrome(webView: HWWebView,activityDashboard: Activity,spinner: ProgressBar){
        webView.webChromeClient  = object : HWWebChromeClient(activityDashboard) {
            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                // For a new-window request, the link's URL comes from the last hit test; with no
                // URL, nothing opens.
                val result = view.hitTestResult
                val data = result.extra
                if (data == null) {
                    return false
                }
                val context: Context = activityDashboard
                val builder = CustomTabsIntent.Builder()
                val customTabsIntent = builder.build()
                // The link opens in a Custom Tab over the activity; returning false tells WebView
                // that no window was created, so resultMsg is never sent.
                customTabsIntent.launchUrl(context, Uri.parse(data))
                return false
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Every progress update hides the page behind the spinner, and only 100 swaps them
                // back: at 40 the spinner shows, and at 100 the page shows.
                webView.visibility = View.INVISIBLE
                spinner.visibility = View.VISIBLE

                if (newProgress == 100) {
                    spinner.visibility = View.GONE
                    webView.visibility = View.VISIBLE
                }
            }
        }
    }

    public fun setHWAppUserAgentString(){
        // For example, a stock agent S becomes S/HW_APP_ANDROID; the string is rebuilt from the
        // stored default on every call.
        settings.userAgentString = standardUserAgentString + "/" + HW_APP_USER_AGENT_STRING;
    }

    public fun restoreDefaultUserAgentString(){
        // Removes the suffix by writing the stored default back.
        settings.userAgentString = standardUserAgentString;
    }

    public fun getStandardUserAgentString():String{
        Log.e("user",standardUserAgentString.toString())
        return standardUserAgentString!!;
    }

    public fun setStandardUserAgentString(standardUserAgentString:String){
        // Only replaces the stored base; the live user agent changes at the next call to
        // setHWAppUserAgentString or restoreDefaultUserAgentString.
        this.standardUserAgentString = standardUserAgentString;
    }
}
