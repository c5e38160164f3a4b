/*
 * Builds a two-button alert whose title, message and button labels come from the argument bundle
 * that newInstance fills, and hands each button press to activityInstance cast to
 * OnDialogFragmentClickListener. onCreateDialog reads the same four keys that newInstance writes,
 * so the fragment has to be made through newInstance, or the non-null asserts on arguments fail.
 * Button colours and fonts are set in the show listener, because getButton only returns the
 * buttons once the dialog has been built and shown. onStart then changes the window of that
 * finished dialog.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.Button
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

/**
 *  Custom dialog with a title, a message and two buttons. It uses newInstance
 *  for getting some values.
 */
class GeneralDialogFragment: BaseDialogFragment<GeneralDialogFragment.OnDialogFragmentClickListener>() {

    val d: Drawable = ColorDrawable(0)
    private val mainConfig = MainConfig()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(activity!!)
        // These keys must match the ones put in newInstance; a key that is absent from the bundle
        // gives a null string and leaves that text empty.
        builder.setTitle(arguments!!.getString("title"))
            .setMessage(arguments!!.getString("message"))
            .setCancelable(false)
            .setPositiveButton(arguments!!.getString("buttonOne")) { _, _ ->
                (activityInstance!! as OnDialogFragmentClickListener).onOkClicked(this@GeneralDialogFragment)
            }
            .setNegativeButton(arguments!!.getString("buttonTwo")) { _, _ ->
                (activityInstance!! as OnDialogFragmentClickListener).onCancelClicked(this@GeneralDialogFragment)
            }
        // Create the AlertDialog object and return it
        val dialog = builder.create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(DefaultConfig.defaultTintColor)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(DefaultConfig.defaultTintColor)
            // Only the positive button is made bold and sized to 15 scaled pixels, so it stands
            // out from the negative one while both share the tint colour.
            val b: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            b.setTypeface(null, Typeface.BOLD)
            b.setTextSize(15.0f)
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()

        // onStart runs after onCreateDialog, so the dialog exists here; taps outside it do not
        // dismiss it, and the window gets the rounded background drawable.
        val dialog = dialog!!
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.setBackgroundDrawableResource(R.drawable.layout_corner_bg_dialog_only)

    }

    companion object {
        /**
         *  Use this instance creation method to provide arguments to the fragment.
         */
        fun newInstance(title: String, message: String, buttonOne: String, buttonTwo: String): GeneralDialogFragment {
            // The values are put in the arguments Bundle so they are still there when the
            // framework recreates the fragment.
            return GeneralDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    putString("message", message)
                    putString("buttonOne", buttonOne)
                    putString("buttonTwo", buttonTwo)
                }
            }
        }
    }

    /*
        * Listeners that distinguish between the different buttons.
     */

    interface OnDialogFragmentClickListener {
        fun onOkClicked(dialog: GeneralDialogFragment)
        fun onCancelClicked(dialog: GeneralDialogFragment)

    }
}
