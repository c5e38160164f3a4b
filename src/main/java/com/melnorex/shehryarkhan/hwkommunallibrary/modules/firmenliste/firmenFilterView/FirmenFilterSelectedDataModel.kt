/*
 * Pairs a filter title and id with a mutable selection flag.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenFilterView

import java.io.Serializable

data class FirmenFilterSelectedDataModel (
        var title: String,
        var id: Int,

) : Serializable {
        /**
         * Declared in the body, so equals and hashCode ignore it.
         */
        var isSelected: Boolean = false
}
