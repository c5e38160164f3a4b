/*
 * Exercises the GeoMap II screens under Robolectric, with data served from localhost:8089: the
 * main map with its glyph markers, the filter activity, the marker pop-up and the details
 * activity. start keeps each controller for tearDown. waitFor polls because the activities load
 * after onCreate and draw markers asynchronously. To check the glyphs, recordTextViews wraps an
 * activity's LayoutInflater factory so every TextView it creates is collected; drawnLooks then
 * reads glyph and colour from the marker views among them. Cluster items are read by reflection
 * from mClusterManager, and server errors are counted among the dialogs Robolectric has shown.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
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
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.gson.GsonBuilder
import com.google.maps.android.clustering.ClusterManager
import com.melnorex.shehryarkhan.hwkommunallibrary.MapTestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.TestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIFilterView.GeoMapIIFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.geoMapIIClusterItem.GeoMapIIClusterItem
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMarkerItemPopUpModel.GeoMapIIMarkerItemPopUpDetailsModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails.GeoMapIISingleItemDetailsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.util.Collections

/** GeoMap II: the map of glyph markers, its filter, the marker preview and an item's details. */
@RunWith(RobolectricTestRunner::class)
class GeoMapIIJobsTest {

    /**
     * The application Robolectric builds for each test; every Intent targets it.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Supplies the server error title, the filter bar title and the map height compared below.
     */
    private val mainConfig = MainConfig()
    /**
     * Every controller started through start, in launch order, for tearDown.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /**
     * Twelve titles: every item the server returns has a place on this map, so openMain waits for
     * exactly twelve cluster items.
     */
    private val titles = setOf("Naturschutzgebiet Bachtal", "Stadtwald", "Streuobstwiese", "Neubaugebiet Sonnenhang", "Seniorenwohnanlage",
        "Wohnpark Lindenhof", "Busbahnhof", "Haltestelle Rathaus", "Mitfahrerparkplatz", "Bürgerbüro", "Stadthalle", "Jugendzentrum")

    /** Glyph and base colour each icon name of the server's data is drawn with (its "farbe" through the colour map). */
    private val looks by lazy {
        // Four (glyph, colour) pairs read from string resources. setOf keeps insertion order, so
        // looks.first() is the fa_tree_solid pair, which the later counts rely on.
        setOf(app.getString(R.string.fa_tree_solid) to Color.parseColor("#008000"), app.getString(R.string.fa_home_solid) to Color.parseColor("#0000FF"),
            app.getString(R.string.fa_bus_solid) to Color.parseColor("#FF0000"), app.getString(R.string.fa_map_marker_solid) to Color.parseColor("#FFA500"))
    }

    /**
     * Runs before each test so the location flags start false.
     */
    @Before
    fun setUp() {
        // Read only for the effect of reading it; the value is discarded.
        TestSupport.server
        MapTestSupport.install()
        // Both flags are static on GlobalApplication and would otherwise carry over from another
        // test.
        GlobalApplication.userLocationFlag = false
        GlobalApplication.settingForLocationFlag = false
    }

    /**
     * Each controller goes through pause, stop and destroy, including activities that already
     * finished.
     */
    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
    }

    /** Started up to resumed without idling the main looper, so the answers of the requests onCreate sends are not in yet. */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent, visible: Boolean = false): T =
        Robolectric.buildActivity(cls, intent).also { controllers += it }.create().start().postCreate(null).resume()
            .apply { if (visible) visible() }.get()

    /** The map screen as dashboard tile id 11 starts it; [map] stands in for the renderer, ready before the markers arrive. */
    private fun openMain(map: MapTestSupport.FakeMap, glyphs: MutableList<TextView>? = null): GeoMapIIMainActivity {
        // Only resumed; the requests sent in onCreate have not been answered yet.
        val a = start(GeoMapIIMainActivity::class.java, Intent(app, GeoMapIIMainActivity::class.java))
        // Recording has to begin before onMapReady, or the first marker views would be inflated
        // unseen.
        glyphs?.let { recordTextViews(a, it) }
        // The map is handed over before the markers arrive.
        a.onMapReady(map.map)
        // Twelve items, an enabled search icon and no HUD mean markers and filter categories have
        // both loaded.
        TestSupport.waitFor { clusterItems(a).size == 12 && a.searchIconImageView.isEnabled && !TestSupport.hudShowing() }
        return a
    }

    /** A map close enough that no points group; the stand-in's own camera (zoom 10) takes in the whole town as one group. */
    private fun closeMap() = MapTestSupport.FakeMap().apply { position = CameraPosition(LatLng(51.0, 7.0), 21f, 0f, 0f) }

    /**
     * Reads the private mClusterManager by reflection.
     */
    private fun clusterItems(a: GeoMapIIMainActivity): Collection<GeoMapIIClusterItem> {
        val f = GeoMapIIMainActivity::class.java.getDeclaredField("mClusterManager").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (f.get(a) as ClusterManager<GeoMapIIClusterItem>?)?.algorithm?.items ?: emptyList()
    }

    /** Keeps every TextView that [a]'s layout inflater makes from now on, as the marker views are inflated through it. */
    private fun recordTextViews(a: Activity, into: MutableList<TextView>) {
        // LayoutInflater.from returns the activity's own inflater, the one its marker views are
        // inflated through.
        val inflater = LayoutInflater.from(a)
        // mFactory2 is private, so it is replaced by reflection rather than through setFactory2,
        // which refuses a second factory.
        val field = LayoutInflater::class.java.getDeclaredField("mFactory2").apply { isAccessible = true }
        // The cast fails if the inflater has no Factory2 installed.
        val appCompat = field.get(inflater) as LayoutInflater.Factory2
        // The wrapper hands each request to the previous factory and adds what it returns to the
        // list when that is a TextView. Views the factory does not make, where it returns null,
        // are not recorded.
        field.set(inflater, object : LayoutInflater.Factory2 {
            override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? =
                appCompat.onCreateView(parent, name, context, attrs)?.also { if (it is TextView) into += it }
            // The three-argument form forwards with a null parent, so both paths record the same
            // way.
            override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? = onCreateView(null, name, context, attrs)
        })
    }

    /** (glyph, base colour) of each marker view drawn, with its glyph in white. */
    private fun drawnLooks(views: List<TextView>): List<Pair<String, Int>> = synchronized(views) { views.toList() }
        .filter { it.id == R.id.geo_map_ii_marker_top_font_awesome }.map { top ->
            assertEquals(Color.WHITE, top.currentTextColor)
            // The glyph's text is paired with the text colour of its sibling view, the marker's
            // base. Each glyph view must be white, or the test fails while reading it.
            top.text.toString() to (top.parent as ViewGroup).findViewById<TextView>(R.id.geo_map_ii_marker_font_awesome).currentTextColor
        }

    /**
     * Counts server error dialogs still showing; a dismissed one no longer counts.
     */
    private fun serverErrors() = ShadowDialog.getShownDialogs().count {
        // Only android.app.AlertDialog instances with exactly this title are counted.
        it is android.app.AlertDialog && it.isShowing && shadowOf(it).title == mainConfig.serverErrorTitle
    }

    /**
     * Width is exactly 1080 px and height at most 20000 px, enough for every row of these short
     * lists to be laid out.
     */
    private fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, 1080, v.measuredHeight)
    }

    /**
     * Lays out again on every call, so rows exist for the current adapter contents.
     */
    private fun row(rv: RecyclerView, position: Int): View {
        layout(rv)
        // A position without a laid-out holder gives null, and !! then fails the test here.
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Opens the filter from the toolbar's search icon, ticks [categories] and types [text], then taps "finish". */
    private fun filter(a: GeoMapIIMainActivity, categories: List<String>, text: String) {
        // The click only records the Intent, so the filter activity is started by hand from it.
        a.searchIconImageView.performClick()
        // Unlike in GeoMap I, the started class is not checked here; a null intent would make
        // buildActivity fail.
        val f = start(GeoMapIIFilterActivity::class.java, shadowOf(a).nextStartedActivity)
        // false sets the text without submitting it.
        f.findViewById<SearchView>(R.id.geo_map_ii_filter_searchView).setQuery(text, false)
        val list = f.findViewById<RecyclerView>(R.id.geo_map_ii_filter_recyclerView)
        for (title in categories) {
            // first throws NoSuchElementException when no category row has that title.
            val position = (0 until list.adapter!!.itemCount).first { (row(list, it) as CheckedTextView).text == title }
            // The row is fetched again after the scan so the click reaches a holder laid out at
            // that position.
            row(list, position).performClick()
        }
        f.findViewById<View>(R.id.geo_map_ii_toolbar_finish_textView).performClick()
        // Finishing hands the choice back; the main screen applies it later, so callers wait.
        assertTrue(f.isFinishing)
    }

    /** The item's details as the info window's tap hands them over: the "singleItem" of its urlDetails. */
    private fun details(id: Int): GeoMapIIItemsEntity = GsonBuilder().create().fromJson(
        URL("http://localhost:8089/api/geomap2/details?format=json&id=$id").readText(), GeoMapIIMarkerItemPopUpDetailsModel::class.java).singleItem

    @Test
    fun markersFromTheServerGetTheirGlyphAndColourAndTheCameraFitsThemAll() {
        val fake = closeMap()
        // Synchronized because marker views may be inflated on another thread while the test reads
        // the list.
        val glyphs = Collections.synchronizedList(mutableListOf<TextView>())
        val a = openMain(fake, glyphs)
        // Order-free comparison of the twelve titles.
        assertEquals(titles, clusterItems(a).map { it.title }.toSet())
        // the snippet packs the pop-up URL, the icon name (hyphens to underscores) and the colour
        val park = clusterItems(a).single { it.title == "Bürgerbüro" }
        // Splitting the snippet at "ÄÜ" gives three parts, for example the pop-up URL of id 1110,
        // then "map_marker", then "#FFA500".
        assertEquals(listOf("http://localhost:8089/api/geomap2/popup?format=json&id=1110", "map_marker", "#FFA500"), park.snippet.split("ÄÜ"))
        // the polygon "Stadtwald" stands at its first corner
        assertEquals(LatLng(51.00909, 6.98429), clusterItems(a).single { it.title == "Stadtwald" }.position)

        // Both counts must reach twelve: markers on the map and glyph views drawn for them.
        TestSupport.waitFor { fake.markers.size == 12 && drawnLooks(glyphs).size == 12 }
        // Every drawn look is one of the four in looks, and each of the four is used at least
        // once.
        assertEquals(looks, drawnLooks(glyphs).toSet())
        // Three of the twelve markers are drawn with the fa_tree_solid pair.
        assertEquals(3, drawnLooks(glyphs).count { it == looks.first() })

        val fit = fake.cameraMoves.last()
        assertEquals("newLatLngBounds", fit.kind)
        // Every item's position lies inside the bounds of the last camera move.
        assertTrue(clusterItems(a).all { (fit.args[0] as LatLngBounds).contains(it.position) })

        // the map type dialog (named arguments mended) switches the map
        a.findViewById<View>(R.id.geo_map_ii_map_type_button_imageView).performClick()
        // Runs the pending fragment transaction so the dialog's view can be found.
        shadowOf(Looper.getMainLooper()).idle()
        (a.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment).requireView()
            .findViewById<View>(R.id.map_view_type_custom_dialog_satellite_linearLayout).performClick()
        // The satellite entry sets MAP_TYPE_HYBRID.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, fake.mapType)
    }

    @Test
    fun screenOpensWithoutTheMapAndOnMapReadyShowsTheMarkersAlreadyLoaded() {
        // Started without a map so the items load with nowhere to draw them.
        val a = start(GeoMapIIMainActivity::class.java, Intent(app, GeoMapIIMainActivity::class.java))
        // Checks the activity's own item list, since no cluster manager exists yet.
        TestSupport.waitFor { a.geoMapIIMarkerItems.size == 12 && !TestSupport.hudShowing() }
        val fake = closeMap()
        a.onMapReady(fake.map)
        // Asserted without waiting: onMapReady is expected to cluster the items already loaded.
        assertEquals(titles, clusterItems(a).map { it.title }.toSet())
        TestSupport.waitFor { fake.markers.size == 12 }
    }

    @Test
    fun filterNarrowsTheMarkersBelowTheClusterSizeAndItsClearButtonRestoresAll() {
        // A plain FakeMap, not closeMap, so the points fall into one group at its camera.
        val fake = MapTestSupport.FakeMap()
        // openMain waits until all twelve items have been clustered.
        val a = openMain(fake)
        // all twelve points lie within one group at this zoom: ten or more are drawn as one cluster
        TestSupport.waitFor { fake.markers.size == 1 }
        // The single marker is the cluster itself, so it has no snippet of its own.
        assertNull(fake.markers.single().snippet)
        // Category titles in the order the filter list shows them.
        assertEquals(listOf("Natur", "Wohnen", "Verkehr", "Orte"), a.geoMapIIFilterSelectedValueItems.map { it.title })

        // The Verkehr category combined with the text "Rathaus" leaves two items.
        filter(a, listOf("Verkehr"), "Rathaus")
        TestSupport.waitFor { clusterItems(a).size == 2 && !TestSupport.hudShowing() }
        assertEquals(setOf("Haltestelle Rathaus", "Mitfahrerparkplatz"), clusterItems(a).map { it.title }.toSet())
        // two points in one group stay single markers
        TestSupport.waitFor { fake.markers.size == 2 && fake.markers.all { it.snippet != null } }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.geo_map_ii_filter_active_mode_relativeLayout).visibility)
        assertEquals(mainConfig.filterActiveTitle, a.findViewById<TextView>(R.id.geo_map_ii_filter_active_mode_title_textView).text.toString())

        a.findViewById<View>(R.id.geo_map_ii_filter_active_mode_cancel_button).performClick()
        // All twelve items again, and the map draws them once more as a single cluster.
        TestSupport.waitFor { clusterItems(a).size == 12 && !TestSupport.hudShowing() && fake.markers.size == 1 }
        assertEquals(View.GONE, a.findViewById<View>(R.id.geo_map_ii_filter_active_mode_relativeLayout).visibility)
        // filterState is false once the filter is cleared.
        assertFalse(a.filterState)
    }

    @Test
    fun markerTapLoadsItsPopUpIntoTheInfoWindowWhichOpensTheDetails() {
        val fake = closeMap()
        // closeMap keeps each point its own marker, so the marker for id 1101 can be picked.
        val a = openMain(fake)
        TestSupport.waitFor { fake.markers.size == 12 }
        // Markers are picked by the id inside their snippet's pop-up address.
        val marker = fake.markers.first { it.snippet.contains("id=1101") }
        fake.clickMarker(marker)
        // runCatching turns a missing window or view into false until the pop-up and its picture
        // are in.
        TestSupport.waitFor { runCatching { fake.infoWindow(marker)!!.findViewById<ImageView>(R.id.info_window_pop_up_marker_with_image_imageView)?.drawable != null }.getOrDefault(false) }
        val window = fake.infoWindow(marker)!!
        assertEquals("Naturschutzgebiet Bachtal", window.findViewById<TextView>(R.id.info_window_pop_up_marker_with_image_title_textView).text.toString())
        assertEquals("Naturschutzgebiet Bachtal. Gut mit dem Bus erreichbar.",
            window.findViewById<TextView>(R.id.info_window_pop_up_marker_with_image_street_textView).text.toString())
        assertNotNull(window.findViewById<ImageView>(R.id.info_window_pop_up_marker_with_image_imageView).drawable)

        // its urlDetails (on 127.0.0.1: Android's URL pattern takes no host without a dot) is fetched in the background
        var opened: Intent? = null
        // Taps the window again each round until a started intent shows up.
        TestSupport.waitFor { fake.clickInfoWindow(marker); opened = shadowOf(a).nextStartedActivity; opened != null }
        assertEquals(GeoMapIISingleItemDetailsActivity::class.java.name, opened!!.component!!.className)
        // The item arrives as a Serializable extra under GEOMAPII_ITEM.
        val item = opened!!.getSerializableExtra("GEOMAPII_ITEM") as GeoMapIIItemsEntity
        assertEquals(1101, item.id)
        // The icon name comes through as "tree", the raw name before any conversion.
        assertEquals("tree", item.icon.icon)
        // Fetching the details raised no server error dialog.
        assertEquals(0, serverErrors())
    }

    @Test
    fun aDetailsAddressThatIsNoUrlIsNotRequestedAndTheServerErrorDialogShows() {
        val fake = closeMap()
        // Loads all twelve points, with each drawn as its own marker.
        val a = openMain(fake)
        TestSupport.waitFor { fake.markers.size == 12 }
        // "Jugendzentrum" has an empty urlDetails
        val marker = fake.markers.first { it.snippet.contains("id=1112") }
        // The marker tap already produces one server error dialog.
        fake.clickMarker(marker)
        TestSupport.waitFor { serverErrors() == 1 }
        // the pop-up itself still shows, but a tap on its window asks again and opens no details
        TestSupport.waitFor { runCatching { fake.infoWindow(marker)!!.findViewById<View>(R.id.info_window_pop_up_marker_with_image_title_textView) != null }.getOrDefault(false) }
        fake.clickInfoWindow(marker)
        // The second tap adds a second error dialog, since the first one is still showing.
        TestSupport.waitFor { serverErrors() == 2 }
        // No details activity was started, so the shadow's queue is empty.
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun detailsShowChipsFilesDescriptionSliderAndTheGlyphMarkerOnTheSmallMap() {
        // The item is read directly from the details address.
        val item = details(1101)
        val d = start(GeoMapIISingleItemDetailsActivity::class.java,
            Intent(app, GeoMapIISingleItemDetailsActivity::class.java).putExtra("GEOMAPII_ITEM", item), visible = true)
        assertEquals("Naturschutzgebiet Bachtal", d.findViewById<TextView>(R.id.geo_map_ii_details_title_textView).text.toString())
        val chips = d.findViewById<RecyclerView>(R.id.geo_map_ii_details_category_recyclerView)
        // First chip of the category list.
        assertEquals("Natur", row(chips, 0).findViewById<TextView>(R.id.news_category_item_textView).text.toString())

        // a file row opens its URL in a Custom Tab
        val files = d.findViewById<RecyclerView>(R.id.geo_map_ii_details_data_pdf_recyclerView)
        val file = row(files, 0)
        // trim drops padding around the file name in the row's text.
        assertEquals("Lageplan (PDF)", file.findViewById<TextView>(R.id.data_recycler_item_textView).text.toString().trim())
        val t = SystemClock.uptimeMillis()
        // Down and up 50 ms apart, 10 px inside the row's top-left corner, sent through the list's
        // touch dispatch rather than performClick.
        files.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, file.left + 10f, file.top + 10f, 0))
        files.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, file.left + 10f, file.top + 10f, 0))
        val tab = shadowOf(d).nextStartedActivity
        assertEquals("http://localhost:8089/files/flyer.pdf", tab.dataString)
        // The session extra marks the intent as a Custom Tab.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"))

        // The description goes to the WebView as data through loadDataWithBaseURL, unchanged.
        assertEquals(item.beschreibung, shadowOf(d.findViewById<WebView>(R.id.geo_map_ii_details_webView)).lastLoadDataWithBaseURL.data)
        // one image with its caption; tapping it opens the full-screen viewer
        assertEquals("Naturschutzgebiet Bachtal", d.findViewById<TextView>(R.id.geo_map_ii_details_images_titles_textView).text.toString())
        // The slider's first child is cast to its ViewPager; the cast fails otherwise.
        val pager = d.findViewById<SliderLayout>(R.id.geo_map_ii_details_images_slider).getChildAt(0) as androidx.viewpager.widget.ViewPager
        // A single page, since this item has one image.
        assertEquals(1, pager.adapter!!.count)
        pager.getChildAt(0).performClick()
        // Clicking the page shows the image viewer dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // the small map shows the item's glyph marker; the full-screen button toggles its size
        val glyphs = Collections.synchronizedList(mutableListOf<TextView>())
        // Recording is attached to the details activity's inflater before onMapReady inflates the
        // marker view.
        recordTextViews(d, glyphs)
        val fake = MapTestSupport.FakeMap()
        d.onMapReady(fake.map)
        // single fails unless exactly one marker was added at the item's coordinates.
        assertEquals(LatLng(50.99818, 6.99286), fake.markers.single().position)
        // Exactly one marker view was drawn, with the fa_tree_solid pair, matching the item's
        // "tree" icon.
        assertEquals(listOf(looks.first()), drawnLooks(glyphs))

        val container = d.findViewById<View>(R.id.geo_map_ii_details_map_main_relativeLayout)
        val scroll = d.findViewById<LockableNestedScrollView>(R.id.geo_map_ii_details_nestedScrollView)
        val full = d.findViewById<View>(R.id.geo_map_ii_map_full_button_imageView)
        // The first tap grows the container to the screen height minus 120 and locks scrolling;
        // the second tap restores both.
        full.performClick()
        assertEquals(d.screenHeight - 120, container.layoutParams.height)
        assertFalse(scroll.isScrollingEnabled)
        full.performClick()
        // The normal height is mapViewHeight converted from dp to pixels by HelperDate.
        assertEquals(HelperDate().dpsToPixels(d, mainConfig.mapViewHeight), container.layoutParams.height)
        assertTrue(scroll.isScrollingEnabled)
    }
}
