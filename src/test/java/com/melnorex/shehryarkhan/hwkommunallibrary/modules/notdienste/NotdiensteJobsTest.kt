/*
 * Drives NotdiensteMainActivity and NotdiensteSingleItemDetailsActivity under Robolectric and
 * checks the list rows, the day-group headers, distance sorting, map markers, info windows and the
 * dial intent. Most tests go through openList. It passes a MapTestSupport.FakeMap to onMapReady
 * right after create, then runs start, resume and visible, and waits until the RecyclerView has 40
 * children. setUp clears the location fields in GlobalApplication, so distance text and distance
 * sorting come only after saveLocation. The helpers group, distance and dayHeader work out the
 * expected values with the same HelperDate the app uses, so the assertions follow the current
 * date.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste

import android.Manifest
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.melnorex.shehryarkhan.hwkommunallibrary.MapTestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.TestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.NotdiensteItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.NotdiensteMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteSingleItemDetails.NotdiensteSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.google.gson.Gson
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.NotdiensteDataModel
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class NotdiensteJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val helper = HelperDate()
    /**
     * The fixed user position. saveLocation stores it, and distance measures every expected
     * distance from it.
     */
    private val user = LatLng(51.03, 6.96)

    @Before
    fun setUp() {
        // Reads TestSupport.server only for the side effect of its getter. MapTestSupport.install
        // runs before any activity is built.
        TestSupport.server
        MapTestSupport.install()
        // These are static fields that outlive a single test, so an earlier saveLocation would
        // otherwise change sorting and distance rows here.
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }


    /** Opens the screen as dashboard tile 2 does; the map stand-in (zoomed in: one marker per service), if any, is ready first. */
    private fun openList(map: MapTestSupport.FakeMap? = MapTestSupport.FakeMap()): NotdiensteMainActivity {
        map?.position = CameraPosition(LatLng(51.0, 7.0), 20f, 0f, 0f)
        val controller = Robolectric.buildActivity(NotdiensteMainActivity::class.java, Intent(app, NotdiensteMainActivity::class.java)).create()
        // The map is handed over between create and start. The list therefore already has a map
        // when resume runs. listShowsDayGroups... covers the reverse order.
        map?.let { controller.get().onMapReady(it.map) }
        val activity = controller.start().resume().visible().get()
        // Every caller relies on the server returning 40 services and on all 40 rows being laid
        // out as children. The fixed indices 3, 4, 15 and 25 used below depend on this.
        TestSupport.waitFor { activity.notdiensteRecyclerView.childCount == 40 }
        return activity
    }

    private fun saveLocation() {
        // The location is stored in three ways: permissions, the persisted SharedPreference values
        // (the position as LatLng.toString() and the flag as the string "true"), and the in-memory
        // GlobalApplication fields.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        SharedPreference(app).save("USER_LOCATION", user.toString())
        SharedPreference(app).save(AppConfig.USER_LOCATION_FLAG, "true")
        GlobalApplication.userLocationFlag = true
        GlobalApplication.userLatitude = user.latitude
        GlobalApplication.userLongitude = user.longitude
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun dayHeader(word: String, daysAhead: Int): String {
        val day = Calendar.getInstance().apply { add(Calendar.DATE, daysAhead) }
        // Formatting the day as MM/dd/yyyy and parsing it back drops the time of day, which gives
        // that day's midnight timestamp. The !! fails the test if parsing returns null.
        val midnight = helper.getStringToTimestampFormat(SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(day.time))!!
        // Builds the header in the form "Morgen (<weekday from getOnlyDaySpell>, dd.MM.yyyy)".
        return "$word (" + helper.getOnlyDaySpell(midnight) + ", " + SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(day.time) + ")"
    }

    /** 0 = before today, 1 = today, 2 = tomorrow, 3 = later: the list's day groups. */
    private fun group(item: NotdiensteItemsEntity): Int {
        val today = helper.getStringToTimestampFormat(SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(Calendar.getInstance().time))!!
        // von is compared with midnight plus whole multiples of 86400, so it is read in seconds.
        // For example, today+3600 gives 1 and today+90000 gives 2 (at least 86400, below 172800).
        return when {
            item.von < today -> 0
            item.von < today + 86400 -> 1
            item.von < today + 2 * 86400 -> 2
            else -> 3
        }
    }

    /**
     * The !! makes the test fail if the helper returns null for an item.
     */
    private fun distance(item: NotdiensteItemsEntity) = helper.getDistanceBetweenReDouble(user, LatLng(item.lat.toDouble(), item.lng.toDouble()))!!

    /** Past services first, then today's, tomorrow's and the later ones, each group nearest first. */
    private fun assertSortedByDayGroupThenDistance(items: List<NotdiensteItemsEntity>) {
        // sortedBy is stable. Comparing its ids with the original order therefore only checks that
        // groups never go down, and it places no demand on order within a group.
        assertEquals(items.sortedBy { group(it) }.map { it.id }, items.map { it.id })
        // Group 0 is left out: only the groups from today onwards must be nearest first.
        for (g in 1..3) {
            val inGroup = items.filter { group(it) == g }.map { distance(it) }
            assertEquals("day group $g", inGroup.sorted(), inGroup)
        }
    }

    private fun tap(rv: RecyclerView, child: View) {
        // The down and up events are 10 ms apart at the same point, 5 px inside the child's
        // top-left corner. child.x and child.y are in RecyclerView coordinates, which is what
        // dispatchTouchEvent on rv expects.
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, child.x + 5, child.y + 5, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, child.x + 5, child.y + 5, 0))
    }

    @Test
    fun listShowsDayGroupsWithTimesCollapsesPastServicesAndRefreshes() {
        // No map at first: the list and its marker data load without one.
        val activity = openList(map = null)
        // the markers came before the map; once it is ready it shows today's
        TestSupport.waitFor { activity.markersJsonFetchCompletionFlag }
        val map = MapTestSupport.FakeMap().apply { position = CameraPosition(LatLng(51.0, 7.0), 20f, 0f, 0f) }
        // This map gets the same zoom as openList's. Markers must appear only after this late
        // onMapReady.
        activity.onMapReady(map.map)
        TestSupport.waitFor { map.markers.size == 12 }
        val rv = activity.notdiensteRecyclerView
        (0..2).forEach { assertEquals(View.GONE, rv.getChildAt(it).visibility) }   // started yesterday or before
        // Index 3 is the first visible row. That is why other tests also use getChildAt(3) and
        // notdiensteItems[3].
        val first = rv.getChildAt(3)
        assertEquals(View.VISIBLE, first.visibility)
        assertEquals(dayHeader("Heute", 0), text(first, R.id.notdienste_item_header_textView))
        assertEquals("Rosen-Apotheke", text(first, R.id.notdienste_item_title_textView))
        assertEquals("Bahnhofstraße 4 \n51700 Bergstadt", text(first, R.id.notdienste_item_location_textView))
        val item = activity.notdiensteItems[3]
        assertEquals("Von: " + helper.getDate24HTime(item.von.toLong()) + " Uhr \nBis: " + helper.getDate24HTime(item.bis.toLong()) + " Uhr",
            text(first, R.id.notdienste_item_time_textView))
        // Hidden because setUp cleared the location and this test never saves one.
        assertEquals(View.GONE, first.findViewById<View>(R.id.notdienste_item_distance_linearLayout).visibility)
        // Only the first row of a group has a header. Row 4 is still in today's group, so its
        // header is empty.
        assertEquals("", text(rv.getChildAt(4), R.id.notdienste_item_header_textView))
        assertEquals(dayHeader("Morgen", 1), text(rv.getChildAt(15), R.id.notdienste_item_header_textView))
        // Services from two days ahead and later share one group, headed "Ab" with that day's
        // date.
        assertEquals(dayHeader("Ab", 2), text(rv.getChildAt(25), R.id.notdienste_item_header_textView))

        tap(rv, first)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(NotdiensteSingleItemDetailsActivity::class.java.name, opened.component!!.className)
        // The tapped row's entity travels as a Serializable extra under NOTDIENSTE_ITEM, and its
        // id must match row 3.
        assertEquals(904, (opened.getSerializableExtra(NotdiensteMainActivity.NOTDIENSTE_ITEM) as NotdiensteItemsEntity).id)

        // Overwriting the id means the wait below can pass only once the refresh has replaced the
        // list with freshly loaded items.
        activity.notdiensteItems[3].id = -1
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.notdienste_swipeContainer)
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // as a user swipe would. This breaks if the library renames that field.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        TestSupport.waitFor { activity.notdiensteItems.size == 40 && activity.notdiensteItems[3].id == 904 && rv.childCount == 40 }
        assertEquals(dayHeader("Heute", 0), text(rv.getChildAt(3), R.id.notdienste_item_header_textView))
        // After a successful reload, the text for an empty result stays hidden.
        assertEquals(View.GONE, activity.noItemsFetchedTextView.visibility)
    }

    @Test
    fun withSavedLocationEachDayGroupIsSortedByDistance() {
        saveLocation()
        // The location is saved before the screen opens, so the first load already sorts by
        // distance.
        val activity = openList()
        val items = activity.notdiensteItems
        assertEquals(40, items.size)
        assertSortedByDayGroupThenDistance(items)
        val first = activity.notdiensteRecyclerView.getChildAt(3)
        // The row shows getDistanceBetween's text plus " entfernt". The distance layout becomes
        // visible only with a saved location.
        assertEquals(helper.getDistanceBetween(user, LatLng(items[3].lat.toDouble(), items[3].lng.toDouble())) + " entfernt",
            text(first, R.id.notdienste_item_distance_textView))
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.notdienste_item_distance_linearLayout).visibility)
    }

    @Test
    fun distanceSortKeepsTheComparatorContractWhateverOrderTheServerSends() {
        saveLocation()
        // Only constructs the activity, with no lifecycle calls, so sortingWithDistance runs alone
        // on the list set below.
        val activity = Robolectric.buildActivity(NotdiensteMainActivity::class.java).get()
        // Fetches the same first 40 services synchronously. body!! fails the test if the response
        // has no body.
        val body = OkHttpClient().newCall(Request.Builder().url(AppConfig().notdiensteUrl(0, 40)).build()).execute().body!!.string()
        val items = Gson().fromJson(body, NotdiensteDataModel::class.java).itemsEntity
        // Three fixed seeds give repeatable but different input orders. A comparator that breaks
        // its contract can make TimSort throw IllegalArgumentException or leave an order that
        // depends on the input.
        for (seed in 1..3) {
            activity.notdiensteItems = items.shuffled(Random(seed)).toMutableList()
            activity.sortingWithDistance()
            assertSortedByDayGroupThenDistance(activity.notdiensteItems)
        }
    }

    @Test
    fun onlyServicesStartingTodayGetMarkers() {
        val map = MapTestSupport.FakeMap()
        val activity = openList(map)
        TestSupport.waitFor { map.markers.size == 12 }
        // The marker titles must be exactly the names of the services in group 1. Duplicates are
        // kept, because both lists are sorted rather than turned into sets.
        assertEquals(activity.notdiensteItems.filter { group(it) == 1 }.map { it.bezeichnung }.sorted(), map.markers.map { it.title }.sorted())
        assertTrue(map.markers.all { it.snippet!!.startsWith(app.getString(R.string.base_url) + "api/notdienste/popup") })
        // args[1] of a newLatLngBounds move is its padding. Only the last such move counts.
        assertEquals(200, map.cameraMoves.last { it.kind == "newLatLngBounds" }.args[1])
    }

    @Test
    fun markerTapFillsInfoWindowFromPopUpAndItsTapOpensDetails() {
        val map = MapTestSupport.FakeMap()
        val activity = openList(map)
        TestSupport.waitFor { map.markers.size == 12 }
        val marker = map.markers.first { it.title == "Adler-Apotheke" }
        map.clickMarker(marker)
        // The info window text arrives asynchronously, so the test polls until the title matches
        // the tapped marker.
        TestSupport.waitFor { map.infoWindow(marker)?.findViewById<TextView>(R.id.info_window_pop_up_marker_title_textView)?.text?.toString() == "Adler-Apotheke" }
        val window = map.infoWindow(marker)!!
        assertEquals("Schulstraße 6", text(window, R.id.info_window_pop_up_marker_street_textView))
        assertEquals("51700 Bergstadt", text(window, R.id.info_window_pop_up_marker_region_textView))

        var opened: Intent? = null
        // Info window clicks are repeated inside the wait until a started activity shows up. Each
        // loop consumes nextStartedActivity.
        TestSupport.waitFor { map.clickInfoWindow(marker); opened = shadowOf(activity).nextStartedActivity; opened != null }
        assertEquals(NotdiensteSingleItemDetailsActivity::class.java.name, opened!!.component!!.className)
        // A literal key is used here. It must stay equal to
        // NotdiensteMainActivity.NOTDIENSTE_ITEM.
        assertEquals(906, (opened!!.getSerializableExtra("NOTDIENSTE_ITEM") as NotdiensteItemsEntity).id)
    }

    @Test
    fun detailsShowTheServiceAndItsMarkerAndThePhoneButtonDials() {
        val list = openList()
        tap(list.notdiensteRecyclerView, list.notdiensteRecyclerView.getChildAt(3))
        val intent = shadowOf(list).nextStartedActivity
        // Reuses the intent the list started, so the details screen receives the same serialized
        // item.
        val controller = Robolectric.buildActivity(NotdiensteSingleItemDetailsActivity::class.java, intent).create()
        val map = MapTestSupport.FakeMap()
        controller.get().onMapReady(map.map)
        val details = controller.start().resume().visible().get()
        val item = list.notdiensteItems[3]

        assertEquals("Notdienste", details.supportActionBar!!.title)
        assertEquals("Rosen-Apotheke", details.findViewById<TextView>(R.id.notdienste_details_title_textView).text.toString())
        // Unlike the list row, the details text has no space before the line break.
        assertEquals("Bahnhofstraße 4\n51700 Bergstadt", details.findViewById<TextView>(R.id.notdienste_details_location_textView).text.toString())
        assertEquals("02191 6039", details.findViewById<TextView>(R.id.notdienste_details_phone_textView).text.toString())
        assertEquals("Von: " + helper.getDate24HTime(item.von.toLong()) + " Uhr \nBis: " + helper.getDate24HTime(item.bis.toLong()) + " Uhr",
            details.findViewById<TextView>(R.id.notdienste_details_time_textView).text.toString())
        // The details map shows exactly one marker: the street as the title and the postcode and
        // town as the snippet.
        val marker = map.markers.single()
        assertEquals("Bahnhofstraße 4", marker.title)
        assertEquals("51700 Bergstadt", marker.snippet)
        assertEquals(LatLng(50.98091, 7.00429), marker.position)

        details.findViewById<View>(R.id.notdienste_details_contact_btn_relativeLayout).performClick()
        val dial = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The number goes into the tel: URI as shown, space included.
        assertEquals("tel:02191 6039", dial.data.toString())
    }
}
