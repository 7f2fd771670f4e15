/*
 * Shows a notice whose text comes from the arguments. The close icon only dismisses. The other
 * button reads a stored task URL, opens it through the webview route when it is not empty, and
 * then dismisses in either case.
 */
package com.qy.viso.find.view

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import app.chat.JumpRouter
import com.chat.moko.R
import com.google.gson.JsonSyntaxException
import com.qy.viso.base.dialog.BaseDialogFragment
import com.qy.viso.common.bean.UserLoginInfo
import java.lang.ref.WeakReference

class TimesReachedDialog : BaseDialogFragment(-1, -1, Gravity.CENTER) {
    private var contentText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.msDialogTheme)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_finder_times_reached_dialog
    }

    override fun bindView(contentView: View, savedInstanceState: Bundle?) {
        contentText = contentView.findViewById(R.id.text)!!
        contentText?.text = arguments?.getString(KEY_CONTENT)

        contentView.findViewById<AppCompatImageView>(R.id.close)!!.setOnClickListener(this::dismissOnClick)
        contentView.findViewById<TextView>(R.id.dialog_negative_button)!!.setOnClickListener(this::openWebView)
    }

    private fun dismissOnClick(v: View?) {
        dismissAllowingStateLoss()
    }

    private fun openWebView(v: View?) {
        var url = ""
        try {
            // The stored value defaults to "" when the key is absent, and a JsonSyntaxException
            // also leaves url as "".
            url = UserLoginInfo.getInstance().spUtils.get("task_url", "") as String
        } catch (e: JsonSyntaxException) {

        }
        // With an empty url nothing opens, but the dismiss below still runs.
        if(!TextUtils.isEmpty(url)) {
            JumpRouter.jumpByAction(WeakReference(context), "webview", url)
        }
        dismissAllowingStateLoss()
    }

    companion object Factory {
        private const val KEY_CONTENT = "content"

        /**
         * Null content is allowed and leaves the text view empty.
         */
        fun newInstance(content : String?): TimesReachedDialog {
            val arguments = Bundle()
            arguments.putString(KEY_CONTENT, content)
            val fgm = TimesReachedDialog()
            fgm.arguments = arguments
            return fgm
        }
    }
}
