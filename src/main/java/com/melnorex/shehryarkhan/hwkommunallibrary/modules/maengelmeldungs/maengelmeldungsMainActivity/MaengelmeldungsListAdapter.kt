/*
 * Feeds a RecyclerView with one cell per bitmap and, while the list holds one to three images, a
 * trailing cell for adding another. getItemViewType gives a layout id per position,
 * onCreateViewHolder inflates that layout, and onBindViewHolder sets bitmaps and routes delete or
 * add taps to the MaengelAdapterListener. Counts and types come from the list's current size on
 * every call, so after changing the list the owner must notify the adapter before the cells match.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity

import android.app.Activity
import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

@Suppress("PrivatePropertyName")
class MaengelmeldungsListAdapter(private var activity: Activity, private val imageObject: List<Bitmap>, var listener: MaengelAdapterListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * From this size on no add cell is shown, so every position is an image cell.
     */
    private val IMAGELIST_MAX_COUNT = 4

    private var mainConfig = MainConfig()

    private val config = AppConfig()
    private val helper: HelperDate = HelperDate()

    /**
     * Starts as the constructor listener. The click handlers dereference it with !!, so setting it
     * to null makes a later tap throw.
     */
    var onClickListener: MaengelAdapterListener? = listener


    /**
     * Both callbacks receive the cell's itemView and the position it had when it was bound.
     */
    interface MaengelAdapterListener {
        fun removeImageViewOnClick(v: View, position: Int)
        fun addImageViewOnClick(v: View, position: Int)
    }

    class ImageCustomViewHolder(val view: View): RecyclerView.ViewHolder(view) {
    }

    class AddImageCustomViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    }


    /**
     * The second parameter carries the view type, which getItemViewType sets to a layout id; any
     * id other than the image item layout yields the add cell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        return if (position == R.layout.maengelmeldungs_image_item) {
            val layoutInflater = LayoutInflater.from(activity)
            val cellForRow = layoutInflater.inflate(R.layout.maengelmeldungs_image_item, parent, false)
            ImageCustomViewHolder(cellForRow)
        } else {
            val layoutInflater = LayoutInflater.from(activity)
            val cellForRow = layoutInflater.inflate(R.layout.maengelmeldungs_add_image_item, parent, false)
            AddImageCustomViewHolder(cellForRow)
        }
    }

    /**
     * Example: with 2 images, positions 0 and 1 are image cells and position 2 is the add cell;
     * with 4 images, positions 0 to 3 are all image cells.
     */
    override fun getItemViewType(position: Int): Int {
       return if (imageObject.size >= IMAGELIST_MAX_COUNT) {
            R.layout.maengelmeldungs_image_item
        } else {
            if (position == imageObject.size) {
                R.layout.maengelmeldungs_add_image_item
            } else {
                R.layout.maengelmeldungs_image_item
            }
        }
    }

    /**
     * Example: 0 images give 0 cells, 3 images give 4 cells, and 4 images give 4 cells.
     */
    override fun getItemCount(): Int {
        Log.e("test", imageObject.size.toString())

        // Below the limit a non-empty list gets one extra cell for the "add image" button
        return if (imageObject.size >= IMAGELIST_MAX_COUNT) {
             imageObject.size

        } else if (imageObject.size == 0) {
             return imageObject.size
        } else {
             imageObject.size.plus(1)
        }
    }

    /**
     * The branches mirror getItemViewType, so each holder is handed the views its layout has. The
     * click handlers capture position at bind time, and after inserts or removals it stays stale
     * until the cell is bound again.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            imageObject.size >= IMAGELIST_MAX_COUNT -> {

                holder.itemView.findViewById<ImageView>(R.id.maengel_image_item_main_imageView).setImageBitmap(imageObject[position])
                holder.itemView.findViewById<ImageView>(R.id.maengel_image_item_delete_imageView).setOnClickListener(
                    object: View.OnClickListener {
                        override fun onClick(p0: View?) {
                            onClickListener!!.removeImageViewOnClick(holder.itemView, position)
                        }
                    }
                )
            }
            // The add cell has no bitmap, only the click area that asks the listener to add an
            // image.
            position == imageObject.size -> {
                holder.itemView.findViewById<RelativeLayout>(R.id.maengel_add_image_item_relativeLayout2).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        onClickListener!!.addImageViewOnClick(holder.itemView, position)
                    }
                })
            }
            else -> {

                holder.itemView.findViewById<ImageView>(R.id.maengel_image_item_main_imageView).setImageBitmap(imageObject[position])

                holder.itemView.findViewById<ImageView>(R.id.maengel_image_item_delete_imageView).setOnClickListener(
                    object: View.OnClickListener {
                        override fun onClick(p0: View?) {
                            onClickListener!!.removeImageViewOnClick(holder.itemView, position)
                        }
                    }
                )
            }
        }
    }
}
