/*
 * Robolectric tests drive the club list with its map, its filter screen and the club details
 * screen through clicks, touch events and map callbacks, against data from the test server. Before
 * each test MapTestSupport.install runs. FakeMap objects handed to onMapReady record markers,
 * camera moves, the map type and info windows, so tests can assert on them. openList passes the
 * map to the activity before start, or leaves it out so the markers arrive before the map does.
 * The details tests fetch one club's JSON with OkHttp and put its singleItem into the intent under
 * "VEREINS_ITEM", the extra the list also sends.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.melnorex.shehryarkhan.hwkommunallibrary.MapTestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.TestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsFilterView.VereinsFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails.VereinsSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkerItemPopUpModel.VereinsMarkerItemPopUpDetailsModel
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import okhttp3.OkHttpClient
import okhttp3.Request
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VereinsJobsTest {

    /**
     * The Robolectric application serves as the context for intents, preferences and the package
     * manager shadow.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The app's base_url resource. Marker snippets, the details URL and the homepage links in the
     * asserts are all built from it.
     */
    private val base = app.getString(R.string.base_url)
    /**
     * Supplies the expected dialog titles, banner title and map height, so the asserts follow the
     * app's configuration.
     */
    private val mainConfig = MainConfig()

    @Before
    fun setUp() {
        TestSupport.server
        // Runs before each test, ahead of any activity or FakeMap being built.
        MapTestSupport.install()
    }


    /** Opens the list as dashboard tile 8 does; the map stand-in, if any, is ready before the markers arrive. */
    private fun openList(map: MapTestSupport.FakeMap? = MapTestSupport.FakeMap()): VereinsMainActivity {
        // The activity is only created at this point, so onMapReady can run before start. With a
        // null map it is skipped, and the map is not ready when the markers arrive.
        val controller = Robolectric.buildActivity(VereinsMainActivity::class.java, Intent(app, VereinsMainActivity::class.java)).create()
        map?.let { controller.get().onMapReady(it.map) }
        val activity = controller.start().resume().visible().get()
        // Ten items and ten bound rows mean page one is shown; the search icon must also be
        // enabled, since filter() clicks it.
        TestSupport.waitFor { activity.vereinsItems.size == 10 && activity.vereinsRecyclerView.childCount == 10 && activity.searchIconImageView.isEnabled }
        return activity
    }

    /** A map zoomed in far enough that every club gets its own marker. */
    private fun closeMap() = MapTestSupport.FakeMap().apply { position = CameraPosition(LatLng(51.0, 7.0), 20f, 0f, 0f) }

    /**
     * it?.bezeichnung keeps a null loading entry as null rather than dropping it.
     */
    private fun rowTitles(a: VereinsMainActivity) = a.vereinsItems.map { it?.bezeichnung }

    private fun scrollToEnd(a: VereinsMainActivity) {
        // The content must be taller than the scroll view, or there is nothing to scroll. Jumping
        // to the top first and then past the end makes the view register a scroll even when it is
        // already at the bottom.
        TestSupport.waitFor { a.scrollView.getChildAt(0).height > a.scrollView.height }
        a.scrollView.scrollTo(0, 0)
        a.scrollView.scrollTo(0, 100000)
    }

    private fun tap(rv: RecyclerView, child: View) {
        // child.x and child.y are relative to the RecyclerView; the tap lands 5 px inside the
        // row's top-left corner, with the up event 10 ms after the down.
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, child.x + 5, child.y + 5, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, child.x + 5, child.y + 5, 0))
    }

    private fun detailsIntent(id: Int): Intent {
        // A blocking call on the test thread to the details endpoint; the !! fails the test if the
        // response has no body.
        val body = OkHttpClient().newCall(Request.Builder().url("${base}api/vereine/details?format=json&id=$id").build()).execute().body!!.string()
        // The club is parsed with Gson into the popup details model, and its singleItem goes under
        // "VEREINS_ITEM", the key the details screen reads.
        return Intent(app, VereinsSingleItemDetailsActivity::class.java)
            .putExtra("VEREINS_ITEM", Gson().fromJson(body, VereinsMarkerItemPopUpDetailsModel::class.java).singleItem)
    }

    private fun latestAlert(): AlertDialog {
        // The alert can appear after asynchronous work, so this waits until the latest one is
        // showing before returning it.
        TestSupport.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun listShowsClubsWithChipsAndDistancePagesOnAndRefreshesPageOne() {
        // Location permissions, a saved location of 51.1, 7.0 and the location flag in both
        // preferences and GlobalApplication are set so the rows show a distance.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        SharedPreference(app).save("USER_LOCATION", LatLng(51.1, 7.0).toString())
        SharedPreference(app).save(AppConfig.USER_LOCATION_FLAG, "true")
        GlobalApplication.userLocationFlag = true
        val activity = openList(map = null)
        // the markers came before the map; once it is ready it shows them
        TestSupport.waitFor { activity.markersJsonFetchCompletionFlag }
        val map = closeMap()
        activity.onMapReady(map.map)
        // All 13 clubs get a marker here, because the zoom of 20 keeps them from being clustered.
        TestSupport.waitFor { map.markers.size == 13 }

        val row = activity.vereinsRecyclerView.getChildAt(0)
        assertEquals("TSV Bergstadt 1889", row.findViewById<TextView>(R.id.vereins_item_title_textView).text.toString())
        assertEquals("Vereinsweg 1 - 51700 Bergstadt", row.findViewById<TextView>(R.id.vereins_item_location_textView).text.toString())
        // Expected text: the app's own distance from the saved location to the club's coordinates,
        // plus " entfernt".
        assertEquals(HelperDate().getDistanceBetween(LatLng(51.1, 7.0), LatLng(51.00355, 7.01207)) + " entfernt",
            row.findViewById<TextView>(R.id.vereins_item_distance_textView).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.vereins_item_distance_linearLayout).visibility)
        val chips = row.findViewById<RecyclerView>(R.id.vereins_item_category_recyclerView)
        TestSupport.waitFor { chips.childCount == 1 }
        assertEquals("Sport", (chips.getChildAt(0) as TextView).text.toString())

        // The third row (index 2) is Tafel Bergstadt, and its entity travels as "VEREINS_ITEM".
        tap(activity.vereinsRecyclerView, activity.vereinsRecyclerView.getChildAt(2))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(VereinsSingleItemDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals("Tafel Bergstadt", (opened.getSerializableExtra("VEREINS_ITEM") as VereinsItemsEntity).bezeichnung)

        scrollToEnd(activity)   // the loading row, then the next page after 4 s
        // Scrolling appends one null entry as the loading row, giving 11 entries before the next
        // page arrives.
        TestSupport.waitFor { activity.vereinsItems.size == 11 && activity.vereinsItems.last() == null }
        // a tap on the loading row opens nothing
        TestSupport.waitFor { activity.vereinsRecyclerView.findViewHolderForAdapterPosition(10) != null }
        // Position 10 is that null loading row; tapping it must start nothing.
        tap(activity.vereinsRecyclerView, activity.vereinsRecyclerView.findViewHolderForAdapterPosition(10)!!.itemView)
        assertNull(shadowOf(activity).nextStartedActivity)
        // Page two adds three clubs, making 13, and the null loading entry is removed.
        TestSupport.waitFor { activity.vereinsItems.size == 13 && null !in activity.vereinsItems }
        assertEquals("Imkerverein", activity.vereinsItems.last()!!.bezeichnung)

        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.vereins_swipeContainer)
        // The same reflection on the private mListener field as in the news tests, because the
        // layout has no getter for its listener.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        TestSupport.waitFor { activity.vereinsItems.size == 10 && activity.vereinsRecyclerView.childCount == 10 }
        assertEquals("TSV Bergstadt 1889", activity.vereinsItems[0]!!.bezeichnung)

        // a server error page for the next page still lets scrolling load more afterwards, and a
        // first page cut off in transit shows the error and stops the spinner
        TestSupport.serverErrorOnNextPage(activity, "vereine", { activity.adapter.isLoading }) { scrollToEnd(activity) }
        // The server now answers club list requests with JSON cut off after its opening bracket.
        // The refresh below must show the error message and stop the spinner.
        TestSupport.answer(activity, "{\"items\": [") { "api/vereine?" in it }
        swipe.isRefreshing = true
        listener.onRefresh()
        TestSupport.shownMessage(activity)
        TestSupport.waitFor { !swipe.isRefreshing }
    }

    @Test
    fun mapClustersComeFromMarkersUrlAndTypeAndFullScreenSwitch() {
        val map = closeMap()
        val activity = openList(map)
        TestSupport.waitFor { map.markers.size == 13 }
        // Every marker's snippet holds that club's popup URL under base, which the info window is
        // loaded from.
        assertTrue(map.markers.all { it.snippet!!.startsWith("${base}api/vereine/popup") })
        assertTrue(map.markers.any { it.title == "Posaunenchor" })
        // The map is fitted to the markers with newLatLngBounds, and args[1] is its padding, 200.
        assertEquals(200, map.cameraMoves.last { it.kind == "newLatLngBounds" }.args[1])

        activity.findViewById<View>(R.id.vereins_map_type_button_imageView).performClick()
        // The map type choices show in a dialog fragment tagged "dialog", whose view exists only
        // once it has been shown.
        TestSupport.waitFor { activity.supportFragmentManager.findFragmentByTag("dialog")?.view != null }
        activity.supportFragmentManager.findFragmentByTag("dialog")!!.requireView()
            .findViewById<View>(R.id.map_view_type_custom_dialog_satellite_linearLayout).performClick()
        // The satellite option sets the hybrid type, which shows satellite images with labels.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType)
        TestSupport.waitFor { activity.supportFragmentManager.findFragmentByTag("dialog") == null }

        val full = activity.findViewById<View>(R.id.vereins_map_full_button_imageView)
        full.performClick()
        // Full screen sets the map height to screenHeight - 120 and turns off both page scrolling
        // and pull-to-refresh.
        assertEquals(activity.screenHeight - 120, activity.mapMainRelativeLayout.layoutParams.height)
        assertFalse(activity.scrollView.isScrollingEnabled)
        assertFalse(activity.swipeToRefreshLayout.isEnabled)
        full.performClick()
        // A second click restores the configured height, converted from dp to pixels with the
        // app's own helper.
        assertEquals(HelperDate().dpsToPixels(activity, mainConfig.vereinMapViewHeight), activity.mapMainRelativeLayout.layoutParams.height)
        assertTrue(activity.scrollView.isScrollingEnabled)
    }

    @Test
    fun markerTapFillsInfoWindowFromPopUpAndItsTapOpensDetails() {
        val map = closeMap()
        val activity = openList(map)
        TestSupport.waitFor { map.markers.size == 13 }
        val marker = map.markers.first { it.title == "Heimatverein" }
        map.clickMarker(marker)
        // The info window is filled in asynchronously from the popup URL, so the wait runs until
        // its title shows the club's name.
        TestSupport.waitFor { map.infoWindow(marker)?.findViewById<TextView>(R.id.info_window_pop_up_marker_title_textView)?.text?.toString() == "Heimatverein" }
        val window = map.infoWindow(marker)!!
        assertEquals("Vereinsweg 7", window.findViewById<TextView>(R.id.info_window_pop_up_marker_street_textView).text.toString())
        assertEquals("51700 Bergstadt", window.findViewById<TextView>(R.id.info_window_pop_up_marker_region_textView).text.toString())

        var opened: Intent? = null
        // Each poll clicks the info window again, because nothing is started until the popup data
        // has loaded; club 807 is Heimatverein.
        TestSupport.waitFor { map.clickInfoWindow(marker); opened = shadowOf(activity).nextStartedActivity; opened != null }
        assertEquals(VereinsSingleItemDetailsActivity::class.java.name, opened!!.component!!.className)
        assertEquals(807, (opened!!.getSerializableExtra("VEREINS_ITEM") as VereinsItemsEntity).id)
    }

    /** Opens the filter screen with the intent of the toolbar's search button, ticks [titles], types [text] and taps "finish". */
    private fun filter(activity: VereinsMainActivity, titles: List<String>, text: String) {
        activity.searchIconImageView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VereinsFilterActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(VereinsFilterActivity::class.java, intent).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.vereins_filter_recyclerView)
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i) as CheckedTextView
            if (row.text.toString() in titles && !row.isChecked) row.performClick()
        }
        controller.get().findViewById<android.widget.SearchView>(R.id.vereins_filter_searchView).setQuery(text, false)
        controller.get().findViewById<View>(R.id.vereins_toolbar_finish_textView).performClick()
        assertTrue(controller.get().isFinishing)
        // The filter screen is destroyed right away and is not kept anywhere.
        controller.pause().stop().destroy()
    }

    @Test
    fun filterNarrowsListAndMarkersLoadsMoreInsideTheFilterAndClearingRestoresAll() {
        val map = closeMap()
        val activity = openList(map)
        TestSupport.waitFor { map.markers.size == 13 }
        val bar = activity.findViewById<RelativeLayout>(R.id.vereins_filter_active_mode_relativeLayout)
        assertEquals(View.GONE, bar.visibility)

        // Sport, Soziales and Natur together match 11 clubs: ten on the first page and one more on
        // the next.
        filter(activity, listOf("Sport", "Soziales", "Natur"), "")   // 11 clubs
        TestSupport.waitFor { activity.vereinsItems.size == 10 && map.markers.size == 11 && activity.itemsJsonFetchCompletionFlag }
        // Waits until the progress dialog shown during the filtered fetch has closed.
        TestSupport.waitFor { !ShadowDialog.getLatestDialog().isShowing }   // the HUD
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(mainConfig.filterActiveTitle,
            activity.findViewById<TextView>(R.id.vereins_filter_active_mode_title_textView).text.toString())
        assertFalse("Männergesangverein Harmonie" in rowTitles(activity))

        scrollToEnd(activity)
        // Scrolling inside the filter loads the 11th and last matching club.
        TestSupport.waitFor { activity.vereinsItems.size == 11 && null !in activity.vereinsItems }
        assertEquals(11, activity.vereinsItems.size)
        assertEquals("Imkerverein", activity.vereinsItems.last()!!.bezeichnung)

        filter(activity, emptyList(), "tennis")   // the ticks are kept, the text narrows further
        // Adding "tennis" to the kept ticks leaves one club in the list and one marker on the map.
        TestSupport.waitFor { rowTitles(activity) == listOf("Tennisclub Rot-Weiß") && map.markers.size == 1 }

        activity.findViewById<View>(R.id.vereins_filter_active_mode_cancel_button).performClick()
        // Cancelling brings back page one and all 13 markers, and filterState is false again.
        TestSupport.waitFor { activity.vereinsItems.size == 10 && map.markers.size == 13 && activity.vereinsRecyclerView.childCount == 10 }
        assertEquals(View.GONE, bar.visibility)
        assertFalse(activity.filterState)
    }

    @Test
    fun detailsShowTitleChipsImageRowsDescriptionAndMarker() {
        // Club 801 has an image, contact data, a description and coordinates, so every section is
        // filled.
        val controller = Robolectric.buildActivity(VereinsSingleItemDetailsActivity::class.java, detailsIntent(801)).setup()
        val details = controller.get()
        fun text(id: Int) = details.findViewById<TextView>(id).text.toString()
        assertEquals("TSV Bergstadt 1889", text(R.id.vereins_details_title_textView))
        assertEquals(app.getString(R.string.vereins_title), details.supportActionBar!!.title)
        val chips = details.findViewById<RecyclerView>(R.id.vereins_details_category_recyclerView)
        TestSupport.waitFor { chips.childCount == 1 }
        assertEquals("Sport", (chips.getChildAt(0) as TextView).text.toString())
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.verein_details_middle_image_relativeLayout).visibility)
        assertEquals("Vereinsweg 1\n51700 Bergstadt", text(R.id.vereins_details_location_textView))
        assertEquals("02191 5000 (Vorstand)", text(R.id.vereins_details_phone_textView))
        assertEquals("vorstand1@vereine-bergstadt.example", text(R.id.vereins_details_email_textView))
        assertEquals("localhost:8089/homepage", text(R.id.vereins_details_web_textView))
        // A missing fax collapses its row to height 0 rather than hiding it.
        assertEquals(0, details.findViewById<View>(R.id.vereins_details_fax_linearLayout).layoutParams.height)
        val web = shadowOf(details.findViewById<WebView>(R.id.vereins_details_webView))
        assertEquals("<p>Fußball, Handball und Turnen.</p>", web.lastLoadDataWithBaseURL.data)

        val map = MapTestSupport.FakeMap()
        details.onMapReady(map.map)
        // single() fails unless exactly one marker was added: the club's, with the street as its
        // title and the region as its snippet.
        val marker = map.markers.single()
        assertEquals("Vereinsweg 1", marker.title)
        assertEquals("51700 Bergstadt", marker.snippet)
        assertEquals(LatLng(51.00355, 7.01207), marker.position)
        // The last camera move centres on the club at zoom 15.
        assertEquals(listOf(LatLng(51.00355, 7.01207), 15f), map.cameraMoves.last().args)
    }

    @Test
    fun contactButtonsDialMailWebAndAddContactWithTheirNoAppDialogs() {
        val details = Robolectric.buildActivity(VereinsSingleItemDetailsActivity::class.java, detailsIntent(801)).setup().get()
        val shadow = shadowOf(details)

        details.findViewById<View>(R.id.vereins_details_phone_btn_linearLayout).performClick()
        val dial = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertTrue(dial.data.toString().startsWith("tel:02191 5000"))

        // No app handles mailto yet, so an alert appears; its negative button dismisses it.
        details.findViewById<View>(R.id.vereins_details_email_btn_linearLayout).performClick()   // no mail app
        assertEquals(mainConfig.alertEmailServicesTitle, shadowOf(latestAlert()).title.toString())
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        val mailApp = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail"; name = "Mail" } }
        // A resolver entry for this exact mailto intent makes the second click start the mail
        // intent instead of the alert.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:vorstand1@vereine-bergstadt.example")), mailApp)
        details.findViewById<View>(R.id.vereins_details_email_btn_linearLayout).performClick()
        assertEquals("mailto:vorstand1@vereine-bergstadt.example", shadow.nextStartedActivity.data.toString())

        details.findViewById<View>(R.id.vereins_details_web_btn_linearLayout).performClick()
        val tab = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals("${base}homepage", tab.data.toString())
        // a link in the description with no browser to open it (as CustomWebViewClient posts it)
        NotificationCenter.postNotification(details, NotificationType.NoBrowserAppFound,
            hashMapOf("noBrowserApp" to "noBrowserApp", "isUrl" to "${base}homepage/seite2"))
        TestSupport.waitFor { shadowOf(ShadowAlertDialog.getLatestAlertDialog())?.title?.toString() == mainConfig.alertBrowserServicesTitle }
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button's start is posted to the main looper, so the looper is idled before
        // reading the started intent.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("${base}homepage/seite2", shadow.nextStartedActivity.data.toString())

        // With contact permissions granted, the contact button goes straight to the insert intent
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        details.findViewById<View>(R.id.vereins_details_contact_btn_relativeLayout).performClick()
        val contact = shadow.nextStartedActivity
        assertEquals(android.provider.ContactsContract.Intents.Insert.ACTION, contact.action)
        assertEquals("TSV Bergstadt 1889", contact.getStringExtra(android.provider.ContactsContract.Intents.Insert.NAME))
        assertEquals("02191 5000 (Vorstand)", contact.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE))
    }

    @Test
    fun emptyFilterResultShowsNoDataTextAndAnHtmlBodyTheServerErrorDialog() {
        val activity = openList()
        // "zzz" matches no club, so the list ends up empty.
        filter(activity, emptyList(), "zzz")
        val noData = activity.findViewById<View>(R.id.vereins_main_no_data_item_textView)
        TestSupport.waitFor { noData.visibility == View.VISIBLE }
        assertTrue(activity.vereinsItems.isEmpty())
        assertFalse(activity.swipeToRefreshLayout.isEnabled)

        // The homepage URL returns HTML instead of JSON, which leads to the server error dialog.
        activity.fetchJson(AppConfig().homepageUrl)   // the server answers with an HTML page
        assertEquals(mainConfig.serverErrorTitle, shadowOf(latestAlert()).title.toString())
    }

    @Test
    fun detailsCollapseMissingImageWebsiteAndMap() {
        // Club 804 has no image and no website. The web row is collapsed, its button's weight goes
        // to the phone and email buttons (1.5 each), and the spacer width becomes 0.
        val details = Robolectric.buildActivity(VereinsSingleItemDetailsActivity::class.java, detailsIntent(804)).setup().get()
        assertEquals(View.GONE, details.findViewById<View>(R.id.verein_details_middle_image_relativeLayout).visibility)
        assertEquals(0, details.findViewById<View>(R.id.vereins_details_web_linearLayout).layoutParams.height)
        fun weight(id: Int) = (details.findViewById<View>(id).layoutParams as LinearLayout.LayoutParams).weight
        assertEquals(listOf(1.5f, 1.5f, 0f), listOf(weight(R.id.vereins_details_phone_btn_linearLayout),
            weight(R.id.vereins_details_email_btn_linearLayout), weight(R.id.vereins_details_web_btn_linearLayout)))
        assertEquals(0, details.findViewById<View>(R.id.vereins_details_btn_padding_2_textView).layoutParams.width)

        val item = detailsIntent(804).getSerializableExtra("VEREINS_ITEM") as VereinsItemsEntity
        // The same club with blank coordinates: the map area collapses to height 0 and becomes
        // INVISIBLE.
        val noCoordinates = Intent(app, VereinsSingleItemDetailsActivity::class.java).putExtra("VEREINS_ITEM", item.copy(lat = "", lng = ""))
        val withoutMap = Robolectric.buildActivity(VereinsSingleItemDetailsActivity::class.java, noCoordinates).setup().get()
        assertEquals(0, withoutMap.mapMainRelativeLayout.layoutParams.height)
        assertEquals(View.INVISIBLE, withoutMap.mapMainRelativeLayout.visibility)
    }
}
