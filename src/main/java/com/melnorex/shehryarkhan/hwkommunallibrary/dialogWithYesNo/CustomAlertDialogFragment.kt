/*
 * Builds a two-button AlertDialog inside a DialogFragment, with the title, message, button labels
 * and emphasised button stored in the fragment's arguments by newInstance. onCreateDialog reads
 * them back and wires the positive button to onYesClicked and the negative button to onNoClicked.
 * It styles the buttons once the dialog is shown. Callers create it with newInstance, set the
 * listener and then show it. Without a listener, the buttons only close the dialog.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

class CustomAlertDialogFragment : DialogFragment() {

    interface OnYesNoClick {
        fun onYesClicked()
        fun onNoClicked()
    }

    private val mainConfig = MainConfig()

    /**
     * Held only in this field and not in the arguments, so it can be null; the ?. calls in
     * onCreateDialog allow for that.
     */
    private var yesNoClick: OnYesNoClick? = null

    fun setOnYesNoClick(yesNoClick: OnYesNoClick) {
        this.yesNoClick = yesNoClick
    }

    companion object {


        const val TITLE = "TITLE"
        const val MESSAGE = "MESSAGE"
        const val FIRST_BUTTON = "FIRST_BUTTON"
        const val SECOND_BUTTON = "SECOND_BUTTON"
        const val BUTTON_BOLD = "BUTTON_BOLD"


        /**
         * buttonBold 1 emphasises the negative (secondButton), 2 the positive (firstButton), and
         * any other value neither.
         */
        fun newInstance(
            title: String,
            message: String,
            firstButton: String,
            secondButton: String,
            buttonBold: Int,
        ): CustomAlertDialogFragment {
            val fragment = CustomAlertDialogFragment()
            val args = Bundle()
            args.putString(
                TITLE,
                title
            )
            args.putString(
                MESSAGE,
                message
            )
            args.putString(
                FIRST_BUTTON,
                firstButton
            )
            args.putString(
                SECOND_BUTTON,
                secondButton
            )
            args.putInt(
                BUTTON_BOLD,
                buttonBold
            )
            // Arguments are restored with the fragment, so onCreateDialog can read them after
            // recreation.
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The !! requires arguments to be set, as newInstance does; missing keys fall back to
        // defaults, and BUTTON_BOLD falls back to 1, the negative button.
        val title = arguments!!.getString(
            TITLE, "opps"
        )
        val message = arguments!!.getString(
            MESSAGE, "opps"
        )
        val firstButton = arguments!!.getString(
            FIRST_BUTTON, "opps"
        )
        val secondButton = arguments!!.getString(
            SECOND_BUTTON, "opps"
        )
        val buttonPosition = arguments!!.getInt(
            BUTTON_BOLD, 1
        )

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
            .setMessage(message)
            .setPositiveButton(
                firstButton
            ) { _: DialogInterface?, _: Int -> yesNoClick?.onYesClicked() }
            .setNegativeButton(
                secondButton
            ) { _, _ -> yesNoClick?.onNoClicked() }

        val dialog = builder.create()
        // Outside touches do not dismiss the dialog, but the back key still cancels it and goes to
        // onCancel instead of either callback.
        dialog.setCanceledOnTouchOutside(false)
        // Styling waits for the show listener because getButton returns the buttons only once the
        // dialog has been shown.
        dialog.setOnShowListener { _ ->

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(DefaultConfig.defaultTintColor)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(DefaultConfig.defaultTintColor)

            val button1 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE) as Button
            val button2 = dialog.getButton(AlertDialog.BUTTON_POSITIVE) as Button

            // 1 emphasises the negative button, 2 the positive one
            when (buttonPosition) {
                1 -> {
                    button1.setTypeface(null, Typeface.BOLD)
                    button1.textSize = 15f
                }
                // With newInstance(t, m, "Yes", "No", 2), this branch bolds "Yes" at 15sp; values
                // other than 1 and 2 leave both buttons at their default style.
                2 -> {
                    button2.setTypeface(null, Typeface.BOLD)
                    button2.textSize = 15f
                }
            }
        }
        // The rounded-corner drawable set right after replaces this white background, so the
        // drawable is what shows.
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(
                Color.WHITE
            )
        )
        val drawable = resources.getDrawable(R.drawable.layout_corner_bg_dialog_only)
        dialog.window!!.setBackgroundDrawable(
            drawable
        )
        return dialog
    }

    /**
     * Only logs, so a back-key cancel calls neither OnYesNoClick method.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        Log.e("onCancel", "dialof\u00b4\u00b4")
    }

}
