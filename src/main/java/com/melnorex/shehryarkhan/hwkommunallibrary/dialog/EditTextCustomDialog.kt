/*
 * Builds an AlertDialog around an inflated layout that holds a title, a details line and an
 * EditText, all configured from arguments stored by newInstance. Callers read the typed text
 * through the public editText field and react through the onOk and onCancel lambdas, which the
 * positive and negative buttons invoke when they are set. Button labels come from a new
 * MainConfig. Button colours are applied in an OnShowListener because AlertDialog buttons exist
 * only once the dialog is shown. A touch outside does not cancel the dialog, and the soft keyboard
 * is requested as soon as it appears.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

class EditTextCustomDialog : DialogFragment() {

    
    companion object {
        private const val TAG = "EditTextDialog"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_HINT = "hint"
        private const val EXTRA_TEXT = "text"
        private const val EXTRA_MULTILINE = "multiline"
        private const val DIALOG_TITLE = "DIALOG_TITLE"
        private const val DIALOG_DETAILS = "DIALOG_DETAILS"


        /**
         * Every parameter has a default, so any subset can be passed. Null strings are stored as
         * null and later leave their views empty.
         */
        fun newInstance(
            title: String? = null,
            hint: String? = null,
            text: String? = null,
            isMultiline: Boolean = false,
            dialogTitle: String? = null,
            dialogDetails: String? = null
        ): EditTextCustomDialog {
            val fragment = EditTextCustomDialog()
            val args = Bundle()
            args.putString(EXTRA_TITLE, title)
            args.putString(EXTRA_HINT, hint)
            args.putString(EXTRA_TEXT, text)
            args.putBoolean(EXTRA_MULTILINE, isMultiline)
            args.putString(DIALOG_TITLE, dialogTitle)
            args.putString(DIALOG_DETAILS, dialogDetails)
            fragment.arguments = args
            return fragment
        }
    }

    private val mainConfig = MainConfig()

    /**
     * This field is public and lateinit, so reading it before onCreateDialog runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var editText: EditText
    private lateinit var titleTextView: TextView
    private lateinit var detailsTextView: TextView
    /**
     * These are not stored in arguments, so after the system recreates the fragment they stay null
     * until reassigned, and the buttons then only dismiss the dialog.
     */
    var onOk : (() -> Unit)? = null
    var onCancel : (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val title = arguments?.getString(EXTRA_TITLE)
        val hint = arguments?.getString(EXTRA_HINT)
        val existingText = arguments?.getString(EXTRA_TEXT)
        // getBoolean returns false for a missing key, and the elvis operator covers null
        // arguments.
        val isMultiline = arguments?.getBoolean(EXTRA_MULTILINE) ?: false
        val dialogTitle = arguments?.getString(DIALOG_TITLE)
        val dialogDetails = arguments?.getString(DIALOG_DETAILS)

        val inflater = activity!!.layoutInflater
        // The view is inflated with a null parent because setView attaches it to the dialog later.
        val dialogView: View? = inflater.inflate(R.layout.dialog_edit_text_custom,null)

        editText =  dialogView!!.findViewById(R.id.dialog_frame_editText)
        editText.hint = hint

        titleTextView = dialogView.findViewById(R.id.dialog_frame_title_textView)
        detailsTextView = dialogView.findViewById(R.id.dialog_frame_details_textView)

        titleTextView.text = dialogTitle
        detailsTextView.text = dialogDetails


        // The inputType is replaced only in the multiline case. Otherwise the value from the
        // layout stays in effect.
        if (isMultiline) {
            editText.minLines = 1
            editText.inputType =  InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        }
        

        // The text is appended only when a value was passed, so a null value leaves the hint
        // visible.
        existingText?.let { editText.append(it) }

        // context!! requires an attached fragment, which holds while onCreateDialog runs.
        val dialog = AlertDialog.Builder(context!!)
            .setTitle(title)
            .setView(dialogView)
            .setPositiveButton(
                mainConfig.deleteLogoutActionTitleOne
            ) { _, _ ->
                onOk?.invoke()
            }
            .setNegativeButton(
                mainConfig.deleteLogoutActionTitleTwo
            ) { _, _ ->
                onCancel?.invoke()
            }
            .create()

        dialog.setCanceledOnTouchOutside(false)

        // tint both buttons and style the negative one
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(DefaultConfig.defaultTintColor)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(DefaultConfig.defaultTintColor)

            // This line fetches BUTTON_NEGATIVE, so the bold 15sp styling lands on the negative
            // button only.
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            positiveButton.setTypeface(null, Typeface.BOLD)
            positiveButton.setTextSize(15.0f)
        }

        // The window exists after create(). ALWAYS_VISIBLE asks for the keyboard when the dialog
        // window gains focus, so the user can start typing at once.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        val d: Drawable = resources.getDrawable(R.drawable.layout_corner_bg_dialog_only)

        // This drawable replaces the white background set two lines above, so it is the background
        // actually shown.
        dialog.window!!.setBackgroundDrawable(d)

        return dialog
    }
}
