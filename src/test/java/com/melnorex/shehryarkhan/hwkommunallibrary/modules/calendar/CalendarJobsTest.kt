/*
 * Robolectric tests of the Veranstaltungen screens, fed by the shared content server: the event
 * list with paging, refresh and error recovery, the details screen with slider, calendar insert
 * and map, the filter, and opening an event from a push. Each test opens real activities through
 * open(), which records the controllers. The teardown destroys them in reverse order and removes
 * every receiver the test added. The helpers do the waiting that asynchronous loads need: waiting
 * for laid-out rows, for the adapter to be told of inserted rows, and for fragments to appear by
 * tag. The map tests call onMapReady themselves with the fake map from MapTestSupport.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.provider.CalendarContract
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.glide.slider.library.SliderLayout
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.melnorex.shehryarkhan.hwkommunallibrary.MapTestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.TestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView.CalendarFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails.CalendarSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** The Veranstaltungen jobs, run as the app runs them, with content from the content server. */
@RunWith(RobolectricTestRunner::class)
class CalendarJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so MainConfig is created on first use inside a test, after Robolectric has set up the
     * application.
     */
    private val mainConfig by lazy { MainConfig() }

    /** Activities opened by a test; destroyed after it, so that they leave NotificationCenter. */
    private val opened = mutableListOf<ActivityController<*>>()
    /**
     * Receivers from filterUrls are kept here so that tearDown can remove them from
     * NotificationCenter.
     */
    private val receivers = mutableListOf<BroadcastReceiver>()

    @Before
    fun setUp() {
        TestSupport.server
        MapTestSupport.install()
    }

    @After
    fun tearDown() {
        // Activities are destroyed newest first, for example a details or filter screen before the
        // list it came from.
        opened.reversed().forEach { it.destroy() }
        receivers.forEach { NotificationCenter.removeObserver(app, it) }
    }

    /**
     * The controller is recorded before setup(), so it is destroyed even if setup throws.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    // ---- helpers ----------------------------------------------------------------------------

    /** The list screen as dashboard tile "1" (no extras) or a push (item_id) opens it, loaded. */
    private fun openList(intent: Intent = Intent(app, CalendarMainActivity::class.java)): CalendarMainActivity {
        val activity = open(CalendarMainActivity::class.java, intent)
        // The list counts as loaded only when its adapter is set, at least one row is laid out and
        // the first page of 10 has arrived.
        TestSupport.waitFor { loaded(activity) && activity.calendarItems.size >= 10 }
        return activity
    }

    private fun loaded(a: CalendarMainActivity) =
        a.calendarRecyclerView.adapter != null && a.calendarRecyclerView.childCount > 0

    /**
     * Null entries stay as null, so indexOf on this list gives adapter positions.
     */
    private fun titles(a: CalendarMainActivity) = a.calendarItems.map { it?.bezeichnung }

    /**
     * The row must be scrolled into place and laid out before its view holder can be found, or the
     * !! throws. The touch lands 5 px inside the row's top-left corner.
     */
    private fun tapRow(rv: RecyclerView, position: Int) {
        rv.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        val row = rv.findViewHolderForAdapterPosition(position)!!.itemView
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.left + 5f, row.top + 5f, 0))
        }
    }

    /**
     * Each call removes the intent it returns, so two calls in a row give two different started
     * activities, or null.
     */
    private fun startedBy(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The details screen opened by tapping the row of the event titled [title]. */
    private fun openDetails(title: String): CalendarSingleItemDetailsActivity {
        val list = openList()
        // The title must be in the loaded list. indexOf gives -1 for a missing title, and no row
        // would be found.
        tapRow(list.calendarRecyclerView, titles(list).indexOf(title))
        val intent = startedBy(list)!!
        assertEquals(CalendarSingleItemDetailsActivity::class.java.name, intent.component!!.className)
        return open(CalendarSingleItemDetailsActivity::class.java, intent)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun pickDate(row: View, daysFromToday: Int) {
        row.performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calendar.MONTH is 0-based like DatePickerDialog's month, so the values pass through
        // unchanged. Adding days rolls over month and year ends.
        val c = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, daysFromToday) }
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()   // the dialog calls the date listener through a message
    }

    /** Runs [filtering] on the list on screen, then waits until the adapter is told of its rows. */
    private fun untilTold(list: CalendarMainActivity, filtering: () -> Unit) {
        var told = false
        // The observer is registered before the filtering runs, so an insert signalled during it
        // is not missed. Only inserted ranges set the flag.
        list.adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { told = true }
        })
        filtering()
        TestSupport.waitFor { told }
        // One more looper pass lets the RecyclerView lay out the inserted rows before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T> fragment(activity: CalendarSingleItemDetailsActivity, tag: String): T {
        TestSupport.waitFor { activity.supportFragmentManager.findFragmentByTag(tag) != null }
        // The cast is unchecked. A wrong T fails only where the caller uses the result.
        @Suppress("UNCHECKED_CAST")
        return activity.supportFragmentManager.findFragmentByTag(tag) as T
    }

    /** Collects the filter URLs the filter screen posts. */
    private fun filterUrls(): MutableList<String> {
        // The receiver must be added before the filter screen posts, since earlier posts are not
        // replayed. The !! throws inside the receiver if a post has no URL extra.
        val urls = mutableListOf<String>()
        receivers += object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { urls += intent.getStringExtra("CALENDAR_FILTER_URL_PASS")!! }
        }
        NotificationCenter.addObserver(app, NotificationType.CalendarFilterUrlPass, receivers.last())
        return urls
    }

    // ---- jobs -------------------------------------------------------------------------------

    @Test
    fun browseShowsEventsPagesToTheEndAndRefreshes() {
        val list = openList()
        // Exactly one page of 10 events before any scrolling.
        assertEquals(10, list.calendarItems.size)
        val row = list.calendarRecyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        val first = list.calendarItems[0]!!
        val helper = HelperDate()
        assertEquals("Wochenmarkt", row.findViewById<TextView>(R.id.calendar_item_title_textView).text.toString())
        // The expected labels come from HelperDate with the event's start date, so the test
        // follows the same formatting the row uses.
        assertEquals(helper.getDayOfWeek(first.startDatum), row.findViewById<TextView>(R.id.calendar_item_alphabet_day_textView).text.toString())
        assertEquals(helper.getDatePrefix(first.startDatum), row.findViewById<TextView>(R.id.calendar_item_day_textView).text.toString())
        assertEquals(helper.getMonthPrefix(first.startDatum), row.findViewById<TextView>(R.id.calendar_item_month_textView).text.toString())
        assertEquals("Marktplatz\nHauptstraße 1\n51700 Bergstadt", row.findViewById<TextView>(R.id.calendar_item_location_textView).text.toString())
        assertEquals("Stadtmarketing", row.findViewById<TextView>(R.id.calendar_item_city_textView).text.toString())

        // scrolling to the end loads the second (last) page, the next time the snackbar says so
        list.calendarRecyclerView.scrollToPosition(9)
        // The second page brings four more events, 14 in all, and no null entry means the loading
        // placeholder is gone.
        TestSupport.waitFor { list.calendarItems.size == 14 && list.calendarItems.none { it == null } }
        assertEquals("Kabarett im Ratssaal", list.calendarItems[13]!!.bezeichnung)
        list.calendarRecyclerView.scrollToPosition(13)
        // A third request at the end comes back empty, and the screen reports that with the
        // snackbar instead of adding entries.
        TestSupport.waitFor { TestSupport.snackbarText(list.findViewById(R.id.calendar_main_activity_coordinatorLayout)) != null }
        assertEquals(mainConfig.noMoreItemSnackBarMessage, TestSupport.snackbarText(list.findViewById(R.id.calendar_main_activity_coordinatorLayout)))
        assertEquals(14, list.calendarItems.size)

        // pull to refresh reloads the first page
        val swipe = list.findViewById<SwipeRefreshLayout>(R.id.calendar_swipeContainer)
        // The private refresh listener is read by reflection, so calling onRefresh stands in for
        // the pull gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
        // The refresh reloads the first page, which the adapter learns of as inserted rows, so
        // untilTold waits for that.
        untilTold(list) { (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        assertEquals("Wochenmarkt", list.calendarItems[0]!!.bezeichnung)
        // The count is back to 10, so the refresh replaced the list rather than appending to it.
        assertEquals(10, list.calendarItems.size)

        // a server error page for the next page still lets scrolling load more afterwards
        TestSupport.serverErrorOnNextPage(list, "calendar", { list.adapter.isLoading }) { list.calendarRecyclerView.scrollToPosition(list.calendarItems.size - 1) }
    }

    @Test
    fun tapOpensDetailsWithTimeChipsSliderDescriptionAndFullScreenCaption() {
        val details = openDetails("Wochenmarkt")
        val item = details.intent.getSerializableExtra("CALENDAR_ITEM") as CalendarItems
        val helper = HelperDate()
        assertEquals(helper.getOnlyDaySpell(item.startDatum), text(details, R.id.calendar_details_day_textView))
        assertEquals(helper.getDateTimeSpell(item.startDatum), text(details, R.id.calendar_details_date_textView))
        assertEquals("Wochenmarkt", text(details, R.id.calendar_details_title_textView))
        // The text must match exactly, including the trailing space.
        assertEquals("Von 8:00 Uhr bis 13:00 Uhr ", text(details, R.id.calendar_details_timing_textView))
        assertEquals("Marktplatz\nHauptstraße 1\n51700 Bergstadt", text(details, R.id.calendar_details_location_textView))
        assertEquals("Stadtmarketing", text(details, R.id.calendar_details_city_textView))
        val chips = details.findViewById<RecyclerView>(R.id.calendar_details_category_recyclerView)
        assertEquals(1, chips.adapter!!.itemCount)
        // The single category chip comes from the event's one category.
        assertEquals("Markt", (chips.findViewHolderForAdapterPosition(0)!!.itemView as TextView).text.toString())
        assertEquals("<p>Frisches Obst und Gemüse aus der Region.</p>",
            shadowOf(details.findViewById<WebView>(R.id.calendar_details_webView)).lastLoadDataWithBaseURL.data)

        // second image: its caption under the slider, a tap opens the full-screen viewer on it
        val slider = details.findViewById<SliderLayout>(R.id.calendar_details_images_slider)
        // Position 1 is the second image. Its caption replaces the first under the slider once the
        // page change is handled.
        slider.currentPosition = 1
        TestSupport.waitFor { text(details, R.id.calendar_details_images_titles_textView) == "Anfahrt" }
        val pager = slider.getChildAt(0) as ViewGroup
        (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }.performClick()
        // The full-screen viewer is the latest dialog, and its caption must be that of the clicked
        // image.
        val viewer = ShadowDialog.getLatestDialog()
        assertTrue(viewer.isShowing)
        assertEquals("Anfahrt", viewer.findViewById<TextView>(R.id.upon_image_view_text).text.toString())
        viewer.findViewById<View>(R.id.close_btn).performClick()
        assertFalse(viewer.isShowing)
    }

    @Test
    fun appointmentRowInsertsAllDayEventOnceCalendarPermissionIsGranted() {
        val details = openDetails("Stadtfest")
        // An all-day event shows "Ganztägig" instead of a time range.
        assertEquals("Ganztägig", text(details, R.id.calendar_details_timing_textView))
        details.findViewById<View>(R.id.calendar_details_appointment_linearLayout).performClick()
        val ask = fragment<CustomAlertDialogFragment>(details, "yesNoAlert")
        TestSupport.waitFor { ask.dialog != null }
        (ask.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button leads to the permission request through posted work, so the looper
        // is run before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(details).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR), request.requestedPermissions.toList())
        // Robolectric records the permission request as a started activity. Taking it off the
        // queue leaves the insert as the next one.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", startedBy(details)!!.action)
        // Nothing else has started yet, so no insert happens before the permissions are granted.
        assertNull(startedBy(details))

        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Robolectric does not deliver the result by itself, so the test grants the permissions
        // and then calls back with both granted.
        details.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        val insert = startedBy(details)!!
        val item = details.intent.getSerializableExtra("CALENDAR_ITEM") as CalendarItems
        assertEquals(Intent.ACTION_INSERT, insert.action)
        assertEquals("Stadtfest", insert.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals("Innenstadt Marktstraße 4 51700 Bergstadt", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
        assertTrue(insert.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false))
        // startDatum is in seconds, and the insert's begin time is in milliseconds.
        assertEquals(item.startDatum * 1000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(HelperDate().getCalendarAddOneDay(item.startDatum), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))

        // with the permission in place the row inserts at once
        details.findViewById<View>(R.id.calendar_details_appointment_linearLayout).performClick()
        assertEquals(Intent.ACTION_INSERT, startedBy(details)!!.action)
    }

    @Test
    fun filterByCategoryTextAndDatesShowsBannerAndClearingRestoresTheList() {
        val list = openList()
        val search = list.findViewById<ImageButton>(R.id.calendar_toolbar_search_imageView)
        TestSupport.waitFor { search.isEnabled }
        search.performClick()
        val filter = open(CalendarFilterActivity::class.java, startedBy(list))
        val rows = filter.findViewById<RecyclerView>(R.id.calendar_filter_recyclerView)
        (rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView)).performClick()
        // false sets the query without submitting it. The text is picked up when the finish button
        // is pressed.
        filter.findViewById<SearchView>(R.id.calendar_filter_searchView).setQuery("Kulturamt", false)
        // The range runs from 3 to 12 days after today.
        pickDate(filter.findViewById(R.id.calendar_filter_from_main_relativeLayout), 3)
        pickDate(filter.findViewById(R.id.calendar_filter_till_main_relativeLayout), 12)
        // The finish click and the wait are both inside untilTold, so the insert of the filtered
        // rows is seen whenever it is signalled.
        untilTold(list) {
            filter.findViewById<Button>(R.id.calendar_toolbar_finish_textView).performClick()
            assertTrue(filter.isFinishing)
            TestSupport.waitFor { list.filterState && list.calendarItems.size == 3 && list.adapter.itemCount == 3 }
        }
        // The filter URL must carry the category, both dates and the search text.
        for (part in listOf("&kategories[]=1&date_from=", "&date_to=", "&volltext=Kulturamt")) assertTrue(list.filterUrlIn, list.filterUrlIn.contains(part))
        assertEquals(listOf("Lesung in der Bibliothek", "Weihnachtsmarkt", "Orgelkonzert"), titles(list))
        val banner = list.findViewById<RelativeLayout>(R.id.calendar_filter_active_mode_relativeLayout)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(mainConfig.filterActiveTitle, text(list, R.id.calendar_filter_active_mode_title_textView))

        // Cancelling the filter reloads the unfiltered first page of 10.
        untilTold(list) { list.findViewById<Button>(R.id.calendar_filter_active_mode_cancel_button).performClick() }
        assertEquals(10, list.calendarItems.size)
        assertFalse(list.filterState)
        assertEquals(View.GONE, banner.visibility)
        // Clearing the filter also removes the stored search text, so the next filter visit starts
        // empty.
        assertNull(SharedPreference(app).getValueString("CALENDAR_SEARCH_TEXT"))
    }

    /** The slip news.md names: with a category still checked, cleared dates kept their old range in the URL. */
    @Test
    fun clearingTheDatesWithCategoriesCheckedSendsNoRange() {
        // The collector is registered before the filter screen opens, so its single post is
        // captured.
        val urls = filterUrls()
        val list = openList()
        val search = list.findViewById<ImageButton>(R.id.calendar_toolbar_search_imageView)
        TestSupport.waitFor { search.isEnabled }
        search.performClick()
        val filter = open(CalendarFilterActivity::class.java, startedBy(list))
        val rows = filter.findViewById<RecyclerView>(R.id.calendar_filter_recyclerView)
        (rows.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView)).performClick()
        pickDate(filter.findViewById(R.id.calendar_filter_from_main_relativeLayout), 2)
        pickDate(filter.findViewById(R.id.calendar_filter_till_main_relativeLayout), 5)
        // Both cross icons clear the dates that were just picked, the till date first and then the
        // from date.
        filter.findViewById<View>(R.id.calendar_filter_till_date_cross_imageView).performClick()
        filter.findViewById<View>(R.id.calendar_filter_from_date_cross_imageView).performClick()
        assertEquals("--", text(filter, R.id.calendar_filter_from_date_value_TextView))
        untilTold(list) {
            filter.findViewById<Button>(R.id.calendar_toolbar_finish_textView).performClick()
            TestSupport.waitFor { urls.isNotEmpty() && list.calendarItems.size == 4 && list.adapter.itemCount == 4 }
        }
        // Exactly one URL, made of the base calendar URL, the third category and an empty search
        // text, with no date_from or date_to.
        assertEquals(listOf(list.config.calendarUrl + "&kategories[]=3&volltext="), urls)
        assertEquals(listOf("Wochenmarkt", "Flohmarkt am Rathaus", "Weihnachtsmarkt", "Bauernmarkt"), titles(list))
        // nor does the next visit bring a range back
        val prefs = SharedPreference(app)
        // Neither date is kept in the preferences, so the cleared range is not restored when the
        // filter opens again.
        assertNull(prefs.getValueString("CALENDAR_FILTER_FROM_DATE"))
        assertNull(prefs.getValueString("CALENDAR_FILTER_TILL_DATE"))
    }

    @Test
    fun pushOpensTheEventFromTheFirstPageOrFetchesIt() {
        // The list is opened once per id, as a push would open it, and each time it must start the
        // details of that event.
        for (id in listOf(203, 213)) {
            // as MyFirebaseMessagingService / MainActivityLibrary start the list
            val list = open(CalendarMainActivity::class.java,
                Intent(app, CalendarMainActivity::class.java).putExtra("item_id", id.toString()))
            var details: Intent? = null
            // The details intent is taken inside the wait because startedBy removes what it
            // returns.
            TestSupport.waitFor { details = startedBy(list); details != null }
            assertEquals(CalendarSingleItemDetailsActivity::class.java.name, details!!.component!!.className)
            assertEquals(id, (details!!.getSerializableExtra("CALENDAR_ITEM") as CalendarItems).id)
            // The push id is reset to -1 once it has been handled.
            assertEquals(-1, list.notificationItemId)
        }
    }

    @Test
    fun eventMapGetsOneMarkerWithInfoWindowSwitchesTypeAndFindMeEndsAtSettings() {
        val details = openDetails("Wochenmarkt")
        val map = MapTestSupport.FakeMap()
        // The fake map from MapTestSupport is passed in directly. Markers, info window and map
        // type are then read from it.
        details.onMapReady(map.map)
        val marker = map.markers.single()
        assertEquals(LatLng(51.00945, 7.0), marker.position)
        assertEquals("Marktplatz\nHauptstraße 1\n51700 Bergstadt", marker.title)
        // The info window's second child shows the organiser.
        val window = map.infoWindow(marker) as ViewGroup
        assertEquals("Stadtmarketing", (window.getChildAt(1) as TextView).text.toString())

        details.findViewById<View>(R.id.calendar_map_type_button_imageView).performClick()
        // The map type dialog is a DialogFragment tagged "dialog". Its view exists only after the
        // looper has run.
        val types = fragment<DialogFragment>(details, "dialog")
        TestSupport.waitFor { types.view != null }
        types.requireView().findViewById<View>(R.id.map_view_type_custom_dialog_satellite_linearLayout).performClick()
        // Choosing satellite gives MAP_TYPE_HYBRID, satellite imagery with labels.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType)
        // The type dialog must be gone before the next "dialog" lookup, or fragment() would return
        // it instead of the explanation dialog.
        TestSupport.waitFor { details.supportFragmentManager.findFragmentByTag("dialog") == null }

        // find me without the location permission: explanation, request, refusal, route to settings
        details.findViewById<View>(R.id.calendar_map_find_me_button_imageView).performClick()
        val explain = fragment<GeneralDialogFragment>(details, "dialog")
        TestSupport.waitFor { explain.dialog != null }
        assertEquals(mainConfig.locationServicesActionTitleOne, (explain.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        (explain.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Pressing the positive button leads to the location permission request through posted
        // work.
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(details).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0])
        // Denying both entries is expected to store "false" under USER_LOCATION_FLAG and to show
        // the snackbar that leads to the settings.
        details.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals("false", SharedPreference(app).getValueString("USER_LOCATION_FLAG"))
        val coordinator = details.findViewById<ViewGroup>(R.id.calendar_details_coordinator_layout)
        TestSupport.waitFor { TestSupport.snackbarText(coordinator) != null }
        assertEquals(mainConfig.snackbarLocationMessage, TestSupport.snackbarText(coordinator))
        startedBy(details)   // the permission request
        coordinator.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        // The snackbar action opens this app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, startedBy(details)!!.action)
    }

    @Test
    fun eventWithoutCoordinatesHidesTheMap() {
        val list = openList()
        // Orgelkonzert is on the second page, so the test pages to 14 entries before it looks for
        // that row.
        list.calendarRecyclerView.scrollToPosition(9)
        TestSupport.waitFor { list.calendarItems.size == 14 && list.calendarItems.none { it == null } }
        tapRow(list.calendarRecyclerView, titles(list).indexOf("Orgelkonzert"))
        val details = open(CalendarSingleItemDetailsActivity::class.java, startedBy(list))
        val map = details.findViewById<View>(R.id.calendar_details_map_main_relativeLayout)
        assertEquals(View.INVISIBLE, map.visibility)
        // With no coordinates the map block is made invisible and given a height of 0, so it takes
        // no space.
        assertEquals(0, map.layoutParams.height)
    }
}

