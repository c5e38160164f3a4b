/*
 * One filter entry as Gson reads it, with the "bezeichnung" label and the numeric "id".
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class NewsFilterItems(

    @SerializedName("bezeichnung") @Expose
    val bezeichnung: String,

    @SerializedName("id") @Expose
    val id: Int

) : Serializable
