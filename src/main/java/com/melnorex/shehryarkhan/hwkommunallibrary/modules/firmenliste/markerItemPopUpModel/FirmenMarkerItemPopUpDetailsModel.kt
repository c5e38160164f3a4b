/*
 * Maps a JSON response holding one entry under the key singleItem, read into a FirmenItemsEntity,
 * together with a status string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.markerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenItemsEntity
import java.io.Serializable

/**
 * Implements Serializable, so the type of every field must also be Serializable for Java
 * serialization to succeed.
 */
data class FirmenMarkerItemPopUpDetailsModel(
    @SerializedName("singleItem")
    @Expose
    var singleItem: FirmenItemsEntity,
    @SerializedName("status") @Expose
    val status: String
) : Serializable
