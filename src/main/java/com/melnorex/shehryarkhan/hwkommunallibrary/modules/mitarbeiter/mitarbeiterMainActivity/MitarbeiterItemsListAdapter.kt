/*
 * Shows a list of employee entries in a RecyclerView and gives it an alphabetical fast-scroll
 * index keyed on the first letter of each nachname. getSections scans the list for the initials
 * present, records the first row of each, and builds a translator from the full 27-letter alphabet
 * to those sections. getPositionForSection reads that state, so it returns 0 until getSections has
 * run. onBindViewHolder fills each row's name, position and picture, loading remote pictures
 * through Picasso. Setting items swaps the list that every other method reads.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.adapter.SectionFastScroll
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import java.util.Locale

class MitarbeiterItemsListAdapter (
        recyclerView: RecyclerView,
        private var activity: Activity,
        private var mitarbeiterObject: List<MitarbeiterItemsEntity>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionIndexer, SectionFastScroll {

    /**
     * 26 letters plus "#": these 27 labels are returned by getSections whichever initials actually
     * occur, with "#" at index 26.
     */
    private val mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#"
    /**
     * Stays null until getSections runs; it then holds, for each distinct initial in list order,
     * the index of the first item with that initial.
     */
    private var mSectionPositions: ArrayList<Int>? = null
    private var sectionsTranslator = hashMapOf<Int, Int>()
    private var mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    class MitarbeiterCustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun getSectionName(position: Int): String {
        mitarbeiterObject[position].nachname
        // An empty nachname gets "#", as in getSections.
        return (mitarbeiterObject[position].nachname.firstOrNull()?.toString() ?: "#").uppercase(Locale.getDefault())
    }

    override fun getSections(): Array<out Any> {
        // Distinct initials in order of first appearance, not sorted: nachnamen Becker, Adam,
        // Bauer give ["B", "A"] and positions [0, 1].
        val sections = ArrayList<String>(27)
        val mSectionsArr = ArrayList<String>()
        mSectionPositions = ArrayList()

        val n = mitarbeiterObject.size
        for (i in 0 until n) {
            // Uppercasing with the default locale lets "m" and "M" share one section.
            val mySection = (mitarbeiterObject[i].nachname.firstOrNull()?.toString() ?: "#").uppercase(Locale.getDefault())
            // Only the first item with each initial is recorded, so a section jumps to its first
            // row in list order.
            if (!sections.contains(mySection)) {
                sections.add(mySection)
                mSectionPositions!!.add(i)
            }
        }

        val alphabetSize = mSections.length
        for (i in 0 until alphabetSize) {
            mSectionsArr.add(mSections[i].toString())
        }

        // Maps each index of the full alphabet to an index of the sections actually present
        sectionsTranslator = HelpersNew.sectionsHelper(sections, mSectionsArr)
        // Every letter is returned, not only those present, so the scroller always offers the full
        // alphabet.
        return mSectionsArr.toTypedArray()
    }

    /**
     * Resolves a full-alphabet index through sectionsTranslator to a present section, then to its
     * first row. An index missing from the translator, or one beyond mSectionPositions, yields 0.
     */
    override fun getPositionForSection(sectionIndex: Int): Int {
        // An empty list has no positions; the list then stays at the top.
        return mSectionPositions?.getOrNull(sectionsTranslator[sectionIndex] ?: return 0) ?: 0
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent is still
     * passed so the layout params resolve.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cellForRow = LayoutInflater.from(activity)
                .inflate(R.layout.mitarbeiter_item, parent, false)
        return MitarbeiterCustomViewHolder(cellForRow)
    }

    override fun getItemCount(): Int {
        return mitarbeiterObject.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder of any other type is left unbound.
        val row = holder as? MitarbeiterCustomViewHolder ?: return

        val mitarbeiterItem = mitarbeiterObject[position]
        val mitarbeiterVorName = mitarbeiterItem.vorname
        val mitarbeiterNachName = mitarbeiterItem.nachname
        val mitarbeiterImage = mitarbeiterItem.bild
        val mitarbeiterGender = mitarbeiterItem.anrede
        val mitarbeiterPosition = mitarbeiterItem.position

        val mitarbeiterNameTextView = row.view.findViewById<TextView>(R.id.mitarbeiter_name_textView)
        val mitarbeiterDetailsTextView = row.view.findViewById<TextView>(R.id.mitarbeiter_details_textView)
        val mitarbeiterImageView = row.view.findViewById<ImageView>(R.id.mitarbeiter_profile_imageView)

        // The name shows only when vorname is set: "Meier", "Anna" gives "Meier, Anna", while a
        // missing vorname blanks the whole name, nachname included.
        val nameText = if (mitarbeiterVorName.isNotEmpty()) {
            "$mitarbeiterNachName, $mitarbeiterVorName"
        } else {
            ""
        }
        mitarbeiterNameTextView.text = nameText

        mitarbeiterDetailsTextView.text = if (mitarbeiterPosition.isNotEmpty()) mitarbeiterPosition else ""


        // With no picture URL, the default drawable depends on anrede: only a match with
        // config.genderManString gets the man icon, and any other value, empty included, gets the
        // woman icon.
        if (mitarbeiterImage.isEmpty()) {
            if (mitarbeiterGender == config.genderManString) {
                mitarbeiterImageView.setImageResource(R.drawable.ic_man_default)
            } else {
                mitarbeiterImageView.setImageResource(R.drawable.ic_woman_default)
            }
        } else {
            // Try the cached image first, then load again with a fallback drawable
            Picasso.get()
                    .load(mitarbeiterImage)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(mitarbeiterImageView, object: Callback {
                        override fun onSuccess() {

                        }

                        // The offline-only load failed. This second request has no network policy,
                        // so it may fetch from the network, and it shows one_dash if that fails
                        // too.
                        override fun onError(e: Exception?) {
                            println("Picasso Could not fetch image")
                            Picasso.get()
                                .load(mitarbeiterImage)
                                .error(R.drawable.one_dash)
                                .into(mitarbeiterImageView, object: Callback {
                                    override fun onSuccess() {
                                    }

                                    override fun onError(e: Exception?) {
                                    }
                                })
                        }

                    })
            }
        }

    /**
     * Setting this replaces mitarbeiterObject, which binding and sections read, and refreshes the
     * whole list.
     */
    var items: List<MitarbeiterItemsEntity> = ArrayList()
        set(value) {
            field = value
            // Until items is first set, the list passed to the constructor is the one shown.
            mitarbeiterObject = value
            notifyDataSetChanged()
        }

    override fun getSectionForPosition(position: Int): Int {
        return 0
    }
}
