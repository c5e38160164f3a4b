/*
 * Adapts a list of news entries for a RecyclerView, where a null entry stands for a "loading" row
 * at that position. The constructor adds a scroll listener to the host RecyclerView, which must
 * already use a LinearLayoutManager. When the last fully visible row comes within visibleThreshold
 * of the item count, the listener calls the ILoadMore callback once and sets isLoading, and it
 * stays quiet until setLoaded is called. Binding fills each news row with a date, title, teaser
 * text, category chips in a nested flexbox list and a Picasso-loaded teaser image. It collapses
 * spacing and views when those fields are empty.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.app.Activity
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.RoundedTransformation
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import java.util.Objects

/**
 * getItemCount and getItemViewType read newsObject on every call, so a loading row shows wherever
 * the list holds a null once the adapter is notified.
 */
class NewsItemsListAdapter(recyclerView: RecyclerView, private var activity: Activity, private val newsObject: List<NewsItems?>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * getItemViewType returns this for non-null entries, and onCreateViewHolder compares the view
     * type against it to pick the news_item layout.
     */
    var VIEW_ITEMTYPE = 0
        private set
    /**
     * Blocks repeated load requests while scrolling until setLoaded clears it.
     */
    internal var isLoading: Boolean = false
    internal var lastVisibleItem: Int = 0
    internal var loadMore: ILoadMore? = null
    internal var totalItemCount: Int = 0
    private var mainConfig:MainConfig= MainConfig()
    private val config: AppConfig
    private val helper: HelperDate
    val VIEW_LOADINGTYPE = 1
    /**
     * For example, with 20 items and last fully visible position 15, 20 <= 15 + 5 holds and a load
     * is requested.
     */
    internal var visibleThreshold = 5

    init {
        config = AppConfig()
        helper = HelperDate()
        // requireNonNull throws if no layout manager is set, and the cast throws if it is not a
        // LinearLayoutManager, so one must be attached before constructing the adapter.
        val linearLayoutManager = Objects.requireNonNull(recyclerView.layoutManager,"null cannot be cast to non-null type androidx.recyclerview.widget.LinearLayoutManager") as LinearLayoutManager
        // Request more items once the last completely visible item is within visibleThreshold of the end.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = linearLayoutManager.itemCount
                lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                // findLastCompletelyVisibleItemPosition gives -1 when no row is fully visible, so
                // a short list such as 3 items (3 <= -1 + 5) also triggers a load.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (loadMore != null)
                        loadMore!!.onLoadMore(lastVisibleItem)

                    // The flag is set even when no callback is registered, so a callback set later
                    // won't fire until setLoaded is called.
                    isLoading = true
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    /**
     * Call this after new items have been added, so that further scrolling can request the next
     * page.
     */
    fun setLoaded() {
        isLoading = false
    }

    fun setLoadMore(iLoadMore: ILoadMore) {
        this.loadMore = iLoadMore
    }

    override fun getItemCount(): Int {
        return newsObject.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        if (i == VIEW_ITEMTYPE) {
            val view = LayoutInflater.from(activity).inflate(R.layout.news_item, viewGroup, false)
            return CustomViewHolder(view)
        } else {
            val view = LayoutInflater.from(activity).inflate(R.layout.loading_layout, viewGroup, false)
            return LoadingViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry yields the loading type, and every other entry yields the news item type.
        return if (newsObject[position] == null) VIEW_LOADINGTYPE else VIEW_ITEMTYPE
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is CustomViewHolder) {
            // CustomViewHolder is only created for VIEW_ITEMTYPE, which getItemViewType returns
            // only for non-null entries at this position.
            val newsInnerItem = newsObject[position]!!
            val timeAndDate: Int = newsInnerItem.datum
            val DateAndTimeConverted = helper.getDateTime(timeAndDate.toLong())

            // The resource string decides the date row: "true" clears the text and shrinks the
            // calendar icon to 0x0, and "false" shows the converted date. Any other value clears
            // the text but leaves the icon as it is.
            if(activity.getString(R.string.newsCellDateAndIconHidden) == "true"){
                viewHolder.view.findViewById<TextView>(R.id.news_items_date_textView).setText("")
                viewHolder.view.findViewById<TextView>(R.id.news_items_date_textView).requestLayout()

                viewHolder.view.findViewById<ImageView>(R.id.news_calendar_icon_image).getLayoutParams().height = 0
                viewHolder.view.findViewById<ImageView>(R.id.news_calendar_icon_image).getLayoutParams().width = 0
                viewHolder.view.findViewById<ImageView>(R.id.news_calendar_icon_image).requestLayout()
            }else if (activity.getString(R.string.newsCellDateAndIconHidden) == "false"){
                viewHolder.view.findViewById<TextView>(R.id.news_items_date_textView).setText(DateAndTimeConverted)
            }else{
                viewHolder.view.findViewById<TextView>(R.id.news_items_date_textView).setText("")
            }


            val NewsTitle: TextView = viewHolder.view.findViewById(R.id.news_items_title_textView)
                NewsTitle .setText(newsInnerItem.bezeichnung)
            // setPadding takes pixels, and an empty title gets a -30 top padding that pulls the
            // following content up into the space the title would use.
            if(newsInnerItem.bezeichnung.isEmpty()){
                NewsTitle.setText("")
                NewsTitle.setPadding(0,-30,0,0)
                NewsTitle.includeFontPadding = false
            }else{
                NewsTitle.setText(newsInnerItem.bezeichnung)
                NewsTitle.setPadding(0,20,0,0)
                NewsTitle.includeFontPadding = false
            }

            val NewsDescription: TextView = viewHolder.view.findViewById(R.id.news_items_details_textView)
            // An empty teaser collapses the same way as the title, and a filled one gets 17 px of
            // top padding with font padding kept.
            if(newsInnerItem.teasertext.isEmpty()){
                NewsDescription.setText("")
                NewsDescription.setPadding(0,-30,0,0)
                NewsDescription.includeFontPadding = false
            }else{
                NewsDescription.setText(newsInnerItem.teasertext)
                NewsDescription.setPadding(0,17,0,0)
                NewsDescription.includeFontPadding = true
            }
            val NewsDate: TextView = viewHolder.view.findViewById(R.id.news_items_date_textView)
                NewsDate.setPadding(0,-5,0,0)
                NewsDate.includeFontPadding = true

            // Each bind gives the nested list a new category adapter and a FlexboxLayoutManager.
            // Chips flow left to right and wrap onto new lines, starting at the left edge.
            val recyclerView = viewHolder.view.findViewById<RecyclerView>(R.id.news_item_category_recyclerView)
                recyclerView.setPadding(0,25,0,0)
            val layoutManager = FlexboxLayoutManager(viewHolder.view.context)
                layoutManager.flexWrap = FlexWrap.WRAP
                layoutManager.flexDirection = FlexDirection.ROW
                layoutManager.justifyContent = JustifyContent.FLEX_START
                layoutManager.alignItems = AlignItems.STRETCH

                println("Picasso newsInnerItem.newsCategorye" + newsInnerItem.kategorien.size)
                val itemAdapter = NewsCategoryItemAdapter(newsInnerItem.kategorien)

                recyclerView.adapter = itemAdapter
                recyclerView.layoutManager = layoutManager

            val topImage = viewHolder.view.findViewById<ImageView>(R.id.news_items_topImage)
            val Imageconers = viewHolder.view.findViewById<ImageView>(R.id.news_item_background_image)
                // Drawing this background image on a software layer means it is not rendered
                // through hardware acceleration.
                Imageconers.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            val hideCornerImage = viewHolder.view.findViewById<ImageView>(R.id.news_item_hide_corners_imageView)
                topImage.setClipToOutline(true)

            // Without a teaser image, the image and the corner strip collapse to height 0, and the
            // calendar icon is pinned 55 px below the strip.
            if(newsInnerItem.teaserbild.isEmpty()){
                topImage.setImageResource(R.drawable.one_dash)
                topImage.setImageResource(0)
                topImage.setImageResource(android.R.color.transparent)
                topImage.getLayoutParams().height = 0
                topImage.requestLayout()
                hideCornerImage.getLayoutParams().height = 0
                hideCornerImage.requestLayout()

                // ConstraintSet copies the layout's current constraints, changes the icon's top
                // link, and writes them back, replacing the margin a previous bind of this
                // recycled row may have set.
                var set = ConstraintSet();
                set.clone(viewHolder.view.findViewById<ConstraintLayout>(R.id.news_items_constrain_layout));
                set.connect(R.id.news_calendar_icon_image, ConstraintSet.TOP, R.id.news_item_hide_corners_imageView, ConstraintSet.BOTTOM,55);
                set.applyTo(viewHolder.view.findViewById<ConstraintLayout>(R.id.news_items_constrain_layout));
            }else{
                // With an image, the image is 550 px tall, the corner strip 30 px, and the icon
                // sits 28 px below the strip.
                topImage.getLayoutParams().height = 550
                topImage.requestLayout()
                hideCornerImage.getLayoutParams().height = 30
                hideCornerImage.requestLayout()

                var set = ConstraintSet();
                set.clone(viewHolder.view.findViewById<ConstraintLayout>(R.id.news_items_constrain_layout));
                set.connect(R.id.news_calendar_icon_image, ConstraintSet.TOP, R.id.news_item_hide_corners_imageView, ConstraintSet.BOTTOM,28);
                set.applyTo(viewHolder.view.findViewById<ConstraintLayout>(R.id.news_items_constrain_layout));

                // The first load reads only Picasso's local cache. If that fails, onError loads
                // the same URL again with the default network policy and the same rounded
                // transformation.
                Picasso.get().load(newsInnerItem.teaserbild).networkPolicy(NetworkPolicy.OFFLINE).transform(RoundedTransformation(10, 0 , true,true)).into(topImage,
                    object : Callback {
                        override fun onSuccess() {		}
                        override fun onError(e: Exception) {
                            Picasso.get().load(newsInnerItem.teaserbild).transform(RoundedTransformation(10, 0 , true,true)).into(topImage)
                        }
                    })
            }



        } else if (viewHolder is LoadingViewHolder) {
            // Loading rows show an indeterminate spinner.
            val bar = viewHolder.progressBar
            bar.isIndeterminate = true
            var progressColor = 0
            progressColor = ContextCompat.getColor(viewHolder.itemView.context, R.color.colorProgressBarTint)
            // SRC_IN keeps the spinner's shape and paints it in the colorProgressBarTint color.
            bar.indeterminateDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_IN)
        }
    }

}
