package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.adapter

/**
 * An adapter that names the section of each row.
 */
interface SectionFastScroll {
    /**
     * Gives the section name of the row at this adapter position.
     */
    fun getSectionName(position: Int): String
}
