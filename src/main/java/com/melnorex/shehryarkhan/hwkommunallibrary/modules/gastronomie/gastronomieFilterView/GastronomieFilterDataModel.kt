/*
 * Holds a Gson-mapped filter response: the JSON "items" list of filter entries plus the "status"
 * string, serializable so it can be passed whole.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GastronomieFilterDataModel(
    @SerializedName("items") @Expose var items: MutableList<GastronomieFilterItems>,
    @SerializedName("status") @Expose var status: String
):Serializable
