/*
 * Gson maps one JSON object with keys bezeichnung, id and url into this type, which also supports
 * Java serialization.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only id is a var, and data-class equality compares all three fields.
 */
data class GeoMapIIBildEntity(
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
