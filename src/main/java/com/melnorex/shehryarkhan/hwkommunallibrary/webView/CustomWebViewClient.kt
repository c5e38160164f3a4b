/*
 * Routes link taps from a WebView to other apps and shows the page's images in a full-screen
 * viewer. Both shouldOverrideUrlLoading overrides run the same chain of checks: a dial intent, an
 * email send intent for mailto:, a Fresco-backed image viewer for links containing showpic, typed
 * ACTION_VIEW intents picked by substring checks on the URL, and Custom Tabs as the fallback. When
 * no app can take an intent, they post a NotificationCenter message. onPageFinished restyles the
 * page through JavaScript and stores three separator-joined strings: img sources, image captions
 * and anchor hrefs. The viewer parses those strings on each showpic tap, so it sees whatever the
 * asynchronous page-finished callbacks last stored, and empty strings before they first run.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.webView

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.os.Build
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.widget.NestedScrollView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.ImageViewerOverlay
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.stfalcon.frescoimageviewer.ImageViewer

import java.util.HashMap
import java.util.logging.Logger

/**
 * Holds the Activity used to start intents, read colours and post notifications, and the WebView
 * whose pages it scripts in onPageFinished. The overrides only run once an instance is set as that
 * WebView's client.
 */
@Suppress("NAME_SHADOWING")
class CustomWebViewClient(
    private var activity: Activity,
    private var webViewInner: WebView
) : WebViewClient() {

    private val config = AppConfig()

    /**
     * Raw result of the getImages script: a leading + and then every img src, each followed by +,
     * as evaluateJavascript hands it to the callback. It stays empty until that callback runs.
     */
    private var imgString = ""
    /**
     * Raw result of the getImagesTitle script, built like imgString with one caption slot per img
     * in page order.
     */
    private var imgTitleString = ""
    /**
     * Raw result of the getLongImages script: every anchor href joined with Ü instead of +. Only
     * the showpic branches read it.
     */
    private var imgLongString = ""

    /**
     * Anchor hrefs that contain showpic, rebuilt on each showpic tap. The tapped URL's index in
     * this list becomes the viewer's start position.
     */
    private var listImageLongUrls: ArrayList<String> =  ArrayList()
    /**
     * Captions parsed from imgTitleString in showPicker. changeFullImageDetails reads them by
     * viewer position.
     */
    private var listImageTitles: MutableList<String> = ArrayList()
    /**
     * Image sources parsed from imgString in showPicker and handed to the viewer as its page list.
     */
    private var listUrlTest: MutableList<String> =  ArrayList()

    /**
     * Entry point before API 24; on API 24 and above the framework calls the WebResourceRequest
     * overload instead. The chain mirrors that overload, except that it has no .html branch and
     * its outer catch posts no URL. Every path returns true, so the WebView never navigates itself
     * and a link only leaves through an intent.
     */
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        Log.e("toast reform", "shouldOverrideUrlLoading  $url")
        Logger.getLogger(CustomWebViewClient::class.java.name).warning("shouldOverrideUrlLoading  $url")
        println("shouldOverrideUrlLoading  $url")
        // url is asserted non-null here, so a null url throws before any branch runs.
        if (url!!.startsWith("")) {

            // ACTION_DIAL opens the dialer with the URI's number filled in and places no call, so
            // it needs no call permission.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
            activity.startActivity(intent)

            return true

        } else if (url.startsWith("mailto:")) {
            println("mailto  $url")
            // MailTo.parse splits the mailto: URI into recipient, subject, body and cc, and those
            // parts go into the send intent's extras.
            val mt = MailTo.parse(url)
            val i = Intent(Intent.ACTION_SEND)
            i.putExtra(Intent.EXTRA_EMAIL, arrayOf(mt.to))
            i.putExtra(Intent.EXTRA_TEXT, mt.body)
            i.putExtra(Intent.EXTRA_SUBJECT, mt.subject)
            i.putExtra(Intent.EXTRA_CC, mt.cc)
            // The rfc822 MIME type lets email apps match the ACTION_SEND intent.
            i.type = "message/rfc822"
            // NEW_TASK starts the target in its own task, and EXCLUDE_FROM_RECENTS keeps that task
            // out of the recents list. The same pair recurs on the ACTION_VIEW and Custom Tabs
            // intents below.
            i.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            try {
                activity.startActivity(i)
            } catch (ee: ActivityNotFoundException) {
                println("ActivityNotFoundException MailToee3 $ee")
                Log.e("toast reform", "no email app installed")
                val map = HashMap<String, String>()
                map[noEmailApp] = noEmailApp
                NotificationCenter.postNotification(activity, NotificationType.NoEmailAppFound, map)
            }
            return true


        } else {
            if (url.isNotEmpty()) {
                println("pdf  $url")
                // This try covers every typed ACTION_VIEW launch below. If no installed app
                // handles the MIME type, the exception lands in the outer catch, and
                // NoBrowserAppFound is posted even for a PDF or an image.
                try {
                    if (url.contains("showpic")) {

                        // The href list is rebuilt from imgLongString on each tap, so it reflects
                        // the last page whose getLongImages callback has run.
                        val listOfUrls = stringToWords(imgLongString)
                        var indexOfUrl = 0

                        // If imgLongString yields no pieces, nothing is parsed and indexOfUrl
                        // stays 0, so the viewer opens at its first image.
                        if (listOfUrls.isNotEmpty()) {
                            listImageLongUrls = listOfUrls as ArrayList<String>

                            // The first and last pieces are dropped. The two removals expect at
                            // least two pieces.
                            listImageLongUrls.removeAt(0)
                            listImageLongUrls.removeAt(listImageLongUrls.size - 1)
                            println("listImageLongUrls" + listImageLongUrls.size)

                            // Removing through the iterator lets the list shrink inside the loop
                            // without a ConcurrentModificationException. Only hrefs containing
                            // showpic survive.
                            val iter = listImageLongUrls.iterator()
                            while (iter.hasNext()) {
                                val str = iter.next()

                                if (!str.contains("showpic")){
                                    iter.remove()
                                }

                            }
                            for (listImageLongUrl in listImageLongUrls) {
                                println("listImageLongUrls $listImageLongUrl")
                            }

                            // indexOf compares whole strings, so the tapped URL must equal an href
                            // exactly; otherwise -1 is passed on as the start position. The index
                            // counts showpic anchors while the viewer pages through img sources,
                            // so the right image opens only when the nth showpic link matches the
                            // nth img.
                            indexOfUrl = listImageLongUrls.indexOf(url)
                            println("indexOfUrl $indexOfUrl")
                        }

                        // The status bar turns black while the viewer is open, and the dismiss
                        // listener in showPicker sets it back to white. API 23 and later use the
                        // theme-aware getColor, API 21 and 22 use the older overload, and earlier
                        // versions leave the bar unchanged.
                        if (Build.VERSION.SDK_INT >= 23) {
                            activity.window.statusBarColor =
                                activity.resources.getColor(R.color.colorBlack, activity.theme)
                        } else if (Build.VERSION.SDK_INT >= 21) {
                            @Suppress("DEPRECATION")
                            activity.window.statusBarColor =
                                activity.resources.getColor(R.color.colorBlack)
                        }

                        // Opens the gallery only after the status bar change, so the black bar is
                        // already in place when the viewer appears.
                        showPicker(indexOfUrl)


                    } else if (url.contains(".pdf")) {
                        // The isBrowserInstalled result is only printed; the PDF intent is
                        // launched either way.
                        println("" + isBrowserInstalled(url))
                        val intent = Intent(Intent.ACTION_VIEW)
                        // setDataAndType sets the URI and MIME type in one call, because a
                        // separate setData or setType call clears the other value.
                        intent.setDataAndType(Uri.parse(url), "application/pdf")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains(".doc") || url.contains("")) { // Word document
                        println("doc $url")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "application/pdf")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains(".pdf")) { // PDF file
                        println("pdf $url")
                        println("" + isBrowserInstalled(url))
                        val intent = Intent(Intent.ACTION_VIEW) // open with PDF viewer app
                        intent.setDataAndType(Uri.parse(url), "application/pdf")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains("") || url.contains("")) {
                        println("" + url)
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "application/vnd.ms-powerpoint")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains("") || url.contains("")) {
                        println("Excel $url")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "application/vnd.ms-excel")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains(".zip") || url.contains("")) { // ZIP file
                        println("zip $url")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "application/x-wav")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains("")) {
                        println("$url")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "application/rtf")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains(".wav") || url.contains("")) { // WAV audio file
                        println("WAV $url")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "audio/x-wav")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains(".gif")) { // GIF file
                        println("GIF $url")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "image/gif")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png")) { // JPG file
                        println("JPG $url")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "image/jpeg")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains(".txt")) { // Text file
                        println("Text $url")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "text/plain")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains("") || url.contains("") || url.contains(".mpeg")
                        || url.contains("") || url.contains("") || url.contains(
                            ".avi"
                        )
                    ) { // Video files
                        println("Video $url")
                        val intent = Intent(Intent.ACTION_VIEW)
                        // The video wildcard type lets any video player match, whatever the
                        // container.
                        intent.setDataAndType(Uri.parse(url), "video/*")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)

                    } else {
                        // URLs that match no type check open in a Custom Tab. This inner catch
                        // handles a missing browser itself, so the outer catch only sees failures
                        // from the typed intents.
                        try {

                            println("teretre $url")

                            val builder = CustomTabsIntent.Builder()

                            val customTabsIntent =
                                builder.build()
                            // The flags go on the Custom Tabs intent before launchUrl, because
                            // launchUrl starts that same intent.
                            customTabsIntent.intent.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            customTabsIntent.launchUrl(activity, Uri.parse(url))

                        } catch (ee: ActivityNotFoundException) {
                            println("ActivityNotFoundException CustomTabsIntent $ee")

                            callNoBrowserAlert(url)
                        }
                    }
                } catch (ee: ActivityNotFoundException) {
                    // This catch posts NoBrowserAppFound without the isUrl entry that
                    // callNoBrowserAlert adds.
                    println("ActivityNotFoundException jjjjjjj  $ee")
                    val map = HashMap<String, String>()
                    map[noBrowserApp] = noBrowserApp
                    NotificationCenter.postNotification(activity, NotificationType.NoBrowserAppFound, map)
                }

            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                // Custom Tab launch for http and https; in this overload a failure is only
                // printed.
                try {

                    val builder = CustomTabsIntent.Builder()

                    val customTabsIntent =
                        builder.build()
                    customTabsIntent.intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    customTabsIntent.launchUrl(activity, Uri.parse(url))

                } catch (ee: ActivityNotFoundException) {
                    println("ActivityNotFoundException https $ee")
                }
            }
            return true
        }
    }

    private fun getMimeType(url: String): String? {
        val parts = url.split("""\.""".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        val extension: String? = parts[parts.size - 1]
        return if (extension != null) MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) else null
    }

    /**
     * Resolves an ACTION_VIEW intent for the URL against the package manager and returns true when
     * some activity would handle it. It starts nothing.
     */
    fun isBrowserInstalled(url: String): Boolean? {
        val uri: Uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        return intent.resolveActivity(activity.packageManager) != null
    }

    /**
     * Trims the input, splits it on the delimiters in the spread array and drops empty pieces. The
     * showpic branches feed it imgLongString.
     */
    private fun stringToWords(s: String): List<String> = s.trim().splitToSequence(*charArrayOf())
        .filter { it.isNotEmpty() }.toList()

    /**
     * Link-tap entry point from API 24 onward. The safe call turns a null request into the text
     * null, which then goes through the same checks. As in the older overload, every path returns
     * true.
     */
    @SuppressLint("ObsoleteSdkInt")
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url.toString()

        if (url.startsWith("")) {

            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
            activity.startActivity(intent)

            return true

        } else if (url.startsWith("mailto:")) {
            println("mailto  $url")
            // Same mail handling as the older overload: the parsed recipient, body, subject and cc
            // go into ACTION_SEND extras, and a missing email app posts NoEmailAppFound.
            val mt = MailTo.parse(url)
            val i = Intent(Intent.ACTION_SEND)
            i.putExtra(Intent.EXTRA_EMAIL, arrayOf(mt.to))
            i.putExtra(Intent.EXTRA_TEXT, mt.body)
            i.putExtra(Intent.EXTRA_SUBJECT, mt.subject)
            i.putExtra(Intent.EXTRA_CC, mt.cc)
            i.type = "message/rfc822"
            i.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            try {
                activity.startActivity(i)
            } catch (ee: ActivityNotFoundException) {
                println("ActivityNotFoundException MailTo  $ee")
                Log.e("toast reform", "no email app installed")
                val map = HashMap<String, String>()
                map[noEmailApp] = noEmailApp
                NotificationCenter.postNotification(activity, NotificationType.NoEmailAppFound, map)
            }

            return true


        } else {
            if (url.isNotEmpty()) {
                println("pdf  $url")
                try {
                    if (url.contains("showpic")) {
                        // Same showpic parsing as the older overload: drop the end pieces, keep
                        // showpic hrefs, then use the tapped URL's index as the start position.
                        var listOfUrls = stringToWords(imgLongString)
                        var indexOfUrl = 0

                        if (listOfUrls.isNotEmpty()) {
                            listImageLongUrls = listOfUrls as ArrayList<String>

                            listImageLongUrls.removeAt(0)
                            listImageLongUrls.removeAt(listImageLongUrls.size - 1)
                            println("listImageLongUrls" + listImageLongUrls.size)

                            val iter = listImageLongUrls.iterator()
                            while (iter.hasNext()) {
                                val str = iter.next()

                                if (!str.contains("showpic")){
                                    iter.remove()
                                }

                            }
                            for (listImageLongUrl in listImageLongUrls) {
                                println("listImageLongUrls $listImageLongUrl")
                            }

                            indexOfUrl = listImageLongUrls.indexOf(url)
                            println("indexOfUrl $indexOfUrl")
                        }

                        if (Build.VERSION.SDK_INT >= 23) {
                            activity.window.statusBarColor =
                                activity.resources.getColor(R.color.colorBlack, activity.theme)
                        } else if (Build.VERSION.SDK_INT >= 21) {
                            @Suppress("DEPRECATION")
                            activity.window.statusBarColor =
                                activity.resources.getColor(R.color.colorBlack)
                        }

                        showPicker(indexOfUrl)


                    } else if (url.contains(".pdf")) {
                        println("" + isBrowserInstalled(url))
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "application/pdf")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains(".doc") || url.contains("")) { // Word document
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "application/pdf")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains(".pdf")) { // PDF file
                        println("" + isBrowserInstalled(url))
                        val intent = Intent(Intent.ACTION_VIEW) // open with PDF viewer app
                        intent.setDataAndType(Uri.parse(url), "application/pdf")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains("") || url.contains("")) {
                        println("Powerpoint")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "application/vnd.ms-powerpoint")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains("") || url.contains("")) {
                        println("Excel")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "application/vnd.ms-excel")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains(".zip") || url.contains("")) { // ZIP file
                        println("WAV")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "application/x-wav")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains("")) {
                        println("")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "application/rtf")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains(".wav") || url.contains("")) { // WAV audio file
                        println("WAV")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "audio/x-wav")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains(".gif")) { // GIF file
                        println("GIF")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "image/gif")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png")) { // JPG file
                        println("JPG")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "image/jpeg")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains(".txt")) { // Text file
                        println("Text")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "text/plain")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)
                    } else if (url.contains(".html")) { // HTML file
                        println("html")
                        // .html links open in a Custom Tab with no catch of their own. A missing
                        // browser falls to the outer catch, which reports the URL.
                        val builder = CustomTabsIntent.Builder()
                        val customTabsIntent = builder.build()
                        customTabsIntent.intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        customTabsIntent.launchUrl(activity, Uri.parse(url))
                    } else if (url.contains("") || url.contains("") || url.contains(".mpeg")
                        || url.contains("") || url.contains("") || url.contains(
                            ".avi"
                        )
                    ) { // Video files
                        println("Video")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(url), "video/*")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        activity.startActivity(intent)

                    } else { // Not recognized
                        // Fallback for URLs that match no type check. A missing browser posts
                        // NoBrowserAppFound together with the URL.
                        try {

                            val builder = CustomTabsIntent.Builder()
                            val customTabsIntent =
                                builder.build()

                            customTabsIntent.intent.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            customTabsIntent.launchUrl(activity, Uri.parse(url))

                        } catch (ee: ActivityNotFoundException) {
                            println("ActivityNotFoundException CustomTabsIntent  $ee")
                            callNoBrowserAlert(url)
                        }
                    }
                } catch (ee: ActivityNotFoundException) {
                    println("ActivityNotFoundException hhhhhhh  $ee")

                    // Unlike the older overload, the outer catch here includes the failed URL,
                    // through callNoBrowserAlert.
                    callNoBrowserAlert(url)
                }
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                try {
                    val builder = CustomTabsIntent.Builder()
                    val customTabsIntent = builder.build()

                    customTabsIntent.intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    customTabsIntent.launchUrl(activity, Uri.parse(url))
                } catch (ee: ActivityNotFoundException) {
                    println("ActivityNotFoundException httpee  $ee")

                    // A failed http or https launch also reports the URL here, where the older
                    // overload only prints.
                    callNoBrowserAlert(url)

                }
            }
            return true
        }
    }

    /**
     * Sheet that holds the caption inside the viewer overlay. It is assigned in showPicker, so
     * changeFullImageDetails must not run before the first showPicker call, or the lateinit access
     * throws.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>

    /**
     * Caption text view and the button that toggles the sheet, both taken from the overlay built
     * in showPicker.
     */
    private lateinit var detailsFullScreenTextView: TextView
    private lateinit var fullDetailsBtnImageView: ImageView

    /**
     * Viewer from the last showPicker call. The close button's listener reads it only when
     * clicked, after show() has assigned it.
     */
    private lateinit var imageViewer: ImageViewer

    private val mainConfig = MainConfig()

    /**
     * Builds the full-screen gallery. It parses imgString into image URLs and imgTitleString into
     * captions, initialises Fresco, wires an overlay with a caption sheet and a close button, and
     * shows the viewer at position. Each call re-parses both strings and builds a new overlay and
     * viewer.
     */
    @Suppress("DEPRECATION")
    private fun showPicker(position: Int) {
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The screen height in pixels sizes the caption sheet further down.
        val height: Int = displayMetrics.heightPixels

        val width = displayMetrics.widthPixels

        Log.e("showPicker()", "")
        val listOfUrls = stringToWordsPlus(imgString)

        // If imgString yields no pieces, listUrlTest keeps the list from the previous call.
        // Otherwise its first and last pieces are dropped, and both removals expect at least two
        // pieces.
        if (listOfUrls.isNotEmpty()) {
            listUrlTest = listOfUrls as ArrayList<String>

            listUrlTest.removeAt(0)
            listUrlTest.removeAt(listUrlTest.size - 1)

            println("listUrlTest" + listUrlTest.size)
            for (listUrlTe in listUrlTest) {
                println("listUrlTest $listUrlTe")
            }

        }

        val listOfTitles = stringToWordsPlus(imgTitleString)

        // Captions get the same trimming and end removal. changeFullImageDetails later picks them
        // by viewer position.
        if (listOfTitles.isNotEmpty()) {
            listImageTitles = listOfTitles as ArrayList<String>

            listImageTitles.removeAt(0)
            listImageTitles.removeAt(listImageTitles.size - 1)

            println("listImageTitles" + listImageTitles.size)
            if (listImageTitles.isNotEmpty()) {
                for (listImageTitl in listImageTitles) {
                    println("listImageTitles $listImageTitl")
                }
            }
        }

        // Fresco is set up with progressive JPEG decoding, resize and rotate for network images,
        // and downsampling. This happens before the builder, because the viewer loads its images
        // through Fresco.
        val config = ImagePipelineConfig.newBuilder(activity)
            .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
            .setResizeAndRotateEnabledForNetwork(true)
            .setDownsampleEnabled(true)
            .build()
        Fresco.initialize(activity, config)
        // The builder gets a first overlay here, and the setOverlayView call just before show()
        // replaces it with the overlay wired below. Every page change calls changeFullImageDetails
        // with the new position.
        val imageViewerBuilder = ImageViewer.Builder(activity, listUrlTest).setStartPosition(position)
            .setImageChangeListener { position ->
                changeFullImageDetails(position)
            }.setOverlayView(ImageViewerOverlay(activity))

        val overlay = ImageViewerOverlay(activity)


        // These views come from the overlay that is finally shown, so the fields point at what the
        // user sees.
        detailsFullScreenTextView = overlay.findViewById(R.id.upon_image_view_text)

        fullDetailsBtnImageView = overlay.findViewById(R.id.text_segment_imageView)
        val closeFullImagePIcker: ImageView = overlay.findViewById(R.id.close_btn) as ImageView
        closeFullImagePIcker.setOnClickListener {
            imageViewer?.onDismiss()
        }

        // The start image's caption is set directly when the position falls within the titles
        // list.
        if (position < listImageTitles.size){
            overlay.findViewById<TextView>(R.id.upon_image_view_text).text = listImageTitles[position]

        }

        // ScrollingMovementMethod lets a long caption scroll inside its text view.
        overlay.findViewById<TextView>(R.id.upon_image_view_text).movementMethod =
            ScrollingMovementMethod()

        // The sheet is made as tall as the screen minus HelperDate().dpsToPixels(activity, 110).
        // For example, a 2000 px screen and a returned 330 give a 1670 px sheet, and requestLayout
        // applies the new height.
        bottomSheetBehavior = BottomSheetBehavior.from(overlay.findViewById<View>(R.id.bottom_sheet) as NestedScrollView)
        val nestedScrollView = overlay.findViewById<View>(R.id.bottom_sheet) as NestedScrollView
        nestedScrollView.layoutParams.height = height - HelperDate().dpsToPixels(activity, 110)
        overlay.findViewById<View>(R.id.bottom_sheet).requestLayout()

        // The caption button toggles the sheet: any state other than expanded expands it, and
        // expanded collapses it.
        overlay.findViewById<View>(R.id.text_segment_imageView)
            .setOnClickListener {
                if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    bottomSheetBehavior
                        .state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }

        // Dismissing the viewer sets the status bar back to white, with the same API split used
        // when it was turned black.
        imageViewer = imageViewerBuilder.setOverlayView(overlay).setOnDismissListener {
            Log.e("listGaso()", "setOnDismissListener")

            if (Build.VERSION.SDK_INT >= 23){
                activity.window.statusBarColor = activity.resources.getColor(R.color.colorWhite, activity.theme)
            } else if ( Build.VERSION.SDK_INT >= 21){
                @Suppress("DEPRECATION")
                activity.window.statusBarColor = activity.resources.getColor(R.color.colorWhite)
            }

        }.show()

    }

    /**
     * Same trimming, splitting and empty-piece filtering as stringToWords, used here for the img
     * sources and captions.
     */
    private fun stringToWordsPlus(s: String): List<String> = s.trim().splitToSequence(*charArrayOf())
        .filter { it.isNotEmpty() }.toList()

    /**
     * Keeps the caption UI in step with the viewer page. For titles A and an empty string:
     * position 0 shows the button, collapses the sheet and shows A; position 1 hides the button
     * and sheet and clears the text; position 2 is out of range and hides both. With no titles at
     * all, the button and sheet are always hidden.
     */
    private fun changeFullImageDetails(position: Int) {
        if (listImageTitles.isEmpty()) {
            fullDetailsBtnImageView.visibility = View.INVISIBLE
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        } else {
            if (position < listImageTitles.size) {
                val details = listImageTitles[position]
                if (details.isNotEmpty()) {
                    fullDetailsBtnImageView.visibility = View.VISIBLE
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    detailsFullScreenTextView.text = details
                } else {
                    fullDetailsBtnImageView.visibility = View.INVISIBLE
                    detailsFullScreenTextView.text = ""
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                }
            } else {
                fullDetailsBtnImageView.visibility = View.INVISIBLE
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }

    /**
     * Posts NoBrowserAppFound with noBrowserApp as both key and value, plus the failed URL under
     * isUrl.
     */
    private fun callNoBrowserAlert(url: String){
        val map = HashMap<String, String>()
        map[noBrowserApp] = noBrowserApp
        map["isUrl"] = url
        NotificationCenter.postNotification(activity, NotificationType.NoBrowserAppFound, map)
    }

    /**
     * After each page load, restyles the body and images and collects three strings through
     * JavaScript. evaluateJavascript exists only from API 19, so older versions just log. The
     * callbacks run later on the main thread, so the three stored strings change after this method
     * returns.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        if (Build.VERSION.SDK_INT >= 19) {
            Log.e("toast reform", "web view load finished SDK_INT")
            println("loadfinished SDK_INT ")

            // Sets the body's font family and webkit text size adjustment through inline styles
            // before the images are resized.
            webViewInner.evaluateJavascript("""javascript:window.document.getElementsByTagName('body')[0].style.fontFamily =\"-apple-system\";""", null)

            webViewInner.evaluateJavascript("""javascript:window.document.getElementsByTagName('body')[0].style.webkitTextSizeAdjust='\(300)%';""",null)

            // Stretch every image to the full width
            webViewInner.evaluateJavascript("""
            for (var j=0;j<document.images.length;j++) {
                document.images[j].style.width = '100%';
                document.images[j].style.height = 'auto';
            }
            """, null)

            //getImages
            webViewInner.evaluateJavascript("""
                (function getImages(){
            var objs = window.document.getElementsByTagName('img');
            var imgScr = '+';
            for(var i=0;i<objs.length;i++){
            imgScr = imgScr + objs[i].src + '+';
            };
            return imgScr;
            })();
            """){
                println("images SDK_INT $it")
                // Stores the img source string as the callback delivers it, and posts
                // WebViewOnPageFinished with it under isSuccess.
                imgString = it.toString()

                val map = HashMap<String, String>()
                map["isSuccess"] = it
                NotificationCenter.postNotification(activity, NotificationType.WebViewOnPageFinished, map)
            }

            //getImageTitle
            webViewInner.evaluateJavascript("""
                (function getImagesTitle(){
    var objs = document.getElementsByTagName('img');
    var title = '+';
    for(var i=0;i<objs.length;i++){
		var titleTemp = objs[i].title;

		if ( titleTemp === '' ) {
			var figure = objs[i].parentNode.parentNode;

			if ( typeof figure !== 'undefined' && figure ) {
				var tagName = figure.tagName.toUpperCase();

				if ( tagName === 'FIGURE' ) {

					var figcaption = figure.children[1];

					if ( typeof figcaption !== 'undefined' && figcaption ) {
                        var tagNameCaption = figcaption.tagName.toUpperCase();

                        if ( tagNameCaption === 'FIGCAPTION' ) {

                            titleTemp = figcaption.innerHTML;

                        }


                    }

                }


            }
        }

         title = title + titleTemp + '+';
    };
    return title;

})();
            """) {
                println("images SDK_INT $it")
                // Each caption is the img's title. When that is empty and the img's grandparent is
                // a figure whose second child is a figcaption, the caption is that child's
                // innerHTML; otherwise the empty title stays. The string is stored and posted as
                // WebViewOnPageFinishedTitles under isTitle.
                imgTitleString = it.toString()
                val map = HashMap<String, String>()
                map["isTitle"] = it
                NotificationCenter.postNotification(activity, NotificationType.WebViewOnPageFinishedTitles, map)
            }
            
                // long images
                webViewInner.evaluateJavascript("""
                (function getLongImages(){
            var objs = window.document.getElementsByTagName('a');
            var imgScr = 'Ü';
            for(var i=0;i<objs.length;i++){
            imgScr = imgScr + objs[i].href + 'Ü';
            };
            return imgScr;
            })();
            """){
                    println("images SDK_INT $it")
                    // Stores the anchor href string and posts WebViewOnPageFinishedLongImages with
                    // it under isLongImages. Only the showpic branches read this string back.
                    imgLongString = it.toString()

                    val map = HashMap<String, String>()
                    map["isLongImages"] = it
                    NotificationCenter.postNotification(activity, NotificationType.WebViewOnPageFinishedLongImages, map)

            }
            

        } else {
            Log.e("toast reform", "web view load finished")
            println("loadfinished ")

        }
    }

    /**
     * noEmailApp and noBrowserApp serve as both key and value in the notification maps posted
     * above.
     */
    companion object {
        const val noEmailApp = "noEmailApp"
        const val noBrowserApp = "noBrowserApp"

        const val imagesString = "imagesString"
        const val imagesTitleString = "imagesTitleString"
        const val indexOfImageUrl = "indexOfImageUrl"

    }
}
