/*
 * Reports the result of an account-related database request back to the settings screen that
 * created it, writing into that activity's loading dialog, toasts and error dialog. On success it
 * clears the globally held user ID and email and restarts the app at DataSyncMainActivity in a
 * fresh task. On failure it keeps the user on the settings screen and shows an error.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.loggedState

import android.content.Intent
import android.graphics.Color
import android.util.Log

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appFirstScreens.DataSyncMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.muddzdev.styleabletoast.StyleableToast

class CreateCategoryResultHandler(private val mainActivity: SettingsLoggedMainActivity) : DatabaseService.ResultHandler<String> {

    override fun onSuccess(data: String) {
        Log.e("onSuccess delete", data)
        // The global user fields are cleared before navigating, so the next screen sees no
        // signed-in user.
        GlobalApplication.userID = ""
        GlobalApplication.userEmail = ""
        mainActivity.dismissLoadingDialog()
        mainActivity.successToast = (StyleableToast.Builder(mainActivity).backgroundColor(Color.parseColor(mainActivity.mainConfig.defaultGrayColor)).textColor(Color.WHITE).text("Erfolg").iconStart(R.drawable.ic_success_24dp).cornerRadius(60))
        mainActivity.successToast.show()
        val loginIntent = Intent(mainActivity, DataSyncMainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so back
        // navigation cannot return to the settings screen.
        loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        mainActivity.startActivity(loginIntent)
    }

    override fun onFailure(titleMessage: String, message: String) {
        Log.e("onFailure delete", "deleteFail")
        mainActivity.errorToast = (StyleableToast.Builder(mainActivity)
                .backgroundColor(Color.parseColor(mainActivity.mainConfig.errorRedColor))
                .textColor(Color.WHITE)
                .text("Fehler")
                .iconStart(R.drawable.ic_error_exclam_24dp)
                .cornerRadius(60)
                .length(300))
        mainActivity.errorToast.show()
        // The loading dialog is dismissed only after a 50 ms delay (see dismissLoadingDialog), so
        // it may still be visible briefly alongside the toast.
        mainActivity.dismissLoadingDialog()
        // The handler's titleMessage becomes the dialog body, while the title is a fixed config
        // text; the message argument is only logged implicitly as unused.
        mainActivity.showErrorDialog(mainActivity.mainConfig.alertInternetBrokenServicesTitle, titleMessage)
    }
}
