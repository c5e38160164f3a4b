/*
 * Gson model for a marker pop-up response that holds a status string and one VereinsItemsEntity,
 * read from the keys singleItem and status. Java serialization of it succeeds only if that entity
 * is serializable too.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsItemsEntity

import java.io.Serializable

data class VereinsMarkerItemPopUpDetailsModel(

    @Expose
    @SerializedName("singleItem")
    var singleItem: VereinsItemsEntity,

    @Expose
    @SerializedName("status")
    val status: String


) : Serializable
