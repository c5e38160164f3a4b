package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIFilterView

import java.io.Serializable

/**
 * Equality and hashing use only title and id.
 */
data class GeoMapIIFilterSelectedDataModel(
    var title: String,
    var id: Int
): Serializable {
    // Not part of equals, hashCode, copy or toString
    var isSelected: Boolean = false
}
