/*
 * Gson-mapped holder for HTML content and a status string, made Serializable so it can be passed
 * in intents or bundles.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.datenPrivacy

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PrivacyDataModel(
    @Expose
    @SerializedName("htmlContent")
    var htmlContent: String,
    @Expose
    @SerializedName("status")
    var status: String
): Serializable
