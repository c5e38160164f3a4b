/*
 * Shows a two-button alert dialog whose title, message, button labels and bold-button choice go in
 * through newInstance as fragment arguments and are read back in onCreateDialog. Clicks and
 * cancellation go to one OnYesNoClickWithBack listener set with setOnYesNoClick. The positive
 * button calls onYesClicked, the negative button calls onNoClicked, and a cancel such as the back
 * key calls backPressed through onCancel. Button colour and weight are set in a show listener,
 * once the buttons exist.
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
import androidx.fragment.app.DialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import java.util.Objects

class CustomAlertWithBackPressDialogFragment : DialogFragment() {

    companion object {

        const val TITLE = "TITLE"
        const val MESSAGE = "MESSAGE"
        const val FIRST_BUTTON = "FIRST_BUTTON"
        const val SECOND_BUTTON = "SECOND_BUTTON"
        const val BUTTON_BOLD = "BUTTON_BOLD"

        /**
         * The values go into a Bundle so the system can rebuild the fragment with the same texts.
         * The listener is not stored there, so a rebuilt fragment reports nothing until
         * setOnYesNoClick is called again.
         */
        fun newInstance(title: String, message: String, firstButton: String, secondButton: String, buttonBold: Int): CustomAlertWithBackPressDialogFragment {
            val fragment = CustomAlertWithBackPressDialogFragment()
            val bundle = Bundle()
            bundle.putString(TITLE, title)
            bundle.putString(MESSAGE, message)
            bundle.putString(FIRST_BUTTON, firstButton)
            bundle.putString(SECOND_BUTTON, secondButton)
            bundle.putInt(BUTTON_BOLD, buttonBold)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var yesNoClick: OnYesNoClickWithBack? = null
    private val mainConfig: MainConfig = MainConfig()

    fun setOnYesNoClick(yesNoClick: OnYesNoClickWithBack) {
        this.yesNoClick = yesNoClick
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {


        // The non-null assertion throws if the fragment has no arguments, that is, if it was not
        // made through newInstance. A missing key falls back to "opps", and a missing bold choice
        // falls back to 1.
        val title = arguments!!.getString(TITLE, "opps")
        val message = arguments!!.getString(MESSAGE, "opps")
        val firstButton = arguments!!.getString(FIRST_BUTTON, "opps")
        val secondButton = arguments!!.getString(SECOND_BUTTON, "opps")
        val buttonBide = arguments!!.getInt(BUTTON_BOLD, 1)


        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(firstButton) { dialog, which ->
                    if (yesNoClick != null)
                        yesNoClick!!.onYesClicked()
                }
                .setNegativeButton(secondButton) { dialog, which ->
                    if (yesNoClick != null)
                        yesNoClick!!.onNoClicked()
                }


        val dialog: AlertDialog = builder.create()
        // Taps outside the dialog no longer cancel it, but the back key still does and ends in
        // onCancel.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(di: DialogInterface) {

                // Styling is done here because getButton returns null until the dialog has been
                // shown.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(DefaultConfig.defaultTintColor)
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(DefaultConfig.defaultTintColor)

                val button1 = Objects.requireNonNull(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), "null cannot be cast to non-null type android.widget.Button")
                val button2 = java.util.Objects.requireNonNull(dialog.getButton(AlertDialog.BUTTON_POSITIVE), "null cannot be cast to non-null type android.widget.Button")
                // A value of 1 makes the negative button, which carries the second label, bold at
                // 15 sp. A value of 2 does the same to the positive button with the first label,
                // so newInstance(..., buttonBold = 2) bolds the first label. Any other value
                // leaves both buttons plain.
                when (buttonBide) {
                    1 -> {
                        button1.setTypeface(null, Typeface.BOLD)
                        val button1Size = 15f
                        button1.textSize = button1Size
                    }
                    2 -> {
                        button2.setTypeface(null, Typeface.BOLD)
                        val button2Size = 15f
                        button2.textSize = button2Size
                    }
                }


            }
        })

        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }


        val drawable = resources.getDrawable(R.drawable.layout_corner_bg_dialog_only)
        dialog.window!!.setBackgroundDrawable(drawable)

        return dialog


    }

    /**
     * Runs when the dialog is cancelled, for example by the back key. Button clicks dismiss the
     * dialog without cancelling it, so this does not run after onYesClicked or onNoClicked.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        Log.e("onCancel", "dialof\u00b4\u00b4")
        if (yesNoClick != null)
            yesNoClick!!.backPressed()
    }



    interface OnYesNoClickWithBack {

        fun onYesClicked()
        fun onNoClicked()
        fun backPressed()
    }



}
