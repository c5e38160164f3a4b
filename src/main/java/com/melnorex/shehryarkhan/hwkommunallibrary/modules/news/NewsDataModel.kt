/*
 * Gson model for a news response: the NewsItems list under "items" plus a "status" string,
 * serializable as a whole.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NewsDataModel
(
    @Expose
    @SerializedName("items")
    var items: List<NewsItems>,

    @Expose
    @SerializedName("status")
    var status: String,


) : Serializable
