package com.melnorex.shehryarkhan.hwkommunallibrary.start

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.melnorex.shehryarkhan.hwkommunallibrary.MainActivityLibrary
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.TestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The start command: launches the app as Android does (the launcher Intent to SplashScreen) with
 * the content server running, lets the routing run on the looper clock, and starts every screen
 * that opens with the Intent that was sent, printing its class name and its visible texts. First
 * run: consent; its "accept" leads to DataSync, "no" to the app start, whose button signs in
 * anonymously and opens the main screen with its dashboard. Then a second launch, signed in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1500dp")
class StartApp {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept so every screen opened during the test can be shut down afterwards.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()

    @After
    fun tearDown() {
        // Newest screen first; runCatching stops one failing shutdown from skipping the others.
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    @Test
    fun start() {
        TestSupport.server
        FirebaseAuth.resetForTests()
        FirebaseFirestore.resetForTests()
        FirebaseStart.prepare(app)
        // Cleared so the first run starts with no signed-in user left over from other tests.
        GlobalApplication.userID = ""
        GlobalApplication.userEmail = ""

        println("== first run")
        val consent = open(launchAndRoute())
        // The screen is only shown and clicked once this text is enabled.
        TestSupport.waitFor { consent.findViewById<View>(R.id.cloud_screen_datenschutz_textView).isEnabled }
        show(consent)
        consent.findViewById<View>(R.id.cloud_sync_main_yes_sync_textView).performClick()
        val dataSync = open(next())
        show(dataSync)
        dataSync.findViewById<View>(R.id.data_sync_main_no_sync_textView).performClick()
        val info = open(next())
        show(info)
        info.findViewById<View>(R.id.info_app_start_textView).performClick()
        var main = open(next())
        // The header temperature appears only after the dashboard has loaded the weather.
        TestSupport.waitFor { headerTemp(main).isNotEmpty() }
        show(main)

        println("== next launch, signed in")
        // The account from the anonymous sign-in is still held in memory, so this launch should
        // route straight to the main screen.
        main = open(launchAndRoute())
        TestSupport.waitFor { headerTemp(main).isNotEmpty() }
        show(main)
        assertEquals(MainActivityLibrary::class.java, main.javaClass)
    }

    /** The launcher Intent to SplashScreen; returns the Intent the splash routes to. */
    private fun launchAndRoute(): Intent {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = open(launch)
        println("-- ${splash.javaClass.simpleName} (routing...)")
        return next()
    }

    /** The next Intent to one of the app's screens; system screens (permission prompt) are only named. */
    private fun next(): Intent {
        while (true) {
            TestSupport.waitFor(15) { shadowOf(app).peekNextStartedActivity() != null }
            val intent = shadowOf(app).nextStartedActivity
            // An Intent without a component is a system screen, such as a permission prompt; it is
            // printed and skipped.
            if (intent.component != null) return intent
            println("-- system screen: ${intent.action}")
        }
    }

    private fun open(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        opened.add(controller)
        TestSupport.waitFor { true }
        return controller.get()
    }

    private fun headerTemp(activity: Activity): String =
        activity.findViewById<TextView?>(R.id.dashboard_header_temp_textView)?.text?.toString() ?: ""

    private fun show(activity: Activity) {
        println("-- ${activity.javaClass.simpleName}")
        val texts = ArrayList<String>()
        fun walk(v: View) {
            // isShown also skips texts inside hidden parents; newlines are joined so each text
            // prints on one line.
            if (v is TextView && v.isShown && v.text.isNotBlank()) texts.add(v.text.toString().replace("\n", " "))
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        texts.forEach { println("   $it") }
        // Drains system-screen Intents and stops at the first app screen, which is left queued for
        // next().
        while (shadowOf(app).peekNextStartedActivity()?.component == null && shadowOf(app).peekNextStartedActivity() != null)
            println("-- system screen: ${shadowOf(app).nextStartedActivity.action}")
    }
}
