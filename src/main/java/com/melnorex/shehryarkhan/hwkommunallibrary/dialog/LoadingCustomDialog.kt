/*
 * Shows a title and a tinted, indeterminate progress spinner in a dialog that touches outside it
 * cannot dismiss. Callers build it with newInstance, which puts the title into the fragment's
 * arguments. onCreateView later inflates the layout, reads that title back and styles both the
 * spinner and the window.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.dialog

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

class LoadingCustomDialog : BaseDialogFragment<LoadingCustomDialog.OnLoadingDialogFragmentClickListener>() {

    interface OnLoadingDialogFragmentClickListener {
        fun onStandardClicked(dialog: LoadingCustomDialog)
    }

    private lateinit var mainConstraintLayout : ConstraintLayout
    private lateinit var titleTextView : TextView
    private lateinit var loadingProgressBar : ProgressBar


    private val mainConfig = MainConfig()

    private var root : View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        this.root = inflater.inflate(R.layout.loading_custom_dialog, container, false)
        mainConstraintLayout = root!!.findViewById(R.id.loading_main_ConstraintLayout)
        titleTextView = root!!.findViewById(R.id.loading_textView)
        loadingProgressBar = root!!.findViewById(R.id.loading_progressBar)


        // Arguments are read with a non-null assertion, so building the fragment any way other
        // than newInstance makes this line throw.
        titleTextView.text = arguments!!.getString(TITLE)

        val mProgressDrawable = loadingProgressBar.indeterminateDrawable
        // SRC_IN swaps the spinner's own colour for the tint but keeps its alpha, so the drawable
        // keeps its shape and only its colour changes.
        mProgressDrawable!!.setColorFilter((ContextCompat.getColor(context!!, R.color.colorDefaultTint)), PorterDuff.Mode.SRC_IN)

        // The window is made transparent so that only the inflated layout's own background shows
        // around the content.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Only taps outside the dialog are ignored, so the back button can still cancel it.
        dialog!!.setCanceledOnTouchOutside(false)

        return root
    }

    companion object {

        /**
         * One key is shared by newInstance, which writes the title, and onCreateView, which reads
         * it.
         */
        private const val TITLE = "TITLE"

        fun newInstance(title: String): LoadingCustomDialog {
            val fragment = LoadingCustomDialog()
            val args = Bundle()
            args.putString(TITLE, title)
            fragment.arguments = args
            return fragment
        }
    }


}
