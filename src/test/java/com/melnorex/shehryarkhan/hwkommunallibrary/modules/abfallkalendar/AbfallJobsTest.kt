/*
 * Robolectric tests of the Abfallkalender screens against the shared content server. They cover
 * the list's rows, paging, refresh and error recovery, the details screen, adding an event to the
 * calendar, and the type, district and date filter. Every activity is built through a controller
 * that is recorded in controllers, and observers added by a test are recorded in observers. The
 * teardown destroys the activities and removes the observers, so no NotificationCenter receiver
 * carries over into the next test. Expected dates and day labels are computed from today, because
 * the server's dates are relative to the day of the run.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import android.provider.CalendarContract
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.TestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.AbfallFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity.AbfallItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity.AbfallMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallSingleItemDetails.AbfallSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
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
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class AbfallJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private val observers = mutableListOf<BroadcastReceiver>()
    /**
     * The day is fixed once per test, and all expected labels such as "Heute", the day number and
     * the calendar begin time are computed from it.
     */
    private val today = LocalDate.now()

    @Before
    fun startServer() {
        // Reading the lazy property starts the content server and installs Picasso's provider on
        // first use only. Later tests reuse both.
        TestSupport.server
    }

    /** Destroyed so that their NotificationCenter observers do not outlive the test. */
    @After
    fun destroyActivities() {
        // Activities are torn down newest first. runCatching keeps one that is already finishing
        // or destroyed from stopping the rest and the observer removal.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        observers.forEach { NotificationCenter.removeObserver(app, it) }
    }

    /**
     * The controller is recorded before setup(), so teardown still reaches it if setup throws.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).also { controllers += it }.setup().get()

    /** As dashboard tile module "4" starts it: a plain Intent, no extras. */
    private fun startMain(): AbfallMainActivity {
        val main = start(AbfallMainActivity::class.java, Intent(app, AbfallMainActivity::class.java))
        // The first page has 10 entries. Waiting for them ensures every test starts on a loaded
        // list.
        TestSupport.waitFor { main.abfallItems.size == 10 }
        return main
    }

    private fun row(main: AbfallMainActivity, position: Int): View {
        // A view holder exists only once the RecyclerView has laid out that position, which can
        // take several looper turns after a scroll.
        TestSupport.waitFor { main.abfallRecyclerView.findViewHolderForAdapterPosition(position) != null }
        return main.abfallRecyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Pairs each entry's first type with its first district. The !! throws if a null entry, such
     * as the loading placeholder, is still in the list.
     */
    private fun titles(main: AbfallMainActivity) = main.abfallItems.map { it!!.muelltypenEntity[0].bezeichnung to it.bezirkeEntity[0].bezeichnung }

    /**
     * A down and an up event at the row's centre go through the RecyclerView's touch handling, as
     * a finger would. performClick on the row would skip that handling.
     */
    private fun tap(recyclerView: RecyclerView, child: View) {
        val x = child.left + child.width / 2f
        val y = child.top + child.height / 2f
        val t = SystemClock.uptimeMillis()
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    private fun openFilter(main: AbfallMainActivity): AbfallFilterActivity {
        TestSupport.waitFor { main.searchIconImageView.isEnabled }
        assertEquals(3, main.abfallDistrictFilterSelectedValueItems.size)   // enabled by the district list
        // Tapping the enabled search icon is expected to start AbfallFilterActivity. That intent
        // is then used to build the filter screen for real.
        main.searchIconImageView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AbfallFilterActivity::class.java.name, intent.component!!.className)
        val filter = start(AbfallFilterActivity::class.java, intent)
        // The third district row exists only once the filter screen has bound all three districts.
        TestSupport.waitFor { filterRow(filter, R.id.abfall_district_filter_recyclerView, 2) != null }
        return filter
    }

    private fun filterRow(filter: AbfallFilterActivity, list: Int, position: Int): CheckedTextView? =
        filter.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)
            ?.itemView?.findViewById(R.id.abfall_filter_item_textView)

    /**
     * DatePickerDialog months are 0-based, hence monthValue - 1. Pressing the positive button
     * applies the date, and the wait lets the dialog close before the next step.
     */
    private fun pickDate(filter: AbfallFilterActivity, rowId: Int, day: LocalDate) {
        filter.findViewById<View>(rowId).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor { !dialog.isShowing }
    }

    /**
     * Midnight of the day in the device's zone, in seconds. The calendar test multiplies it by
     * 1000 to get the expected begin time in milliseconds.
     */
    private fun epochSeconds(day: LocalDate) = day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()

    @Test
    fun browseShowsTypeDayBlockDaysLeftAndDistrictPagesAndRefreshes() {
        val main = startMain()
        val first = row(main, 0)
        assertEquals("Restmüll", first.text(R.id.abfall_item_title_textView))
        assertEquals("Heute", first.text(R.id.abfall_item_calendar_textView))
        assertEquals("Bezirk Nord", first.text(R.id.abfall_item_location_textView))
        assertEquals("%02d".format(today.dayOfMonth), first.text(R.id.abfall_item_day_textView))
        // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so subtracting 1 indexes this
        // German abbreviation list.
        assertEquals(listOf("Mo.", "Di.", "Mi.", "Do.", "Fr.", "Sa.", "So.")[today.dayOfWeek.value - 1],
            first.text(R.id.abfall_item_alphabet_day_textView))
        assertTrue(first.text(R.id.abfall_item_month_textView).isNotEmpty())
        assertEquals("Morgen", row(main, 1).text(R.id.abfall_item_calendar_textView))
        main.abfallRecyclerView.scrollToPosition(3)
        assertEquals("In 2 Tagen", row(main, 3).text(R.id.abfall_item_calendar_textView))

        // Paging: scrolling near the end brings the last 5 dates, a third, empty page ends paging
        // with the snackbar.
        main.abfallRecyclerView.scrollToPosition(9)
        // Fifteen entries and no null means the second page has been appended and the loading
        // placeholder removed again.
        TestSupport.waitFor(20) { main.abfallItems.size == 15 && main.abfallItems.all { it != null } }
        // Fifteen distinct ids show that no page was appended twice.
        assertEquals(15, main.abfallItems.map { it!!.id }.toSet().size)
        main.abfallRecyclerView.scrollToPosition(14)
        TestSupport.waitFor(20) {
            val bar = main.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView?
            bar?.text?.toString() == MainConfig().noMoreItemSnackBarMessage
        }
        // An empty third page leaves the count at 15. The screen shows the snackbar when the count
        // after loading equals the count before.
        assertEquals(15, main.abfallItems.size)

        // Pull to refresh: the listener the screen installed loads the list again from its first page.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(main.swipeToRefreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        TestSupport.waitFor { main.abfallItems.size == 10 }
        // Ids 301 to 310 in order show that the refresh replaced the list with the first page
        // rather than appending to it.
        assertEquals((301..310).toList(), main.abfallItems.map { it!!.id })

        // a server error page for the next page still lets scrolling load more afterwards
        TestSupport.serverErrorOnNextPage(main, "abfall", { main.adapter.isLoading }) { main.abfallRecyclerView.scrollToPosition(main.abfallItems.size - 1) }
    }

    @Test
    fun tapOpensDetailsWithTypeDateDaysLeftDistrictAndDescription() {
        val main = startMain()
        // Row 1 is the second entry, id 302, which is what the started intent must carry.
        tap(main.abfallRecyclerView, row(main, 1))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AbfallSingleItemDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals(302, (intent.getSerializableExtra(AbfallMainActivity.ABFALL_ITEM) as AbfallItemsEntity).id)

        val details = start(AbfallSingleItemDetailsActivity::class.java, intent)
        val root = details.window.decorView
        assertEquals("Biomüll", root.text(R.id.abfall_details_title_textView))
        assertEquals("Morgen", root.text(R.id.abfall_details_calendar_textView))
        assertEquals("Bezirk Süd", root.text(R.id.abfall_details_location_textView))
        assertTrue(root.text(R.id.abfall_details_day_textView).isNotEmpty())
        assertTrue(root.text(R.id.abfall_details_date_textView).contains(today.plusDays(1).year.toString()))
        val web = shadowOf(details.findViewById<WebView>(R.id.abfall_details_webView))
        // The description reaches the WebView through loadDataWithBaseURL, so its data is searched
        // for a phrase from the server text.
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("Tonne bis 6 Uhr"))
    }

    @Test
    fun appointmentAsksForCalendarPermissionThenInsertsAllDayEvent() {
        val main = startMain()
        tap(main.abfallRecyclerView, row(main, 0))
        val details = start(AbfallSingleItemDetailsActivity::class.java, shadowOf(main).nextStartedActivity)

        details.findViewById<View>(R.id.abfall_details_appointment_linearLayout).performClick()
        // Tapping the appointment row first shows the yes/no dialog. The permission request
        // follows only after its positive button is pressed.
        TestSupport.waitFor { (details.supportFragmentManager.findFragmentByTag("yesNoAlert") as CustomAlertDialogFragment?)?.dialog != null }
        val ask = details.supportFragmentManager.findFragmentByTag("yesNoAlert") as CustomAlertDialogFragment
        (ask.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor { shadowOf(details).lastRequestedPermission != null }
        val request = shadowOf(details).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR), request.requestedPermissions.toList())
        // Robolectric records the permission request as a started activity with this action.
        // Reading it here takes it off the queue, so the next started activity is the calendar
        // insert.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(details).nextStartedActivity.action)

        // Robolectric does not call back on its own. The test grants the permissions and then
        // delivers the result itself.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        details.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        val insert = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, insert.action)
        assertEquals("vnd.android.cursor.item/event", insert.type)
        assertEquals("Restmüll", insert.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals("Bezirk Nord", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
        assertTrue(insert.getBooleanExtra(CalendarContract.Events.ALL_DAY, false))
        val begin = insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)
        // Entry 0 is today, so the all-day event begins at today's local midnight in milliseconds.
        assertEquals(epochSeconds(today) * 1000, begin)
        // 86,400,000 ms is 24 hours, so the event ends at the next midnight.
        assertEquals(begin + 86_400_000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
    }

    @Test
    fun typesDistrictsAndDatesNarrowTheListAndClearingRestoresIt() {
        val main = startMain()
        val filter = openFilter(main)
        filterRow(filter, R.id.abfall_type_filter_recyclerView, 0)!!.performClick()      // Restmüll
        filterRow(filter, R.id.abfall_district_filter_recyclerView, 0)!!.performClick()  // Bezirk Nord
        pickDate(filter, R.id.abfall_filter_till_main_relativeLayout, today.plusDays(10))
        // The finish button sends the chosen filter to the list and closes the filter screen at
        // once.
        filter.findViewById<View>(R.id.abfall_toolbar_finish_textView).performClick()
        assertTrue(filter.isFinishing)

        // Restmüll in Bezirk Nord comes today and in 15 days; only today is within the next 10 days.
        TestSupport.waitFor { main.filterState && main.abfallItems.size == 1 }
        assertEquals(listOf("Restmüll" to "Bezirk Nord"), titles(main))
        assertEquals(301, main.abfallItems[0]!!.id)
        val banner = main.findViewById<View>(R.id.abfall_filter_active_mode_relativeLayout)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(MainConfig().filterActiveTitle, main.findViewById<TextView>(R.id.abfall_filter_active_mode_title_textView).text.toString())

        main.findViewById<View>(R.id.abfall_filter_active_mode_cancel_button).performClick()
        // Clearing the filter reloads the unfiltered first page. The test waits for at least 10
        // entries, since paging may already have added more.
        TestSupport.waitFor { main.abfallItems.size >= 10 }
        assertFalse(main.filterState)
        assertEquals(View.GONE, banner.visibility)
        // Four distinct types show that the type filter no longer applies.
        assertEquals(4, titles(main).map { it.first }.toSet().size)
    }

    @Test
    fun uncheckingTheLastTypeKeepsTheChosenDistricts() {
        val main = startMain()
        val filter = openFilter(main)
        val posted = mutableListOf<String>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                posted += intent.getStringExtra("ABFALL_FILTER_URL_PASS") + " " + intent.getStringExtra("ABFALL_FILTER_ACTIVE_STATE")
            }
        }
        // The observer is recorded in observers, so teardown removes it even if an assertion fails
        // first.
        NotificationCenter.addObserver(app, NotificationType.AbfallFilterUrlPass, receiver)
        observers += receiver
        val type = filterRow(filter, R.id.abfall_type_filter_recyclerView, 0)!!
        val district = filterRow(filter, R.id.abfall_district_filter_recyclerView, 1)!!   // Bezirk Süd
        type.performClick()
        district.performClick()
        // Unchecking the only checked type must not clear the district that was checked after it.
        type.performClick()
        assertFalse(type.isChecked)
        assertTrue(district.isChecked)
        // The reset action stays visible while a district is still chosen.
        assertEquals(View.VISIBLE, filter.findViewById<View>(R.id.abfall_toolbar_reset_textView).visibility)

        filter.findViewById<View>(R.id.abfall_toolbar_finish_textView).performClick()
        TestSupport.waitFor { main.filterState && main.abfallItems.isNotEmpty() }
        // A single post means the finish button sent the filter once.
        assertEquals(1, posted.size)
        // The posted URL ends with the district parameter for the checked row, followed by the
        // active state "true".
        assertTrue(posted[0], posted[0].endsWith("&kategories2[]=2 true"))
        assertTrue(titles(main).all { it.second == "Bezirk Süd" })
        // All five entries are from Bezirk Süd, so only the district narrows the list.
        assertEquals(5, main.abfallItems.size)
    }
}
