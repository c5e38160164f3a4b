/*
 * One filter entry: a title, an id and a selection flag.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIFilterView

import java.io.Serializable

data class GeoMapIFilterSelectedDataModel(
    var title: String,
    var id: Int,
) : Serializable {
    /**
     * Lives in the body, so it is excluded from equals, hashCode and copy.
     */
    var isSelected: Boolean = false
}
