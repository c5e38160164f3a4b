/*
 * Robolectric tests drive the company list screen, its map, the filter screen and the details
 * screen through real activity lifecycles, and check both what they display and which intents they
 * start. Every activity goes through start, which records its controller so tearDown can pause,
 * stop and destroy it; controllers[0] is therefore the first activity a test opened. openMain
 * waits until the first page of 10 list items and 14 marker items has arrived and the HUD is gone.
 * The other helpers (row, tap, nextStarted, openDetails) build on that loaded state. For map
 * behaviour, a MapTestSupport.FakeMap is handed to onMapReady, and its recorded markers, camera
 * moves and settings are read back.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckedTextView
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.clustering.ClusterManager
import com.melnorex.shehryarkhan.hwkommunallibrary.MapTestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.TestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenClusterItemModel.FirmenClusterItem
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenFilterView.FirmenFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenSingleItemDetails.FirmenSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenlisteMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Firmenliste: the list with its map, marker pop-ups, the filter, the details and the contact actions. */
@RunWith(RobolectricTestRunner::class)
class FirmenJobsTest {

    /**
     * The application context, used to build intents, to grant permissions through its shadow and
     * to open SharedPreference.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Supplies firmenUrl and firmenMarkersUrl, so the filter and homepage assertions derive their
     * expected URLs rather than hard-coding them.
     */
    private val config = AppConfig()
    /**
     * Expected snackbar, dialog and banner texts are read from here, so the assertions follow
     * whatever text MainConfig holds.
     */
    private val mainConfig = MainConfig()
    /**
     * Filled only by start, in start order, so controllers[0] is the first activity a test opened;
     * the find-me test relies on that to resume the main screen.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /**
     * GlobalApplication flags are static and outlive a single test, so they are reset here before
     * every test.
     */
    @Before
    fun setUp() {
        // Only reads TestSupport.server, so that its initialisation runs before any activity
        // issues its first request.
        TestSupport.server
        // Installed before any activity is created, because the main screen sets up its map during
        // startup.
        MapTestSupport.install()
        // With both flags false, list rows keep the distance row hidden;
        // savedUserLocationShowsTheDistance turns userLocationFlag back on for itself.
        GlobalApplication.userLocationFlag = false
        GlobalApplication.settingForLocationFlag = false
    }

    /**
     * Takes every recorded activity through pause, stop and destroy, in start order, so that no
     * activity outlives its test.
     */
    @After
    fun tearDown() = controllers.forEach { it.pause().stop().destroy() }

    /** Started up to resumed and visible, so layout passes run while the replies come in, as on a device. */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).also { controllers += it }.create().start().postCreate(null).resume().visible().get()

    /** The main screen as dashboard tile id 5 starts it, with the first page and the markers loaded. */
    private fun openMain(): FirmenlisteMainActivity {
        // A plain intent with no extras, so the screen loads the unfiltered first page.
        val a = start(FirmenlisteMainActivity::class.java, Intent(app, FirmenlisteMainActivity::class.java))
        // Two separate replies must arrive: the list page, which yields 10 rows, and the marker
        // list, which yields 14 items. The search icon stays disabled and the HUD stays up until
        // loading settles, so all four conditions are polled together.
        TestSupport.waitFor { a.firmenItems.size == 10 && a.firmenMarkerItems.size == 14 && a.searchIconImageView.isEnabled && !TestSupport.hudShowing() }
        return a
    }

    /**
     * The width is fixed at 1080 px, and the height may grow up to 20000 px. This lets a
     * RecyclerView bind every row instead of only those a real screen height would show, which
     * findViewHolderForAdapterPosition needs.
     */
    private fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, 1080, v.measuredHeight)
    }

    /**
     * The list is laid out before the lookup; without that pass the view holder is null and the !!
     * throws.
     */
    private fun row(a: FirmenlisteMainActivity, position: Int): View {
        layout(a.firmenRecyclerView)
        return a.firmenRecyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Scrolls the screen to the bottom of the list, where the next page is asked for, and lets the 4 s loading row pass. */
    private fun scrollToEnd(a: FirmenlisteMainActivity) {
        // Builds an exact MeasureSpec for a pixel size.
        val exactly = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        // The whole window gets a phone-sized 1080x1920 layout, so the scroll view has a real
        // viewport and scrollTo can actually reach the bottom.
        a.window.decorView.apply { measure(exactly(1080), exactly(1920)); layout(0, 0, 1080, 1920) }
        // Any offset larger than the content is clamped to the bottom edge, so 1_000_000 simply
        // means the end.
        a.scrollView.scrollTo(0, 1_000_000)
        // Advances the main looper clock by 4 s, which is past the loading row the class doc
        // mentions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
    }

    /**
     * Reads the text of the TextView with the given id inside v; it throws if there is none.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Builds a DOWN and an UP event 50 ms apart, 10 px inside the child's top-left corner, and
     * sends them through the RecyclerView's own touch dispatch rather than calling performClick on
     * the row.
     */
    private fun tap(rv: RecyclerView, child: View) {
        val t = SystemClock.uptimeMillis()
        val x = child.left + 10f
        val y = child.top + 10f
        // Both events use the same down time t, as a single gesture must.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Taking nextStartedActivity removes the intent from the shadow's queue, so a second call sees
     * the next start, or null.
     */
    private fun <T : Activity> nextStarted(from: Activity, cls: Class<T>): Intent {
        val intent = shadowOf(from).nextStartedActivity
        // Only the target class is checked here; callers inspect the action and extras themselves.
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    /** Opens the details of list row [position], as a tap on the row does. */
    private fun openDetails(position: Int): FirmenSingleItemDetailsActivity {
        // Details are always reached from a fully loaded main screen, so the row at position
        // exists.
        val main = openMain()
        tap(main.firmenRecyclerView, row(main, position))
        // The details screen is started with the exact intent the main screen issued, so it reads
        // the same extras the app passed.
        return start(FirmenSingleItemDetailsActivity::class.java, nextStarted(main, FirmenSingleItemDetailsActivity::class.java))
    }

    /**
     * mClusterManager is private, so it is read by reflection; renaming that field breaks these
     * tests. algorithm.items holds every item added to the manager, clustered or not.
     */
    private fun clusterItems(a: FirmenlisteMainActivity): Collection<FirmenClusterItem> {
        val f = FirmenlisteMainActivity::class.java.getDeclaredField("mClusterManager").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (f.get(a) as ClusterManager<FirmenClusterItem>).algorithm.items
    }

    @Test
    fun listShowsCompaniesPagesAndRefreshesFromPageOne() {
        // At this point the first page is loaded and the flags are off, so no distance is shown.
        val a = openMain()
        // The location line joins street and "postcode city" with " - "; the details screen uses a
        // line break instead.
        val first = row(a, 0)
        assertEquals("Schreinerei Becker", text(first, R.id.firmen_item_title_textView))
        assertEquals("Gewerbestraße 2 - 51700 Bergstadt", text(first, R.id.firmen_item_location_textView))
        // userLocationFlag is false from setUp, so the distance block is GONE.
        assertEquals(View.GONE, first.findViewById<View>(R.id.firmen_item_distance_linearLayout).visibility)
        // Category chips are a nested RecyclerView that needs its own layout pass before its
        // holders exist.
        val chips = first.findViewById<RecyclerView>(R.id.firmen_item_category_recyclerView)
        layout(chips)
        assertEquals("Handwerk", text(chips.findViewHolderForAdapterPosition(0)!!.itemView, R.id.news_category_item_textView))
        // The second row carries two categories, so the chip adapter is built per row from that
        // item's data.
        assertEquals(2, row(a, 1).findViewById<RecyclerView>(R.id.firmen_item_category_recyclerView).adapter!!.itemCount)

        // scrolling to the end asks for the next page (10..13), a third page is empty
        scrollToEnd(a)
        // The first scroll asks for page two, which appends 4 items to make 14.
        TestSupport.waitFor(20) { a.firmenItems.size == 14 }
        // The second scroll asks for page three, which comes back empty.
        scrollToEnd(a)
        // The list still ends with the last item of page two, so the empty page appended nothing.
        assertEquals("Kfz-Werkstatt Kolben", a.firmenItems[13]!!.bezeichnung)
        // An empty page is reported with noMoreItemSnackBarMessage.
        TestSupport.waitFor(20) { TestSupport.snackbarText(a.window.decorView) == mainConfig.noMoreItemSnackBarMessage }

        // pull to refresh reloads page one, whatever was paged before
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.firmen_swipeContainer)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refresh listener is called directly, since no swipe gesture is simulated, and then
        // the clock is moved on 2 s for the reload to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // After the refresh there are 10 items again rather than 14, so the list was replaced, not
        // appended to.
        TestSupport.waitFor { a.firmenItems.size == 10 && !TestSupport.hudShowing() }
        assertEquals("Schreinerei Becker", a.firmenItems[0]!!.bezeichnung)
    }

    @Test
    fun savedUserLocationShowsTheDistance() {
        // Both location permissions are granted, so the screen may use the stored position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The position is stored in the LatLng.toString() form under USER_LOCATION.
        SharedPreference(app).save("USER_LOCATION", LatLng(51.0, 7.0).toString())
        // The flag is set both in preferences and in the static GlobalApplication field below.
        SharedPreference(app).save(AppConfig.USER_LOCATION_FLAG, "true")
        GlobalApplication.userLocationFlag = true
        val first = row(openMain(), 0)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.firmen_item_distance_linearLayout).visibility)
        // The expected text is computed with the same HelperDate call the app uses, from the
        // stored position to the first company's coordinates, plus " entfernt". Formatting or
        // rounding changes therefore do not break the test.
        assertEquals(HelperDate().getDistanceBetween(LatLng(51.0, 7.0), LatLng(50.98818, 6.99071)) + " entfernt",
            text(first, R.id.firmen_item_distance_textView))
    }

    @Test
    fun mapBuildsOneClusterItemPerMarkerAndAClusterTapZoomsToItsBounds() {
        val a = openMain()
        // Calling onMapReady by hand hands the screen this map, whose markers, camera moves and
        // settings are recorded.
        val fake = MapTestSupport.FakeMap()
        a.onMapReady(fake.map)
        // A set comparison alone would allow duplicates or drop repeated titles; the size check on
        // the next line pins the count to one item per marker.
        assertEquals(a.firmenMarkerItems.map { it.bezeichnung }.toSet(), clusterItems(a).map { it.title }.toSet())
        assertEquals(14, clusterItems(a).size)
        // Each snippet carries the pop-up URL for its company, which the marker tap later loads.
        assertTrue(clusterItems(a).all { it.snippet.contains("api/firmen/popup") })

        // Markers are rendered asynchronously by the clustering code, so the test waits for the
        // first one.
        TestSupport.waitFor { fake.markers.isNotEmpty() }
        // At the default camera of FakeMap the first rendered marker is a cluster. Tapping it must
        // report the click as handled.
        assertTrue(fake.clickMarker(fake.markers.first()))
        val zoom = fake.cameraMoves.last()
        assertEquals("newLatLngBounds", zoom.kind)
        // The last camera move must be newLatLngBounds, and its bounds must contain every marker
        // position, so the tapped cluster held all 14 markers.
        val bounds = zoom.args[0] as LatLngBounds
        assertTrue(a.firmenMarkerItems.all { bounds.contains(LatLng(it.lat.toDouble(), it.lng.toDouble())) })
    }

    @Test
    fun markerTapFillsThePopUpAndItsInfoWindowOpensTheDetails() {
        val a = openMain()
        val fake = MapTestSupport.FakeMap()
        fake.position = CameraPosition(LatLng(51.0, 7.0), 21f, 0f, 0f)   // close enough that no markers cluster
        a.onMapReady(fake.map)
        // At zoom 21 every company gets its own marker, so 14 markers appear instead of clusters.
        TestSupport.waitFor { fake.markers.size == 14 }
        // Picks the marker by the id at the end of its pop-up URL.
        val marker = fake.markers.first { it.snippet.endsWith("id=502") }
        fake.clickMarker(marker)
        // The pop-up content is filled after the click, so the test waits until the info window
        // contains the title view.
        TestSupport.waitFor { fake.infoWindow(marker)!!.findViewById<TextView>(R.id.info_window_pop_up_marker_title_textView) != null }
        val window = fake.infoWindow(marker)!!
        // Street and "postcode city" sit on separate lines in the pop-up.
        assertEquals("Elektro Krämer", text(window, R.id.info_window_pop_up_marker_title_textView))
        assertEquals("Gewerbestraße 3", text(window, R.id.info_window_pop_up_marker_street_textView))
        assertEquals("51700 Bergstadt", text(window, R.id.info_window_pop_up_marker_region_textView))

        var opened: Intent? = null
        // The info-window click is repeated on each poll until an activity start is recorded; the
        // click may only start the details screen once the pop-up data is in.
        TestSupport.waitFor { fake.clickInfoWindow(marker); opened = shadowOf(a).nextStartedActivity; opened != null }
        assertEquals(FirmenSingleItemDetailsActivity::class.java.name, opened!!.component!!.className)
        // The intent carries the whole FirmenItemsEntity under FIRMEN_ITEM, and here its fax comes
        // from company 502.
        assertEquals("02191 4001-9", (opened!!.getSerializableExtra(FirmenlisteMainActivity.FIRMEN_ITEM) as FirmenItemsEntity).fax)
    }

    @Test
    fun filterNarrowsListAndMarkersAndClearingRestoresEverything() {
        val a = openMain()
        // The toolbar search icon opens the filter screen. The icon only becomes usable once
        // openMain has seen it enabled.
        a.findViewById<View>(R.id.firmen_toolbar_search_imageView).performClick()
        val f = start(FirmenFilterActivity::class.java, nextStarted(a, FirmenFilterActivity::class.java))
        val list = f.findViewById<RecyclerView>(R.id.firmen_filter_recyclerView)
        layout(list)
        // The first filter row is the category "Handwerk", which the test then ticks.
        val handwerk = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
        assertEquals("Handwerk", handwerk.text.toString())
        handwerk.performClick()
        // submit is false, so only the query text is set; the filter is applied by the finish
        // button, not by a search action.
        f.findViewById<SearchView>(R.id.firmen_filter_searchView).setQuery("ei", false)
        f.findViewById<View>(R.id.firmen_toolbar_finish_textView).performClick()

        // category 1 and the text "ei" together: 3 of the 6 craft companies (the text alone matches 8)
        TestSupport.waitFor { a.filterState && a.firmenItems.size == 3 && a.firmenMarkerItems.size == 3 && !TestSupport.hudShowing() }
        // The filtered list keeps the server's order.
        assertEquals(listOf("Schreinerei Becker", "Dachdecker Ziegler", "Gärtnerei Grünzeug"), a.firmenItems.map { it!!.bezeichnung })
        // While a filter is active, a banner shows filterActiveTitle.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.firmen_filter_active_mode_relativeLayout).visibility)
        assertEquals(mainConfig.filterActiveTitle, text(a.window.decorView, R.id.firmen_filter_active_mode_title_textView))

        // Cancelling hides the banner at once, before any reload completes.
        a.findViewById<View>(R.id.firmen_filter_active_mode_cancel_button).performClick()
        assertEquals(View.GONE, a.findViewById<View>(R.id.firmen_filter_active_mode_relativeLayout).visibility)
        // Moves the clock on 2 s so the unfiltered reload can start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Clearing the filter restores both the list (10) and the markers (14).
        TestSupport.waitFor { !a.filterState && a.firmenItems.size == 10 && a.firmenMarkerItems.size == 14 && !TestSupport.hudShowing() }
    }

    @Test
    fun filteredListPagesOnWithTheFilter() {
        val a = openMain()
        // Posts the same notification the filter screen sends, skipping that screen. The URLs are
        // the unfiltered ones plus "&volltext=bergstadt", and the active state is passed as the
        // string "true".
        NotificationCenter.postNotification(a, NotificationType.FirmenFilterUrlPass, hashMapOf(
            FirmenFilterActivity.FIRMEN_FILTER_URL_PASS to config.firmenUrl + "&volltext=bergstadt",
            FirmenFilterActivity.FIRMEN_FILTER_MARKER_URL_PASS to config.firmenMarkersUrl + "&volltext=bergstadt",
            FirmenFilterActivity.FIRMEN_FILTER_ACTIVE_STATE to "true"))
        // The filtered first page is still 10 items, so paging applies.
        TestSupport.waitFor { a.filterState && a.firmenItems.size == 10 && !TestSupport.hudShowing() }
        scrollToEnd(a)
        // Paging under a filter also appends 4 items, reaching 14.
        TestSupport.waitFor { a.firmenItems.size == 14 }
        // 14 distinct ids mean page two was requested with the filter and no item was appended
        // twice.
        assertEquals(14, a.firmenItems.map { it!!.id }.toSet().size)
    }

    @Test
    fun detailsShowTheCompanyAndAnImageTapOpensTheViewer() {
        // Row 0 is the company with no fax and no homepage.
        val d = openDetails(0)
        val root = d.window.decorView
        assertEquals("Schreinerei Becker", text(root, R.id.firmen_details_title_textView))
        // On the details screen, street and "postcode city" are split by a line break.
        assertEquals("Gewerbestraße 2\n51700 Bergstadt", text(root, R.id.firmen_details_location_textView))
        assertEquals("02191 4000", text(root, R.id.firmen_details_phone_textView))
        assertEquals("info@schreinerei.example", text(root, R.id.firmen_details_email_textView))
        // no fax and no homepage: those rows collapse
        assertEquals(0, d.findViewById<View>(R.id.firmen_details_fax_linearLayout).layoutParams.height)
        assertEquals(0, d.findViewById<View>(R.id.firmen_details_web_linearLayout).layoutParams.height)
        // This company has exactly one category chip.
        assertEquals(1, d.findViewById<RecyclerView>(R.id.firmen_details_category_recyclerView).adapter!!.itemCount)
        // The description HTML reaches the WebView through loadDataWithBaseURL unchanged.
        assertEquals("<p>Möbel nach Maß und Innenausbau.</p>",
            shadowOf(d.findViewById<WebView>(R.id.firmen_details_webView)).lastLoadDataWithBaseURL.data)

        val slider = d.findViewById<ViewGroup>(R.id.firmen_details_images_slider)
        // The image block is shown for a company with images.
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.firmen_details_middle_image_relativeLayout).visibility)
        // The root is laid out first so the slider has real child views to click.
        layout(root)
        ((slider.getChildAt(0) as ViewGroup).getChildAt(0)).performClick()
        // Tapping the first image of the first slider page opens a dialog, and the status bar
        // turns black while it shows.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(d.getColor(R.color.colorBlack), d.window.statusBarColor)
    }

    @Test
    fun contactButtonsDialMailBrowseAndAddTheContact() {
        // Row 1 is the company with mail, homepage and phone, so every contact button has data.
        val d = openDetails(1)
        d.findViewById<View>(R.id.firmen_details_phone_btn_linearLayout).performClick()
        shadowOf(d).nextStartedActivity.let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            // The number goes into the tel: URI with its spaces kept.
            assertEquals("tel:02191 4011", it.data.toString())
        }

        // no mail app: EmailComposer posts NoEmailAppFound and the dialog tells so
        d.findViewById<View>(R.id.firmen_details_email_btn_linearLayout).performClick()
        // yesNoDialog returns the dialog on screen; its title must be alertEmailServicesTitle.
        assertEquals(mainConfig.alertEmailServicesTitle, shadowOf(TestSupport.yesNoDialog(d)).title.toString())
        // The dialog is dismissed so the next yesNoDialog lookup does not find it again.
        TestSupport.yesNoDialog(d).dismiss()
        // Registers an activity for ACTION_SENDTO on this mailto URI, so the package manager
        // reports a mail app on the second tap.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:info@elektro.example")),
            ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "mail"; name = "Mail" } })
        d.findViewById<View>(R.id.firmen_details_email_btn_linearLayout).performClick()
        // With a mail app present, the mailto intent is started directly.
        assertEquals("mailto:info@elektro.example", shadowOf(d).nextStartedActivity.data.toString())

        d.findViewById<View>(R.id.firmen_details_web_btn_linearLayout).performClick()
        shadowOf(d).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            // The homepage URL is the part of firmenUrl before "api/" followed by "homepage".
            assertEquals(config.firmenUrl.substringBefore("api/") + "homepage", it.data.toString())
            // The session extra marks the intent as a Custom Tabs launch rather than a plain
            // browser view.
            assertTrue(it.hasExtra("android.support.customtabs.extra.SESSION"))
        }

        d.findViewById<View>(R.id.firmen_details_contact_btn_relativeLayout).performClick()
        // Confirming the dialog triggers the permission request.
        TestSupport.yesNoDialog(d).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the queued main-thread work so the request is recorded.
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(d).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.WRITE_CONTACTS))
        // The grant is recorded in the shadow first, because onRequestPermissionsResult alone does
        // not change checkSelfPermission.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // The permission result callback is invoked by hand with every requested permission
        // granted.
        d.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        shadowOf(d).nextStartedActivity.let {
            assertEquals(ContactsContract.Intents.Insert.ACTION, it.action)
            // The contact insert intent carries the company's name and phone number.
            assertEquals("Elektro Krämer", it.getStringExtra(ContactsContract.Intents.Insert.NAME))
            assertEquals("02191 4011", it.getStringExtra(ContactsContract.Intents.Insert.PHONE))
        }
    }

    @Test
    fun findMeAsksForLocationAndAfterAPermanentNoOffersTheAppSettings() {
        val a = openMain()
        val fake = MapTestSupport.FakeMap()
        // The screen gets a map so that enabling my-location shows up in FakeMap settings.
        a.onMapReady(fake.map)
        a.findViewById<View>(R.id.firmen_map_find_me_button_imageView).performClick()
        // The location permission is only requested after the user confirms the explanation
        // dialog.
        TestSupport.yesNoDialog(a).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(a).lastRequestedPermission
        // Both location permissions are requested together, fine first.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), asked.requestedPermissions.toList())

        // denied for good (no rationale any more): no location, and a snackbar leads to the app's settings
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        // After the refusal, the flag is stored as the string "false".
        assertEquals("false", SharedPreference(app).getValueString(AppConfig.USER_LOCATION_FLAG))
        TestSupport.waitFor { TestSupport.snackbarText(a.window.decorView) == mainConfig.snackbarLocationMessage }
        // The snackbar action opens the system details page for this app.
        a.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(a).nextStartedActivity.action)

        // back from the settings with the permission given: the map shows the user's position
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // controllers[0] is the main screen, so pausing and resuming it makes it check the
        // permission again, this time granted.
        controllers[0].pause().resume()
        // The resumed screen enables my-location on the map.
        assertEquals(true, fake.settings["MyLocationEnabled"])
    }
}
