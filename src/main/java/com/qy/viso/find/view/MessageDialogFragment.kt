/*
 * Full-width, centred confirm dialog configured through setters before it is shown. Content,
 * button texts and the confirm listener are kept in fields and read once in bindView. An empty
 * title hides the title view, and an empty confirm text hides the action button. Both cancel paths
 * are turned off, so the dialog's own views are the only way to close it.
 */
package com.qy.viso.find.view

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.chat.moko.R
import com.qy.viso.base.dialog.BaseDialogFragment

class MessageDialogFragment : BaseDialogFragment(-1, -2, Gravity.CENTER) {

    private var title = ""
    private var content = ""
    private var cancelText = ""
    private var confirmText = ""
    /**
     * Runs after the dialog is dismissed; when null, confirm only closes the dialog.
     */
    private var confirmListener: View.OnClickListener? = null

    fun setConfirmListener(listener: View.OnClickListener?) {
        this.confirmListener = listener
    }

    fun setConfirmText(confirmText: String) {
        this.confirmText = confirmText
    }

    fun setCancelText(cancelText: String) {
        this.cancelText = cancelText
    }

    fun setContent(content: String) {
        this.content = content
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.msDialogTheme)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_message_dialog
    }

    override fun bindView(view: View, savedInstanceState: Bundle?) {
        val tv_title = view.findViewById<TextView>(R.id.tv_title)!!
        val tv_content = view.findViewById<TextView>(R.id.tv_content)!!
        val dialog_cancel_btn = view.findViewById<TextView>(R.id.dialog_cancel_btn)!!
        val dialog_action_btn = view.findViewById<TextView>(R.id.dialog_action_btn)!!

        if (title.isEmpty()) {
            tv_title.visibility = View.GONE
        } else {
            tv_title.text = title
        }

        tv_content.text = content

        dialog_cancel_btn.text = cancelText
        dialog_action_btn.text = confirmText
        // With an empty confirm text the button is hidden and gets no click listener.
        if (confirmText.isEmpty()) {
            dialog_action_btn.visibility = View.GONE
        } else {
            dialog_action_btn.isClickable = true
            dialog_action_btn.setOnClickListener {
                // Dismisses before calling the listener, so the listener can open another dialog
                // without this one still showing.
                dismissAllowingStateLoss()
                if (confirmListener != null) {
                    confirmListener!!.onClick(it)
                }
            }
        }
        // Tapping the bottom layout closes the dialog without calling confirmListener.
        view.findViewById<RelativeLayout>(R.id.rl_main_bottom_match_button)!!.setOnClickListener {
            dismissAllowingStateLoss()
        }
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }
}
