/*
 * Top-level Gson response shape: a status string plus the list under the key items, with each
 * entry mapped to a GastronomieItemsEntity.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GastronomieDataModel(
   @SerializedName("items")
    @Expose
    var itemsEntity: List<GastronomieItemsEntity>,
    @SerializedName("status")
    @Expose
    val status: String

) : Serializable
