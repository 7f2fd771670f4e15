/*
 * Centred dialog that fills the screen and shows text passed through newInstance. newInstance
 * stores the text under "content" in the arguments, and bindView reads it back. Only the dismiss
 * button can close it.
 */
package com.qy.viso.find.view

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.chat.moko.R
import com.qy.viso.base.dialog.BaseDialogFragment

class ContentDialogFragment : BaseDialogFragment(-1, -1, Gravity.CENTER) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the theme in onCreate, before the dialog is built from it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.msDialogTheme)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sh_dialog
    }

    override fun bindView(view: View, savedInstanceState: Bundle?) {
        val tv = view.findViewById<TextView>(R.id.dialog_dismis)!!
        val textView = view.findViewById<TextView>(R.id.text)!!
        textView.text = arguments?.getString("content")
        // Runs in bindView, before onStart pushes the flags to the Dialog, so the back key and
        // outside taps cannot close it even on first show.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        tv.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    companion object {
        fun newInstance(s: String): ContentDialogFragment {
            val args = Bundle()
            args.putString("content", s)
            val fragment =
                ContentDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
