package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.glide.slider.library.SliderLayout
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zze
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.gson.GsonBuilder
import com.google.maps.android.clustering.ClusterManager
import com.melnorex.shehryarkhan.hwkommunallibrary.MapTestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.TestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIFilterView.GeoMapIFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIClusterItem.GeoMapIClusterItem
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIMarkerItemPopUpModel.GeoMapIMarkerItemPopUpDetailsModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapISingleItemDetails.GeoMapISingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** GeoMap I: the clustered map, its filter, the marker preview and an item's details. */
@RunWith(RobolectricTestRunner::class)
class GeoMapIJobsTest {

    /**
     * The application Robolectric builds for each test; every Intent targets it and
     * SharedPreference reads from it.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Instance only exists here; the test reads the USER_LOCATION_FLAG key through the AppConfig
     * companion rather than through this field.
     */
    private val config = AppConfig()
    /**
     * Holds the snackbar texts, titles and map height that the assertions compare the screens
     * against.
     */
    private val mainConfig = MainConfig()
    /**
     * Every controller start builds, in launch order, so tearDown can take each one through pause,
     * stop and destroy.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    /** Hues of the default pins handed out, in order (BitmapDescriptorFactory.defaultMarker). */
    private val defaultPinHues = mutableListOf<Float>()
    /** BitmapDescriptorFactory's delegate, which its own setter sets only once; this test counts the default pins for a while. */
    private val descriptors = BitmapDescriptorFactory::class.java.declaredFields.single { it.type == zze::class.java }.apply { isAccessible = true }
    /**
     * The value the static field held before setUp replaced it; tearDown writes it back.
     */
    private var installedDescriptors: Any? = null

    /** Titles of the points that have a category and data (all but 1012 without data and 1013 without category). */
    private val mappedTitles = setOf("Spielplatz Lindenpark", "Spielplatz am Stausee", "Wasserspielplatz", "Abenteuerspielplatz Nord",
        "Alte Burg", "Stadtkirche St. Petri", "Aussichtsturm", "Historisches Rathaus", "Parkhaus Mitte", "Parkplatz Bahnhof", "Parkplatz Stadthalle")

    /**
     * Runs before each test, so each test gets a fresh recorder and fresh location flags.
     */
    @Before
    fun setUp() {
        // Read only for the effect of reading it; the value itself is discarded.
        TestSupport.server
        MapTestSupport.install()
        // Saved before the replacement below, otherwise tearDown would have nothing to restore.
        installedDescriptors = descriptors.get(null)
        // Every call on the replacement returns a wrapped string named after the called method, so
        // each descriptor request gets a non-null result. Only calls whose single argument is a
        // Float add to defaultPinHues, and they do so under its lock because markers may be
        // rendered off the test thread.
        descriptors.set(null, mock(zze::class.java) {
            (it.arguments.singleOrNull() as? Float)?.let { hue -> synchronized(defaultPinHues) { defaultPinHues += hue } }
            ObjectWrapper.wrap("icon:" + it.method.name)
        })
        // Both flags are static state on GlobalApplication, so each test resets them to false
        // whatever an earlier test left behind.
        GlobalApplication.userLocationFlag = false
        GlobalApplication.settingForLocationFlag = false
    }

    /**
     * Controllers are finished before the descriptor field is restored, so no activity still alive
     * sees the recorder's replacement.
     */
    @After
    fun tearDown() {
        // Activities that an earlier step already finished still go through pause, stop and
        // destroy here.
        controllers.forEach { it.pause().stop().destroy() }
        // Restores whatever value was captured in setUp, which may be null.
        descriptors.set(null, installedDescriptors)
    }

    /** Started up to resumed without idling the main looper, so the answers of the requests onCreate sends are not in yet. */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent, visible: Boolean = false): T =
        Robolectric.buildActivity(cls, intent).also { controllers += it }.create().start().postCreate(null).resume()
            .apply { if (visible) visible() }.get()

    /** The map screen as dashboard tile id 13 starts it; [map] stands in for the renderer, ready before the markers arrive. */
    private fun openMain(map: MapTestSupport.FakeMap? = null): GeoMapIMainActivity {
        // The activity is only resumed here; its marker and filter requests are still outstanding.
        val a = start(GeoMapIMainActivity::class.java, Intent(app, GeoMapIMainActivity::class.java))
        // Giving the map before the markers arrive covers the path where markers are clustered as
        // soon as they load.
        map?.let { a.onMapReady(it.map) }
        // 13 is every item the server returns: the 11 in mappedTitles plus 1012 without data and
        // 1013 without category. Waiting for the enabled search icon and the hidden HUD as well
        // means the filter list has arrived and no request is still pending.
        TestSupport.waitFor { a.geoMapIMarkerItems.size == 13 && a.searchIconImageView.isEnabled && !TestSupport.hudShowing() }
        return a
    }

    /** A map close enough that no two points form a cluster. */
    private fun closeMap() = MapTestSupport.FakeMap().apply { position = CameraPosition(LatLng(51.0, 7.0), 21f, 0f, 0f) }

    /**
     * mClusterManager is private, so it is read by reflection; the result is what the algorithm
     * holds, not what the map has drawn yet.
     */
    private fun clusterItems(a: GeoMapIMainActivity): Collection<GeoMapIClusterItem> {
        // getDeclaredField throws NoSuchFieldException if the activity has no field of that name.
        val f = GeoMapIMainActivity::class.java.getDeclaredField("mClusterManager").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (f.get(a) as ClusterManager<GeoMapIClusterItem>).algorithm.items
    }

    /**
     * Width is exactly 1080 px and height at most 20000 px, which leaves room for every row of the
     * short lists used here to get a view holder.
     */
    private fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, 1080, v.measuredHeight)
    }

    /**
     * Lays out again on each call, so rows exist even after a click has changed the list.
     */
    private fun row(rv: RecyclerView, position: Int): View {
        layout(rv)
        // findViewHolderForAdapterPosition returns null for a position without a laid-out holder;
        // the !! then fails the test at this point.
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Sends a down and an up 50 ms apart, 10 px inside the child's top-left corner, through the
     * RecyclerView's own touch dispatch, so handlers that watch the list's touches get the
     * gesture, unlike performClick on the row.
     */
    private fun tap(rv: RecyclerView, child: View) {
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, child.left + 10f, child.top + 10f, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, child.left + 10f, child.top + 10f, 0))
    }

    /**
     * Takes the next intent from the shadow's queue, so a second call returns a later start or
     * null.
     */
    private fun <T : Activity> nextStarted(from: Activity, cls: Class<T>): Intent {
        val intent = shadowOf(from).nextStartedActivity
        // Fails on a wrong target; if nothing was started, intent is null and the next dereference
        // throws.
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    /** Opens the filter from the toolbar's search icon, ticks [categories] and types [text], then taps "finish". */
    private fun filter(a: GeoMapIMainActivity, categories: List<String>, text: String) {
        // The click only sends the Intent; Robolectric records it but does not launch it, so the
        // next line starts the filter by hand.
        a.searchIconImageView.performClick()
        val f = start(GeoMapIFilterActivity::class.java, nextStarted(a, GeoMapIFilterActivity::class.java))
        // false only sets the text and does not submit it; the text takes effect when finish is
        // tapped.
        f.findViewById<SearchView>(R.id.geo_map_i_filter_searchView).setQuery(text, false)
        val list = f.findViewById<RecyclerView>(R.id.geo_map_i_filter_recyclerView)
        for (title in categories) {
            // Scans the rows by their CheckedTextView text; first throws NoSuchElementException if
            // no category has that title.
            val position = (0 until list.adapter!!.itemCount).first { (row(list, it) as CheckedTextView).text == title }
            // The row is fetched again after the scan's layouts, so the click goes to the holder
            // currently at that position.
            row(list, position).performClick()
        }
        f.findViewById<View>(R.id.geo_map_i_toolbar_finish_textView).performClick()
        // Tapping finish ends the filter activity; the main screen applies the choice afterwards,
        // so callers wait for it.
        assertTrue(f.isFinishing)
    }

    /** The item's details as the info window's tap hands them over: the "singleItem" of its urlDetails. */
    private fun details(id: Int): GeoMapIItemsEntity = GsonBuilder().create().fromJson(
        URL("http://localhost:8089/api/geomap1/details?format=json&id=$id").readText(), GeoMapIMarkerItemPopUpDetailsModel::class.java).singleItem

    @Test
    fun pointsWithCategoryAndDataBecomeClusterItemsWithIconsAndTheCameraFitsThemAll() {
        // Zoom 21 keeps the eleven points apart, so the drawn markers can be counted one by one.
        val fake = closeMap()
        val a = openMain(fake)
        // Compared as sets, so the test is independent of order; the size check below also rules
        // out a title showing up twice.
        assertEquals(mappedTitles, clusterItems(a).map { it.title }.toSet())
        assertEquals(11, clusterItems(a).size)
        // Each item's snippet holds its pop-up address, which the later marker tap loads.
        assertTrue(clusterItems(a).all { it.snippet.contains("api/geomap1/popup") })

        // only "Parkplatz Stadthalle" has a category without an icon: it alone gets the default pin
        TestSupport.waitFor { fake.markers.size == 11 }
        // Hues are only recorded when a marker is drawn, which happens later than the clustering
        // asserted above.
        TestSupport.waitFor { synchronized(defaultPinHues) { defaultPinHues.isNotEmpty() } }
        // A single recorded hue means exactly one marker asked for a default pin; every other
        // marker took a different descriptor call.
        assertEquals(listOf(210f), defaultPinHues)

        // the camera fits every point that has data (the one without a category too), with 200 px padding
        val fit = fake.cameraMoves.last()
        assertEquals("newLatLngBounds", fit.kind)
        // The second argument of newLatLngBounds is the padding.
        assertEquals(200, fit.args[1])
        val bounds = fit.args[0] as LatLngBounds
        // Only the first coordinate of each point is checked; items whose data is null are skipped
        // by mapNotNull.
        assertTrue(a.geoMapIMarkerItems.mapNotNull { it.data }.all { bounds.contains(LatLng(it.coordsEntity[0].lat, it.coordsEntity[0].lng)) })
    }

    @Test
    fun withNoPointsTheSnackbarSaysSo() {
        // The map comes from openMain, so the full set of items is loaded before the filter runs.
        val a = openMain(closeMap())
        // No category is ticked; the text alone is expected to match no point.
        filter(a, emptyList(), "Nirgendwo")
        TestSupport.waitFor { TestSupport.snackbarText(a.window.decorView) == mainConfig.noMarkersMapSnackBarMessage }
        // The previous eleven items are gone, so an empty answer replaces the clustered items
        // rather than leaving them in place.
        assertTrue(clusterItems(a).isEmpty())
    }

    @Test
    fun screenOpensWithoutTheMapAndOnMapReadyShowsTheMarkersAlreadyLoaded() {
        // Without a map, openMain only waits for the items and the enabled search icon.
        val a = openMain()
        val fake = closeMap()
        a.onMapReady(fake.map)
        // Asserted without waiting: the items are expected to be handed to the cluster manager
        // inside onMapReady itself.
        assertEquals(mappedTitles, clusterItems(a).map { it.title }.toSet())
        // Drawing is asynchronous, so the markers on the map are waited for.
        TestSupport.waitFor { fake.markers.size == 11 }
    }

    @Test
    fun filterRefetchesOnlyTheMatchingMarkersAndItsClearButtonRestoresAll() {
        // Started directly rather than through openMain, so the state before any answer arrives
        // can still be checked.
        val a = start(GeoMapIMainActivity::class.java, Intent(app, GeoMapIMainActivity::class.java))
        // grey and disabled until the filter list has loaded
        assertFalse(a.searchIconImageView.isEnabled)
        a.onMapReady(closeMap().map)
        // Eleven cluster items means both the markers and the filter categories have loaded and
        // been handed to the map.
        TestSupport.waitFor { a.searchIconImageView.isEnabled && clusterItems(a).size == 11 && !TestSupport.hudShowing() }
        // Categories appear in this order, the order their titles are later searched for by
        // filter.
        assertEquals(listOf("Spielplätze", "Sehenswürdigkeiten", "Parkplätze"), a.geoMapIFilterSelectedValueItems.map { it.title })

        // Ticking one category and typing a text narrows the eleven points down to a single item.
        filter(a, listOf("Spielplätze"), "Wasser")
        // Compared as a list, so exactly one item must remain.
        TestSupport.waitFor { clusterItems(a).map { it.title } == listOf("Wasserspielplatz") && !TestSupport.hudShowing() }
        val bar = a.findViewById<View>(R.id.geo_map_i_filter_active_mode_relativeLayout)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(mainConfig.filterActiveTitle, a.findViewById<TextView>(R.id.geo_map_i_filter_active_mode_title_textView).text.toString())

        // The bar's cancel button is the only route back to the unfiltered items used here.
        a.findViewById<View>(R.id.geo_map_i_filter_active_mode_cancel_button).performClick()
        TestSupport.waitFor { clusterItems(a).size == 11 && !TestSupport.hudShowing() }
        assertEquals(View.GONE, bar.visibility)
        // filterState returns to false once the filter has been cleared.
        assertFalse(a.filterState)
    }

    @Test
    fun markerTapLoadsItsPopUpIntoTheInfoWindowWhichOpensTheDetails() {
        val fake = closeMap()
        // closeMap keeps every point its own marker, so a marker for one id can be found by its
        // snippet.
        val a = openMain(fake)
        TestSupport.waitFor { fake.markers.size == 11 }
        // Markers are identified by the id inside the pop-up address of their snippet, not by
        // title.
        val marker = fake.markers.first { it.snippet.contains("id=1001") }
        // The click starts the request for the pop-up; the window fills in only after its answer
        // and the picture arrive.
        fake.clickMarker(marker)
        // the map asks for the window when it is shown again, once the pop-up and its picture are in
        TestSupport.waitFor { runCatching { fake.infoWindow(marker)!!.findViewById<ImageView>(R.id.info_window_pop_up_marker_with_image_imageView)?.drawable != null }.getOrDefault(false) }
        val window = fake.infoWindow(marker)!!
        assertEquals("Spielplatz Lindenpark", window.findViewById<TextView>(R.id.info_window_pop_up_marker_with_image_title_textView).text.toString())
        assertEquals("Spielplatz Lindenpark in Bergstadt. Geöffnet von 8 bis 20 Uhr.",
            window.findViewById<TextView>(R.id.info_window_pop_up_marker_with_image_street_textView).text.toString())
        assertNotNull(window.findViewById<ImageView>(R.id.info_window_pop_up_marker_with_image_imageView).drawable)

        var opened: Intent? = null
        // Each round taps the info window again and takes the next started intent, until one
        // appears, since the details are fetched before the activity starts.
        TestSupport.waitFor { fake.clickInfoWindow(marker); opened = shadowOf(a).nextStartedActivity; opened != null }
        assertEquals(GeoMapISingleItemDetailsActivity::class.java.name, opened!!.component!!.className)
        // The details activity receives the whole item as a Serializable extra under GEOMAPI_ITEM.
        val item = opened!!.getSerializableExtra("GEOMAPI_ITEM") as GeoMapIItemsEntity
        assertEquals(1001, item.id)
        // The files list made it through serialization with its first entry.
        assertEquals("Informationen (PDF)", item.dateien[0].bezeichnung)
    }

    @Test
    fun detailsShowChipsFileLinksDescriptionAndSliderWhoseImageOpensTheViewer() {
        // The item is read directly from the details address, the same object the info window
        // hands over.
        val item = details(1004)
        val d = start(GeoMapISingleItemDetailsActivity::class.java,
            Intent(app, GeoMapISingleItemDetailsActivity::class.java).putExtra("GEOMAPI_ITEM", item), visible = true)
        assertEquals("Abenteuerspielplatz Nord", d.findViewById<TextView>(R.id.geo_map_i_details_title_textView).text.toString())
        val chips = d.findViewById<RecyclerView>(R.id.geo_map_i_details_category_recyclerView)
        // First chip of the categories list, which is also laid out by row.
        assertEquals("Spielplätze", row(chips, 0).findViewById<TextView>(R.id.news_category_item_textView).text.toString())

        // a file row opens its URL in a Custom Tab
        val files = d.findViewById<RecyclerView>(R.id.geo_map_i_details_data_pdf_recyclerView)
        // trim drops padding around the file name in the row's text.
        assertEquals("Informationen (PDF)", row(files, 0).findViewById<TextView>(R.id.data_recycler_item_textView).text.toString().trim())
        // The file row has to be tapped through a touch gesture; the Intent's action, data and
        // extra then identify a Custom Tab.
        tap(files, row(files, 0))
        val tab = shadowOf(d).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals("http://localhost:8089/files/flyer.pdf", tab.dataString)
        // The session extra is what marks the intent as a Custom Tab rather than a plain browser
        // view.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"))

        val web = d.findViewById<WebView>(R.id.geo_map_i_details_webView)
        // The description is handed to the WebView as data through loadDataWithBaseURL, unchanged.
        assertEquals(item.beschreibung, shadowOf(web).lastLoadDataWithBaseURL.data)

        // two images with their captions; tapping the image opens the full-screen viewer with the caption
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.geo_map_i_details_slider_view_relativeLayout).visibility)
        assertEquals("Abenteuerspielplatz Nord", d.findViewById<TextView>(R.id.geo_map_i_details_images_titles_textView).text.toString())
        // The slider's first child is taken to be its ViewPager; the cast fails otherwise.
        val pager = d.findViewById<SliderLayout>(R.id.geo_map_i_details_images_slider).getChildAt(0) as ViewGroup
        assertEquals(2, (pager as androidx.viewpager.widget.ViewPager).adapter!!.count)
        // Clicking the first page opens the image viewer as a dialog.
        pager.getChildAt(0).performClick()
        val viewer = ShadowDialog.getLatestDialog()
        assertTrue(viewer.isShowing)
        assertEquals("Abenteuerspielplatz Nord", viewer.findViewById<TextView>(R.id.upon_image_view_text).text.toString())
    }

    @Test
    fun detailsMapSwitchesItsTypeAndTheFullScreenToggleResizesIt() {
        // The details of item 1001 feed the small map; the FakeMap is handed over only after the
        // screen has started.
        val d = start(GeoMapISingleItemDetailsActivity::class.java,
            Intent(app, GeoMapISingleItemDetailsActivity::class.java).putExtra("GEOMAPI_ITEM", details(1001)), visible = true)
        val fake = MapTestSupport.FakeMap()
        d.onMapReady(fake.map)
        // single fails unless exactly one marker was added, placed at the item's coordinates.
        assertEquals(LatLng(50.98909, 7.00714), fake.markers.single().position)

        d.findViewById<View>(R.id.geo_map_i_map_type_button_imageView).performClick()
        // Idling runs the pending fragment transaction, so the dialog's view exists below.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = d.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.map_view_type_custom_dialog_satellite_linearLayout).performClick()
        // The satellite entry sets MAP_TYPE_HYBRID, not MAP_TYPE_SATELLITE.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, fake.mapType)
        // The dialog is removed after the choice, which is polled since removal goes through the
        // fragment manager.
        TestSupport.waitFor { d.supportFragmentManager.findFragmentByTag("dialog") == null }

        val container = d.findViewById<View>(R.id.geo_map_i_details_map_main_relativeLayout)
        val scroll = d.findViewById<LockableNestedScrollView>(R.id.geo_map_i_details_nestedScrollView)
        val full = d.findViewById<View>(R.id.geo_map_i_map_full_button_imageView)
        // The first tap grows the map container and locks the page's scrolling; the second tap
        // undoes both.
        full.performClick()
        assertEquals(d.screenHeight - 120, container.layoutParams.height)
        assertFalse(scroll.isScrollingEnabled)
        full.performClick()
        // Back in normal size the height is mapViewHeight converted from dp to pixels by
        // HelperDate.
        assertEquals(HelperDate().dpsToPixels(d, mainConfig.mapViewHeight), container.layoutParams.height)
        assertTrue(scroll.isScrollingEnabled)
    }

    @Test
    fun findMeAsksForLocationAndAfterAPermanentNoOffersTheAppSettings() {
        val a = openMain(closeMap())
        // The find-me button first shows a yes/no dialog before any permission is requested.
        a.findViewById<View>(R.id.geo_map_i_map_find_me_button_imageView).performClick()
        TestSupport.yesNoDialog(a).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets the permission request posted after the dialog's yes button take place.
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(a).lastRequestedPermission
        // Both fine and coarse location are asked for, in that order.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), asked.requestedPermissions.toList())

        // Denying both is passed straight to the callback with the request code the activity used.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        // The refusal is stored as the string "false" under USER_LOCATION_FLAG.
        assertEquals("false", SharedPreference(app).getValueString(AppConfig.USER_LOCATION_FLAG))
        TestSupport.waitFor { TestSupport.snackbarText(a.window.decorView) == mainConfig.snackbarLocationMessage }
        // The snackbar's action opens this app's page in the system settings.
        a.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(a).nextStartedActivity.action)
    }
}
