/*
 * Robolectric tests that drive the app's screens and check which screen each one starts next, and
 * with which extras. The screens covered are the splash router, the main screen's bottom tabs, the
 * dashboard tiles and weather header, the settings list, session upkeep against the users store,
 * push registration and incoming push messages. Each test signs in or sets preferences first,
 * starts an activity through start(), and reads the following launch with nextStarted(). Every
 * controller that start() creates is kept in opened so that tearDown can destroy it. The Firebase
 * singletons and GlobalApplication statics are reset in setUp because they outlive a single test.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import com.melnorex.shehryarkhan.hwkommunallibrary.MainActivityLibrary
import com.melnorex.shehryarkhan.hwkommunallibrary.MyFirebaseMessagingService
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.SplashScreen
import com.melnorex.shehryarkhan.hwkommunallibrary.TestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertWithBackPressDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.SettingsFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.melnorex.shehryarkhan.hwkommunallibrary.start.FirebaseStart
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.util.Date

/** Start routing, main screen tabs, dashboard grid and header, settings tab, session upkeep, push. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1500dp")
class MainScreenJobsTest {

    /**
     * The application is cast to GlobalApplication so the tests can reach its static fields. prefs
     * and mainConfig are lazy, but JUnit builds a fresh instance for each test, so each test gets
     * its own copies.
     */
    private val app = RuntimeEnvironment.getApplication() as GlobalApplication
    private val prefs by lazy { SharedPreference(app) }
    private val mainConfig by lazy { MainConfig() }
    /**
     * auth and db are getters rather than stored values, so each access calls getInstance() again
     * and sees the instance in place after the resets in setUp.
     */
    private val auth get() = FirebaseAuth.getInstance()
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * Holds every activity controller that start() builds, in creation order, for tearDown.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()
    private val pkg = "com.melnorex.shehryarkhan.hwkommunallibrary"

    @Before
    fun setUp() {
        // TestSupport.server is read before anything else so that it exists before Firebase is
        // prepared; later tests inspect the requests it received.
        TestSupport.server
        FirebaseAuth.resetForTests()
        FirebaseFirestore.resetForTests()
        FirebaseStart.prepare(app)
        // These statics live for the whole JVM, so without this reset one test's user, links,
        // token and notification selections would leak into the next.
        GlobalApplication.userID = ""
        GlobalApplication.userEmail = ""
        GlobalApplication.datenschutzUrl = ""
        GlobalApplication.impressumUrl = ""
        GlobalApplication.deviceToken = ""
        GlobalApplication.newsSelectedNotificationModel.clear()
        GlobalApplication.calendarSelectedNotificationModel.clear()
    }

    @After
    fun tearDown() {
        // Controllers are destroyed newest first; runCatching keeps one controller that throws
        // from stopping the teardown of the rest.
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    @Test
    fun splashRoutesFirstRunConsentDataSyncLoginAndMainWithPushExtras() {
        // With no preferences stored, the splash screen routes to the first cloud screen. Each
        // preference saved below moves the route one step along.
        assertEquals("$pkg.firstCloudScreen.FirstCloudScreenMainActivity", splashRoute().component!!.className)
        prefs.save("FIRST_ACCEPTED", true)
        assertEquals("$pkg.appFirstScreens.DataSyncMainActivity", splashRoute().component!!.className)
        // A stored sign-out state sends the splash screen to login even though first run is
        // already accepted.
        prefs.save("SIGNOUT_STATE", true)
        assertEquals("$pkg.logRegistration.LoginMainActivity", splashRoute().component!!.className)
        prefs.save("SIGNOUT_STATE", false)
        // Once signed in, with SIGNOUT_STATE false, the splash screen goes to the main screen,
        // forwards both push extras unchanged and fills GlobalApplication.userID.
        val uid = signedInAnonymously()
        val main = splashRoute(Bundle().apply { putString("module_name", "hwnews"); putString("item_id", "3") })
        assertEquals(MainActivityLibrary::class.java.name, main.component!!.className)
        assertEquals("hwnews", main.getStringExtra("module_name"))
        assertEquals("3", main.getStringExtra("item_id"))
        assertEquals(uid, GlobalApplication.userID)
        // the main screen opens the pushed article
        start(main)
        // Started with module_name hwnews and item_id 3, the main screen goes on to start the news
        // screen with the same item id.
        val news = nextStarted()
        assertEquals("$pkg.modules.news.NewsMainActivity", news.component!!.className)
        assertEquals("3", news.getStringExtra("item_id"))
    }

    @Test
    fun bottomTabsSwitchBetweenDashboardAndSettings() {
        signedInAnonymously()
        val main = start(Intent(app, MainActivityLibrary::class.java)) as MainActivityLibrary
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Fragments are looked up by their class's simple name. Switching tabs hides and shows the
        // same fragment objects instead of replacing them, which is why these references stay
        // valid across both switches.
        val dashboard = main.supportFragmentManager.findFragmentByTag(DashboardFragment::class.java.simpleName)!!
        assertTrue(dashboard.isVisible)
        tabs.selectedItemId = R.id.settings
        val settings = main.supportFragmentManager.findFragmentByTag(SettingsFragment::class.java.simpleName)!!
        assertTrue(settings.isVisible)
        assertTrue(dashboard.isHidden)
        tabs.selectedItemId = R.id.homepage
        assertTrue(dashboard.isVisible)
        assertTrue(settings.isHidden)
    }

    @Test
    fun eachDashboardTileStartsItsModuleAndTheUrlTileTheHomepageWithUrlAndTitle() {
        signedInAnonymously()
        val main = start(Intent(app, MainActivityLibrary::class.java))
        val grid = main.findViewById<RecyclerView>(R.id.dashboard_fragment_main_recycler_view)
        val modules = listOf("modules.calendar.calendarMainActivity.CalendarMainActivity",
            "modules.news.NewsMainActivity", "modules.weather.weatherMainActivity.WeatherMainActivity",
            "modules.homepage.HomepageMainActivity", "modules.firmenliste.firmenlisteMainActivity.FirmenlisteMainActivity",
            "modules.gastronomie.gastronomieMainActivity.GastronomieMainActivity",
            "modules.vereinsliste.vereinslisteMainActivity.VereinsMainActivity",
            "modules.mitarbeiter.mitarbeiterMainActivity.MitarbeiterMainActivity",
            "modules.geoMapI.geoMapIMainActivity.GeoMapIMainActivity",
            "modules.geoMapII.geoMapIIMainActivity.GeoMapIIMainActivity",
            "modules.abfallkalendar.abfallMainActivity.AbfallMainActivity",
            "modules.notdienste.notdiensteMainActivity.NotdiensteMainActivity",
            "modules.maengelmeldungs.maengelmeldungsMainActivity.MaengelmeldungsMainActivity")
        // The grid holds 15 items: the 13 modules, the URL tile and position 0. Position 0 is
        // never tapped, so module i sits at position i + 1 (for example, calendar at position 1)
        // and the URL tile at position 14.
        assertEquals(modules.size + 2, grid.adapter!!.itemCount)
        modules.forEachIndexed { i, module ->
            tap(grid, i + 1)
            val intent = nextStarted()
            assertEquals("$pkg.$module", intent.component!!.className)
            // The default here is true, so the check passes only if the homepage tile actually
            // puts FORMULAR_MODULE as false.
            if (module.endsWith("HomepageMainActivity")) assertFalse(intent.getBooleanExtra("FORMULAR_MODULE", true))
        }
        // The last tile opens the same homepage screen, but in URL mode: the flag must be present
        // and true, with the page address and title passed along.
        tap(grid, modules.size + 1)
        val url = nextStarted()
        assertEquals("$pkg.modules.homepage.HomepageMainActivity", url.component!!.className)
        assertTrue(url.getBooleanExtra("FORMULAR_MODULE", false))
        assertEquals("http://localhost:8089/homepage/seite2", url.getStringExtra("URL_MODULE_URL_VALUE"))
        assertEquals("Bürgerservice", url.getStringExtra("URL_MODULE_TITLE_VALUE"))
    }

    @Test
    fun weatherHeaderShowsTodaysTemperatureAndIconAndOpensWeather() {
        signedInAnonymously()
        val main = start(Intent(app, MainActivityLibrary::class.java))
        val temp = main.findViewById<TextView>(R.id.dashboard_header_temp_textView)
        // The temperature arrives asynchronously, so the test waits for the text before checking
        // the value, the icon and the hidden progress bar.
        TestSupport.waitFor { temp.text.isNotEmpty() }
        assertEquals("14°c", temp.text.toString())
        assertEquals("H", main.findViewById<TextView>(R.id.dashboard_header_icon_textView).text.toString())
        assertEquals(View.GONE, main.findViewById<View>(R.id.dashboard_header_progressBar).visibility)
        main.findViewById<View>(R.id.dashboard_header_weather_relativeLayout).performClick()
        assertEquals("$pkg.modules.weather.weatherMainActivity.WeatherMainActivity", nextStarted().component!!.className)
    }

    @Test
    fun settingsTabOpensLegalTextsAccountAndNotificationSettings() {
        signedInAnonymously()
        val main = start(Intent(app, MainActivityLibrary::class.java))
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.settings
        val list = main.findViewById<ListView>(R.id.settings_listView)
        // Both legal entries are clicked only once they report enabled.
        TestSupport.waitFor { entry(list, mainConfig.dateschutz).isEnabled && entry(list, mainConfig.impresum).isEnabled }
        entry(list, mainConfig.dateschutz).performClick()
        val privacy = nextStarted()
        assertEquals("$pkg.modules.settings.datenPrivacy.DatenPrivacyMainActivity", privacy.component!!.className)
        assertEquals(mainConfig.dateschutz, privacy.getStringExtra("DATENSCHUTZ"))
        entry(list, mainConfig.impresum).performClick()
        assertEquals(mainConfig.impresum, nextStarted().getStringExtra("IMPRESSUM"))

        // The same account entry routes by account type: an anonymous user goes to the data sync
        // screen, and a user with email and password goes to the logged-in settings screen.
        entry(list, mainConfig.sectionAccountItem).performClick()
        assertEquals("$pkg.modules.settings.anonymState.DatensyncMainActivity", nextStarted().component!!.className)
        auth.signOut()
        auth.createUserWithEmailAndPassword("anna@bergstadt.example", "geheim123")
        // Any screens started while the account changed are discarded, so the next read belongs to
        // this click.
        drainStarted()
        entry(list, mainConfig.sectionAccountItem).performClick()
        assertEquals("$pkg.modules.settings.loggedState.SettingsLoggedMainActivity", nextStarted().component!!.className)

        // The news and calendar entries each open the notification settings screen, carrying the
        // matching categories URL from AppConfig and the entry's own title.
        for ((name, url) in listOf(mainConfig.newsName to AppConfig().newsCategoriesUrl,
                mainConfig.calendarName to AppConfig().calendarCategoriesUrl)) {
            entry(list, name).performClick()
            val topics = nextStarted()
            assertEquals("$pkg.modules.settings.notificationsSettings.NotificationSettingsMainActivity", topics.component!!.className)
            assertEquals(url, topics.getStringExtra("CATEGORIE_URL"))
            assertEquals(name, topics.getStringExtra("CATEGORIE_TITLE"))
        }
    }

    @Test
    fun dayOldSessionUpdatesTimestampAndAGoneAccountSignsOutToDataSync() {
        val uid = signedInAnonymously()
        // The timestamp is 30 hours back (108,000,000 ms), and it is written both to the user
        // document and to LAST_UPDATE in seconds.
        val old = Timestamp(Date(System.currentTimeMillis() - 30L * 3600 * 1000))
        db.collection("users").document(uid).set(hashMapOf("lastUpdated" to old))
        prefs.save("LAST_UPDATE", (old.seconds).toString())
        start(Intent(app, MainActivityLibrary::class.java))
        // Passes only once the main screen has written a lastUpdated more than an hour newer than
        // the old one.
        TestSupport.waitFor { (userDoc(uid)["lastUpdated"] as Timestamp).seconds > old.seconds + 3600 }

        // With the account deleted, the next main screen shows the yesNoAlert dialog. The loop
        // waits until the fragment exists and its dialog has been created.
        auth.currentUser!!.delete()
        val main = start(Intent(app, MainActivityLibrary::class.java)) as MainActivityLibrary
        var dialog: CustomAlertWithBackPressDialogFragment? = null
        TestSupport.waitFor {
            dialog = main.supportFragmentManager.findFragmentByTag("yesNoAlert") as CustomAlertWithBackPressDialogFragment?
            dialog?.dialog != null
        }
        drainStarted()
        (dialog!!.dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals("$pkg.appFirstScreens.DataSyncMainActivity", nextStarted().component!!.className)
        assertNull(auth.currentUser)
    }

    @Test
    fun firstLaunchRegistersPushSettingsAndTopicChangesSendThemAgain() {
        signedInAnonymously()
        // PUSH_SERVER_FIRST set to true makes the main screen send exactly one more push/register
        // request than were already recorded.
        prefs.save("PUSH_SERVER_FIRST", true)
        val before = TestSupport.server.received("push/register").size
        val main = start(Intent(app, MainActivityLibrary::class.java))
        TestSupport.waitFor { TestSupport.server.received("push/register").size == before + 1 }
        val body = JSONObject(TestSupport.server.received("push/register").last())
        assertEquals("5e3b1c7a9d2f4e60", body.getString("device_id"))
        assertEquals(pkg, body.getString("project"))
        assertEquals("android", body.getString("platform"))
        val push = body.getJSONObject("settings").getJSONArray("push").getJSONObject(0)
        // The News settings carry keys 1 to 4. Below, saving the Sport preference as false turns
        // key 3 to false, so the test ties Sport to key 3.
        assertEquals(setOf("1", "2", "3", "4"), push.getJSONObject("News").keys().asSequence().toSet())
        assertTrue(push.getJSONObject("Veranstaltungen").getBoolean("3"))
        // Sent without a device token (none arrives here), so the chain stays due.
        assertTrue(prefs.getValueBoolien("PUSH_SERVER_FIRST", false))

        // With a token present, a ServerSendData notification sends the settings a second time,
        // and PUSH_SERVER_FIRST then ends up false.
        GlobalApplication.deviceToken = "fcm-token"
        prefs.save("${mainConfig.newsName}Sport", "false")
        NotificationCenter.postNotification(main, NotificationType.ServerSendData, mapOf("BackNotify" to "BackNotify"))
        TestSupport.waitFor { TestSupport.server.received("push/register").size == before + 2 }
        val again = JSONObject(TestSupport.server.received("push/register").last())
        TestSupport.waitFor { !prefs.getValueBoolien("PUSH_SERVER_FIRST", true) }
        assertFalse(again.getJSONObject("settings").getJSONArray("push").getJSONObject(0).getJSONObject("News").getBoolean("3"))
    }

    @Test
    fun receivedPushPostsItsBodyAndTheTapOpensNewsOrCalendarWithTheItem() {
        // The gcm.n.e and gcm.n.body keys make each RemoteMessage carry a notification with that
        // body. module_name and item_id travel as data.
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        for ((module, target) in listOf("hwnews" to "modules.news.NewsMainActivity",
                "hwveranstaltung" to "modules.calendar.calendarMainActivity.CalendarMainActivity")) {
            val body = "Neu in $module"
            service.onMessageReceived(RemoteMessage(Bundle().apply {
                putString("gcm.n.e", "1"); putString("gcm.n.body", body)
                putString("module_name", module); putString("item_id", "2")
            }))
            // single() fails if no posted notification has this body, or if more than one does.
            val shown = notifications.allNotifications.single { it.extras.getCharSequence(Notification.EXTRA_TEXT) == body }
            // the expanded text is this push's message, not the previous one
            assertEquals(body, shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
            // The last saved intent of the notification's PendingIntent is the screen that a tap
            // would open.
            val tap = shadowOf(shown.contentIntent).savedIntents.last()
            assertEquals("$pkg.$target", tap.component!!.className)
            assertEquals("2", tap.getStringExtra("item_id"))
        }
        // a push with only data, one without a module name and one of another module without an
        // item id do not stop the service; the latter two's taps open the main screen. Each is
        // checked before the next, as pushes within one millisecond share a notification id.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("module_name", "hwnews"); putString("item_id", "3") }))
        // The push with no module, and the hwwetter push with no item id, each open
        // MainActivityLibrary when tapped.
        for ((text, module) in listOf("Rathaus geschlossen" to null, "Unwetterwarnung" to "hwwetter")) {
            service.onMessageReceived(RemoteMessage(Bundle().apply {
                putString("gcm.n.e", "1"); putString("gcm.n.body", text); module?.let { putString("module_name", it) }
            }))
            val shown = notifications.allNotifications.single { it.extras.getCharSequence(Notification.EXTRA_TEXT) == text }
            assertEquals("$pkg.MainActivityLibrary", shadowOf(shown.contentIntent).savedIntents.last().component!!.className)
        }
    }

    /**
     * Signs in anonymously and sets up a fresh session: a user document stamped now, first run
     * accepted, and LAST_UPDATE set to the current time in seconds. PUSH_SERVER_FIRST is written
     * as false only when nothing is stored, so a value saved earlier is kept.
     */
    private fun signedInAnonymously(): String {
        val uid = auth.signInAnonymously().result.user!!.uid
        GlobalApplication.userID = uid
        db.collection("users").document(uid).set(hashMapOf("lastUpdated" to Timestamp.now()))
        prefs.save("FIRST_ACCEPTED", true)
        prefs.save("LAST_UPDATE", (System.currentTimeMillis() / 1000).toString())
        if (prefs.getValueString("PUSH_SERVER_FIRST") == null) prefs.save("PUSH_SERVER_FIRST", false)
        return uid
    }

    /**
     * Reads the Task's result directly, so the fetch must already be complete. The !! fails when
     * the document has no data.
     */
    private fun userDoc(uid: String): Map<String, Any> = db.collection("users").document(uid).get().result.data!!

    /** The launcher Intent (plus push extras) to SplashScreen; returns the Intent it routes to. */
    private fun splashRoute(extras: Bundle? = null): Intent {
        // The package's launcher intent must point at SplashScreen. Any push extras are added to
        // it before it starts.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        extras?.let { launch.putExtras(it) }
        assertEquals(SplashScreen::class.java.name, launch.component!!.className)
        start(launch)
        return nextStarted()
    }

    private fun start(intent: Intent): Activity {
        // Loads the activity class named by the intent's component. setup() takes it through
        // creation to the resumed state, and the controller is recorded for teardown.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        opened.add(controller)
        return controller.get()
    }

    /** The next started screen of the app (system screens such as the permission prompt skipped). */
    private fun nextStarted(): Intent {
        var intent: Intent? = null
        // Started intents without a component are skipped. The first one with a component is
        // returned, and the wait fails if none shows up in time.
        TestSupport.waitFor(15) {
            intent = shadowOf(app).nextStartedActivity
            while (intent != null && intent!!.component == null) intent = shadowOf(app).nextStartedActivity
            intent != null
        }
        return intent!!
    }

    private fun drainStarted() {
        // Calls waitFor with a condition that is already true, then empties the queue of started
        // intents, so the next nextStarted sees only later launches.
        TestSupport.waitFor { true }
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    private fun entry(list: ListView, title: String): TextView {
        // The ListView is measured and laid out at 360 by 1500 so that its rows exist as children.
        // Only those laid-out rows are searched, and a missing title throws AssertionError.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 360, 1500)
        for (i in 0 until list.childCount) {
            val text = list.getChildAt(i).findViewById<TextView?>(R.id.settings_item_textView)
            if (text?.text?.toString() == title) return text
        }
        throw AssertionError("no settings entry $title")
    }

    private fun tap(grid: RecyclerView, position: Int) {
        // The tile is scrolled into place, and the test waits until its view holder exists before
        // reading its bounds.
        grid.scrollToPosition(position)
        TestSupport.waitFor { grid.findViewHolderForAdapterPosition(position) != null }
        val tile = grid.findViewHolderForAdapterPosition(position)!!.itemView
        // The tap point is the tile's centre in the grid's coordinates. Down and up, 50 ms apart,
        // are sent through the grid itself, so its normal touch handling decides what is clicked.
        val x = tile.left + tile.width / 2f
        val y = tile.top + tile.height / 2f
        val t = SystemClock.uptimeMillis()
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }
}
