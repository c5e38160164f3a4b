/*
 * Shows a choice dialog with camera, gallery and cancel rows whose four labels are stored by
 * newInstance and read back from the fragment arguments in onCreateView. Each tap is forwarded to
 * activityInstance cast to OnChooserDialogClickListener, passing this dialog so the receiver can
 * act on it or dismiss it. The dialog window is made transparent so the inflated layout supplies
 * the visible shape, and a touch outside cancels it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

class ChooseCustomDialog : BaseDialogFragment<ChooseCustomDialog.OnChooserDialogClickListener>() {

    /**
     * The object behind activityInstance must implement these callbacks, and each one receives the
     * dialog that was tapped.
     */
    interface OnChooserDialogClickListener {
        fun onCameraClicked(chooseCustomDialog: ChooseCustomDialog)
        fun onGalleryClicked(chooseCustomDialog: ChooseCustomDialog)
        fun onCancelClicked(chooseCustomDialog: ChooseCustomDialog)
    }

    private lateinit var titleTextView: TextView
    private lateinit var cameraTextView: TextView
    private lateinit var cameraLinearLayout: LinearLayout
    private lateinit var galleryLinearLayout: LinearLayout
    private lateinit var galleryTextView: TextView
    private lateinit var cancelButton: TextView

    private val mainConfig = MainConfig()

    /**
     * Kept as a field across onCreateView calls and null until the first inflation.
     */
    private var root: View? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root?.setBackgroundColor(Color.parseColor(mainConfig.customDialogBackgroundColor))


        // attachToRoot is false because the fragment framework adds the returned view to the
        // dialog window itself.
        root = inflater.inflate(R.layout.choose_dialog_fragment, container, false)

        titleTextView = root!!.findViewById(R.id.choose_dialog_title_textView)
        cameraTextView = root!!.findViewById(R.id.choose_dialog_camera_textView)
        cameraLinearLayout = root!!.findViewById(R.id.choose_dialog_camera_linearLayout)
        galleryLinearLayout = root!!.findViewById(R.id.choose_dialog_gallery_linearLayout)
        galleryTextView = root!!.findViewById(R.id.choose_dialog_gallery_textView)
        cancelButton = root!!.findViewById(R.id.choose_dialog_cancel_button)

        cancelButton.setTextColor(DefaultConfig.defaultTintColor)

        val d = ColorDrawable(Color.TRANSPARENT)
        // dialog exists only while the fragment is shown as a dialog, so the !! here throws if it
        // is used as a plain embedded fragment.
        dialog!!.window!!.setBackgroundDrawable(d)

        dialog!!.setCanceledOnTouchOutside(true)



        // The cast runs on every click, so a host that does not implement the interface fails with
        // ClassCastException at tap time rather than at creation.
        cameraLinearLayout.setOnClickListener {
            (activityInstance as OnChooserDialogClickListener).onCameraClicked(this)
        }
        galleryLinearLayout.setOnClickListener {
            (activityInstance as OnChooserDialogClickListener).onGalleryClicked(this)
        }
        cancelButton.setOnClickListener {
            (activityInstance as OnChooserDialogClickListener).onCancelClicked(this)
        }

        // arguments!! assumes the dialog came from newInstance, and a missing key yields null,
        // which shows as empty text.
        titleTextView.text = arguments!!.getString(TITLE)
        cameraTextView.text = arguments!!.getString(CAMERA)
        galleryTextView.text = arguments!!.getString(GALLERY)
        cancelButton.text = arguments!!.getString(CANCEL)

        return root
    }

    companion object {

        private const val TITLE = "TITLE"
        private const val CAMERA = "CAMERA"
        private const val GALLERY = "GALLERY"
        private const val CANCEL = "CANCEL"

        /**
         * The labels go into a Bundle so that they survive when the system recreates the fragment.
         */
        fun newInstance(title: String, camera: String, gallery: String, cancel: String): ChooseCustomDialog {

            val fragment = ChooseCustomDialog()
            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(CAMERA, camera)
            args.putString(GALLERY, gallery)
            args.putString(CANCEL, cancel)
            fragment.arguments = args

            return fragment
        }
    }
}
