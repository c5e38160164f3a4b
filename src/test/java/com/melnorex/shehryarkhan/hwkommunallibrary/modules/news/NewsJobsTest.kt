/*
 * Robolectric tests drive the news list, its filter screen and the article screen through clicks,
 * touch events and notifications, and check what they show against the pages the test server
 * returns. Each screen built through build is recorded in controllers, and tearDown destroys them
 * newest first. The helpers send real touch events, fire the swipe layout's private refresh
 * listener by reflection, and post NewsFilterUrlPass notifications straight to the list.
 * TestSupport.waitFor polls until the asynchronous loads have settled, so every assert comes after
 * the state it waits for.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.ImageButton
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.TestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView.NewsFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsSingleItemDetailsView.NewsSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

// a phone screen: a news card (sized in pixels by the adapter) must fit for "completely visible"
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class NewsJobsTest {

    /**
     * The Robolectric application serves as the context for intents, and its shadow records each
     * activity the screens start.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // This runs before any activity exists, so whatever TestSupport.server sets up when first
        // used is ready before the first screen fetches.
        TestSupport.server
        // Robolectric creates no manifest providers; Picasso.get() needs its context provider
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /**
     * Holds every controller made through build, plus the one added by hand in the filter test. A
     * test that destroys a controller itself removes it here, so it is not destroyed a second
     * time.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    /** Destroys the screens, which takes their observers off the app-wide NotificationCenter. */
    @After
    fun tearDown() {
        controllers.reversed().forEach { it.pause().stop().destroy() }
    }

    /**
     * setup() takes the activity through create, start, resume and visible in one call. The
     * controller is returned rather than the activity so callers can still drive its lifecycle.
     */
    private fun <T : Activity> build(cls: Class<T>, intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { controllers += it }

    /** Opens the news list as the dashboard tile (module "3") or a push does, and waits for page one. */
    private fun openList(intent: Intent = Intent(app, NewsMainActivity::class.java)): NewsMainActivity {
        val activity = build(NewsMainActivity::class.java, intent).get()
        // Waits for both ten items, which is page one, and at least one laid-out row, because tap
        // and findViewHolderForAdapterPosition need bound views.
        TestSupport.waitFor { activity.newsItems.size == 10 && list(activity).childCount > 0 }
        return activity
    }

    private fun list(a: NewsMainActivity) = a.findViewById<RecyclerView>(R.id.newsRecyclerView)
    private fun ids(a: NewsMainActivity) = a.newsItems.map { it?.id }
    private fun banner(a: NewsMainActivity) = a.findViewById<View>(R.id.news_filter_active_mode_relativeLayout).visibility

    /**
     * nextStartedActivity removes the intent it returns, so each call yields the next started
     * screen and null once none are left.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** A finger tap on row [position], through the list's item touch listener. */
    private fun tap(rv: RecyclerView, position: Int) {
        // The row must already be laid out; the !! fails the test when the position is off screen
        // or not yet bound.
        val row = rv.findViewHolderForAdapterPosition(position)!!.itemView
        // The row's centre in RecyclerView coordinates: a row with left 0 and width 1080 gives x =
        // 540.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        // Down and up arrive at the same point 50 ms apart, so the list's item touch listener sees
        // a tap with no movement.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** The pull-to-refresh gesture: the layout shows its spinner and calls its listener. */
    private fun pullToRefresh(a: NewsMainActivity) {
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.news_swipeContainer)
        // SwipeRefreshLayout offers no getter for its listener, so the private mListener field is
        // read by reflection. Renaming that field in the library would break this helper.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // The spinner is turned on first, as the real gesture does, so tests can wait for the
        // screen to switch it off.
        swipe.isRefreshing = true
        (field.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * The active flag travels as the string "true" or "false" under NEWS_FILTER_ACTIVE_STATE,
     * beside the full URL to load.
     */
    private fun postFilter(url: String, active: Boolean) = NotificationCenter.postNotification(app, NotificationType.NewsFilterUrlPass,
        hashMapOf("NEWS_FILTER_URL_PASS" to url, "NEWS_FILTER_ACTIVE_STATE" to active.toString()))

    /** Opens the filter screen from the list's search icon. */
    private fun openFilter(a: NewsMainActivity): ActivityController<NewsFilterActivity> {
        val search = a.findViewById<ImageButton>(R.id.news_toolbar_search_imageView)
        TestSupport.waitFor { search.isEnabled }
        search.performClick()
        val intent = nextStarted()!!
        assertEquals(NewsFilterActivity::class.java.name, intent.component!!.className)
        return build(NewsFilterActivity::class.java, intent)
    }

    /**
     * Only attached children are searched. first throws NoSuchElementException when no visible row
     * carries the title.
     */
    private fun category(f: NewsFilterActivity, title: String): CheckedTextView {
        val rv = f.findViewById<RecyclerView>(R.id.news_filter_recyclerView)
        return (0 until rv.childCount).map { rv.getChildAt(it) as CheckedTextView }.first { it.text == title }
    }

    @Test
    fun browseShowsFirstPagePagesOnRefreshesAndEndsWithNoMoreItems() {
        val activity = openList()
        // Page one holds ids 101 to 110, in that order.
        assertEquals((101..110).toList(), ids(activity))
        val card = list(activity).findViewHolderForAdapterPosition(0)!!.itemView
        val first = activity.newsItems[0]!!
        assertEquals("Stadtrat beschließt neuen Haushalt", card.findViewById<TextView>(R.id.news_items_title_textView).text.toString())
        assertEquals(first.teasertext, card.findViewById<TextView>(R.id.news_items_details_textView).text.toString())
        // The expected date is formatted by the app's own HelperDate from datum, so the check
        // follows whatever format and time zone it uses.
        assertEquals(HelperDate().getDateTime(first.datum.toLong()), card.findViewById<TextView>(R.id.news_items_date_textView).text.toString())
        val chips = card.findViewById<RecyclerView>(R.id.news_item_category_recyclerView)
        // The category chips are a nested RecyclerView that lays out after the card, hence the
        // wait.
        TestSupport.waitFor { chips.childCount == 1 }
        assertEquals("Rathaus", (chips.getChildAt(0) as TextView).text.toString())

        // scrolling to the end loads page two (4 items), then an empty page: "no more items"
        val noMore = activity.findViewById<TextView>(R.id.news_no_items_alert_textView)
        // Each poll scrolls to the current last position again, because every loaded page adds
        // rows and moves the end.
        TestSupport.waitFor(20) {
            list(activity).scrollToPosition(list(activity).adapter!!.itemCount - 1)
            noMore.visibility == View.VISIBLE
        }
        // Page one (10) plus page two (4) gives ids 101 to 114; filterNotNull removes any loading
        // placeholder still in the list.
        assertEquals((101..114).toList(), ids(activity).filterNotNull())
        assertEquals(MainConfig().noMoreItemText, noMore.text.toString())

        pullToRefresh(activity)
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.news_swipeContainer)
        TestSupport.waitFor { !swipe.isRefreshing }
        // After a refresh only page one is left; page two is gone again.
        assertEquals((101..110).toList(), ids(activity))

        // a server error page for the next page still lets scrolling load more afterwards
        TestSupport.serverErrorOnNextPage(activity, "news", { activity.adapter.isLoading }) { list(activity).scrollToPosition(list(activity).adapter!!.itemCount - 1) }
    }

    @Test
    fun tappingAnItemOpensTheArticle() {
        val activity = openList()
        tap(list(activity), 0)
        val intent = nextStarted()!!
        assertEquals(NewsSingleItemDetailsActivity::class.java.name, intent.component!!.className)
        val item = intent.getSerializableExtra(NewsMainActivity.NEWS_ITEM) as NewsItems
        assertEquals(101, item.id)

        val details = build(NewsSingleItemDetailsActivity::class.java, intent).get()
        assertEquals("Stadtrat beschließt neuen Haushalt", details.findViewById<TextView>(R.id.news_details_title_textView).text.toString())
        assertEquals(item.teasertext, details.findViewById<TextView>(R.id.news_details_details_textView).text.toString())
        assertEquals(HelperDate().getDateTime(item.datum.toLong()), details.findViewById<TextView>(R.id.news_details_date_textView).text.toString())
        val chips = details.findViewById<RecyclerView>(R.id.news_details_category_recyclerView)
        TestSupport.waitFor { chips.childCount == 1 }
        assertEquals("Rathaus", (chips.getChildAt(0) as TextView).text.toString())
        val web = details.findViewById<WebView>(R.id.news_details_webView)
        // The WebView shadow records the last loadDataWithBaseURL call, and the article's HTML
        // content is passed to it as the data.
        assertEquals(item.content, shadowOf(web).lastLoadDataWithBaseURL.data)
        assertTrue(item.content.startsWith("<p>"))
    }

    @Test
    fun filterByCategoryAndTextShowsMatchesAndTheBannerClearsIt() {
        // Built step by step rather than through build, so the search icon can be checked after
        // create but before start and resume. It is added to controllers by hand so tearDown still
        // destroys it.
        val main = Robolectric.buildActivity(NewsMainActivity::class.java, Intent(app, NewsMainActivity::class.java))
        controllers += main
        val search = main.create().get().findViewById<ImageButton>(R.id.news_toolbar_search_imageView)
        assertFalse(search.isEnabled)   // until the categories have loaded
        val activity = main.start().resume().visible().get()
        TestSupport.waitFor { search.isEnabled && activity.newsItems.size == 10 }
        assertEquals(listOf("Rathaus", "Kultur", "Sport", "Verkehr"), activity.newsFilterSelectedValueItems.map { it.title })
        val filter = openFilter(activity).get()
        category(filter, "Verkehr").performClick()
        filter.findViewById<SearchView>(R.id.news_filter_searchView).setQuery("Buslinie", false)
        filter.findViewById<Button>(R.id.news_toolbar_finish_textView).performClick()
        assertTrue(filter.isFinishing)

        // The list is not rebuilt; the test waits on the same activity until the banner is visible
        // and only 108 remains.
        TestSupport.waitFor { banner(activity) == View.VISIBLE && ids(activity) == listOf(108) }
        assertEquals(MainConfig().filterActiveTitle,
            activity.findViewById<TextView>(R.id.news_filter_active_mode_title_textView).text.toString())

        // Cancelling from the banner turns filter mode off and brings back page one.
        activity.findViewById<Button>(R.id.news_filter_active_mode_cancel_button).performClick()
        TestSupport.waitFor { banner(activity) == View.GONE && ids(activity) == (101..110).toList() }
    }

    @Test
    fun pushOpensTheArticleFromThePageOrFetchesIt() {
        // Both cases go through the same path: the details screen must open on its own, whether
        // the item is already in the list or must be fetched.
        for (id in listOf(103, 113)) {   // 103 is on page one, 113 only on the single-item URL
            val push = Intent(app, NewsMainActivity::class.java).putExtra("item_id", id.toString())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            openList(push)
            var opened: Intent? = null
            // The start may come only after an extra fetch, so each poll reads the next started
            // intent. Reading consumes it, so it is kept in opened.
            TestSupport.waitFor { opened = nextStarted(); opened != null }
            assertEquals(NewsSingleItemDetailsActivity::class.java.name, opened!!.component!!.className)
            assertEquals(id, (opened!!.getSerializableExtra(NewsMainActivity.NEWS_ITEM) as NewsItems).id)
        }
    }

    @Test
    fun savedFilterChoiceIsRestoredAndUntickingTheLastCategoryClearsTheFilter() {
        val activity = openList()
        val first = openFilter(activity)
        category(first.get(), "Kultur").performClick()
        first.get().findViewById<Button>(R.id.news_toolbar_finish_textView).performClick()
        // Destroying the screen runs its onPause, so the second filter screen finds Kultur still
        // ticked. It is removed from controllers so tearDown does not destroy it twice.
        first.pause().stop().destroy()   // onPause keeps the ticked categories
        controllers -= first
        // The filtered result has four ids, and 114 lies beyond page one's 101 to 110.
        TestSupport.waitFor { ids(activity) == listOf(104, 107, 110, 114) && banner(activity) == View.VISIBLE }

        val again = openFilter(activity).get()
        val kultur = category(again, "Kultur")
        assertTrue(kultur.isChecked)
        kultur.performClick()   // nothing ticked, no text: the filter is switched off at once
        TestSupport.waitFor { banner(activity) == View.GONE && ids(activity) == (101..110).toList() }
    }

    @Test
    fun filterModeKeepsItsListOnRefreshAndShowsNoDataForAnEmptyResult() {
        val activity = openList()
        val base = AppConfig().newsUrl
        // The filter URL is the news URL with a volltext parameter appended with &, so the base
        // URL already carries a query.
        postFilter("$base&volltext=Buslinie", true)
        TestSupport.waitFor { ids(activity) == listOf(108) }
        pullToRefresh(activity)   // in filter mode only the spinner shows, the list is not reloaded
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.news_swipeContainer)
        TestSupport.waitFor { !swipe.isRefreshing }
        // Real time passes so that any delayed reload after the refresh would have run before the
        // list is checked again.
        Thread.sleep(2500)
        TestSupport.waitFor { true }
        assertEquals(listOf(108), ids(activity))

        val noData = activity.findViewById<TextView>(R.id.news_main_no_data_item_textView)
        postFilter("$base&volltext=gibtesnicht", true)
        TestSupport.waitFor { noData.visibility == View.VISIBLE }
        assertTrue(activity.newsItems.isEmpty())
        // An empty filter result also disables pull-to-refresh.
        assertFalse(swipe.isEnabled)

        // Posting the base URL with active false leaves filter mode: page one comes back, and both
        // the no-data text and the banner are hidden.
        postFilter(base, false)
        TestSupport.waitFor { ids(activity) == (101..110).toList() }
        assertEquals(View.GONE, noData.visibility)
        assertEquals(View.GONE, banner(activity))
    }
}
