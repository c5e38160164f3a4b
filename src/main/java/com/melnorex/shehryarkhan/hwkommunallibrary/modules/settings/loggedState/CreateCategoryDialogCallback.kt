package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.loggedState

import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.EditTextCustomDialog

/**
 * OK action of the delete-account dialog. The typed password reauthenticates the signed-in e-mail
 * user, then deleteCompleteUser removes the bookmarks, the user document and the account;
 * CreateCategoryResultHandler reports the result on the activity.
 */
class CreateCategoryDialogCallback(private val mainActivity: SettingsLoggedMainActivity, private val dialog: EditTextCustomDialog) : () -> Unit {

    override fun invoke() {
        // The password is taken untrimmed; one made only of spaces passes the empty check.
        val password = dialog.editText.text.toString()
        // An empty password cannot build a credential, so the user is asked to enter it.
        if (password.isEmpty()) {
            mainActivity.showErrorDialog(mainActivity.mainConfig.deleteTextFieldAlertTitle, mainActivity.mainConfig.deleteTextFieldAlertMessage)
            return
        }
        // Shown before deletion starts; CreateCategoryResultHandler receives the outcome.
        mainActivity.showLoading()
        mainActivity.database.deleteCompleteUser(mainActivity, mainActivity.database.userEmailAuth(), password, CreateCategoryResultHandler(mainActivity))
    }
}
