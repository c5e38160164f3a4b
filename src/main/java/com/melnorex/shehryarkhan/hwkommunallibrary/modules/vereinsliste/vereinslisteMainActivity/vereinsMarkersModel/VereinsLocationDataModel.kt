package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkersModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills this from the markers response: the clubs under "items" and the "status" text.
 */
data class VereinsLocationDataModel(
    @SerializedName("items")
    @Expose
    var itemsEntity: List<VereinsMarkerItemsEntity>,
    @SerializedName("status")
    @Expose
    val status: String
) : Serializable
