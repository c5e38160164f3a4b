/*
 * Serializable model of one notification setting, with a title, an id and an isOn flag.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings

import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication

import java.io.Serializable

data class NotificationSettingsSelectedDataModel(
        var title:String,
        var id:Int
):Serializable{
        /**
         * Declared in the body, so equals, hashCode and copy ignore it; it throws if the global
         * flag is null.
         */
        var isOn=GlobalApplication.notificationStateFlag!!
}
