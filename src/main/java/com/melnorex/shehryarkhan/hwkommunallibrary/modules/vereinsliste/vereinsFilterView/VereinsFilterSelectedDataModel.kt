/*
 * Filter entry; isSelected sits outside the constructor, so equals and copy ignore it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsFilterView

import java.io.Serializable

data class VereinsFilterSelectedDataModel(var title:String,var id:Int ) : Serializable {

    var isSelected: Boolean = false

}
