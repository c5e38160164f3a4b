/*
 * Gson model for one news article, mapping German JSON keys such as "autor", "datum" and
 * "kategorien". Each article carries its own list of NewsCategory and serializes together with it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * datum is an Int, so its JSON value must fit in a 32-bit integer.
 */
data class NewsItems
(

    @Expose
    @SerializedName("autor")
    val autor: String,
    @Expose
    @SerializedName("bezeichnung")
    val bezeichnung: String,
    @Expose
    @SerializedName("content")
    val content: String,
    @Expose
    @SerializedName("datum")
    var datum: Int,
    @Expose
    @SerializedName("id")
    var id: Int,
    @Expose
    @SerializedName("kategorien")
    var kategorien: List<NewsCategory>,
    @Expose
    @SerializedName("teaserbild")
    val teaserbild: String,
    @Expose
    @SerializedName("teasertext")
    val teasertext: String,
    @Expose
    @SerializedName("topartikel")
    var topartikel: Boolean,


    ) : Serializable
