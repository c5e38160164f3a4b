/*
 * Holds one news item and its status string, which Gson fills from the JSON keys singleItem and
 * status; the class is declared Serializable.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class NewsSinglePushItemDataModel (
    @SerializedName("singleItem")
    @Expose
    //single news item Attribute
    var singleItem: NewsItems,
    @SerializedName("status")
    @Expose
    //status Attribute
    val status: String) : Serializable
