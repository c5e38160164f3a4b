package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Class to retrieve response data of the map filters
 */
data class GeoMapIFilterDataModel(
    @SerializedName("items")
    @Expose
    var items: List<GeoMapIFilterItems>,
    @SerializedName("status")
    @Expose
    var status: String
) : Serializable
