package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.NotdiensteItemsEntity

import java.io.Serializable

/**
 * Answer of a pop-up's details URL: the full list entity, handed to the details screen.
 */
data class NotdiensteMarkerItemPopUpDetailsModel(

    @Expose
    @SerializedName("singleItem")
    var singleItem: NotdiensteItemsEntity,

    @Expose
    @SerializedName("status")
    val status: String

) : Serializable
