/*
 * Gson model with the same keys as the details model, but here singleItem holds a
 * VereinsPopUpSingleItemEntity. Only singleItem can be reassigned.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VereinsMarkerItemPopUpModel(

    @Expose
    @SerializedName("singleItem")
    var singleItem: VereinsPopUpSingleItemEntity,

    @Expose
    @SerializedName("status")
    val status: String


) : Serializable
