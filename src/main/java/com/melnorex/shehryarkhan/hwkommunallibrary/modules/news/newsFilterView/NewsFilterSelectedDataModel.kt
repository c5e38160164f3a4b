/*
 * Selectable filter option; isSelected is outside the constructor, so equals ignores it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView

import java.io.Serializable

data class NewsFilterSelectedDataModel(

   var title: String,

    var id: Int


): Serializable{
    var isSelected = false

}
