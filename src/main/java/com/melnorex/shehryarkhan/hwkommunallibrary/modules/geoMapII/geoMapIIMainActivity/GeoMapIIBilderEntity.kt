/*
 * Mirrors GeoMapIIBildEntity field for field: Gson reads bezeichnung, id and url, and instances
 * support Java serialization.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only id can be reassigned, and equals and hashCode use all three fields.
 */
data class GeoMapIIBilderEntity(
    @Expose
    @SerializedName("bezeichnung")
    val bezeichnung: String,
    @Expose
    @SerializedName("id")
    var id: Int,
    @Expose
    @SerializedName("url")
    val url: String
) : Serializable {

}
