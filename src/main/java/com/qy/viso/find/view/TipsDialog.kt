/*
 * Shows a tip with a title and body from a serialized TipMainResponseData. A link row appears only
 * when linkUrl is non-empty; tapping its text dismisses and opens that page. Back-key and
 * outside-touch cancelling are off, so only the two buttons close it. Every close reports to
 * resultListener with fixed values.
 */
package com.qy.viso.find.view

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.chat.JumpRouter
import com.chat.moko.R
import com.qy.viso.base.dialog.BaseDialogFragment
import com.qy.viso.common.bean.http.TipMainResponseData

class TipsDialog: BaseDialogFragment(-1, -1, Gravity.CENTER) {
    private var tipData: TipMainResponseData? = null
    /**
     * Set by the caller and not stored in the arguments, so it is lost when the fragment is
     * recreated.
     */
    var resultListener: ChatInviteCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.msDialogTheme)
    }

    /**
     * Both the close button and the link route here, so the listener always receives (0, "0", "")
     * whichever was tapped.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if(resultListener != null) {
            resultListener!!.onResult(0, "0", "")
        }
    }

    override fun onAfterBind(contentView: View, savedInstanceState: Bundle?) {
        super.onAfterBind(contentView, savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_tips_dialog
    }




    override fun bindView(contentView: View, savedInstanceState: Bundle?) {

        // newInstance may get null content; tipData then stays null and the views show no text.
        tipData = arguments?.getSerializable(KEY_CONTENT) as? TipMainResponseData

        val lin: LinearLayout = contentView.findViewById(R.id.Linear)!!
        val linTxt: TextView = contentView.findViewById(R.id.Linear_on)!!

        // TextUtils.isEmpty treats null as empty, so a missing tipData or linkUrl hides the row.
        if(!TextUtils.isEmpty(tipData?.linkUrl)) {
            lin.visibility = View.VISIBLE
            linTxt.setText(tipData?.rightBtnTxt)
        } else {
            lin.visibility = View.GONE
        }

        contentView.findViewById<TextView>(R.id.dialog_bind_phone_btn)!!.setOnClickListener(this::onCloseClick)

        val tit: TextView = contentView.findViewById(R.id.tv_daily_check_in)!!
        tit.setText(tipData?.title)

        val tx: TextView = contentView.findViewById(R.id.text)!!
        tx.setText(tipData?.content)


        // dialog may still be null at this point; isCancelable = false also blocks both kinds of
        // cancelling.
        dialog?.setCanceledOnTouchOutside(false)
        isCancelable = false

        linTxt.setOnClickListener(this::onLinkClick)
    }

    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
    }

    private fun onLinkClick(view: View) {
        dismissAllowingStateLoss()
        // The same linkUrl that made the row visible is opened, with an empty title.
        JumpRouter.openWebPage(context, "", tipData?.linkUrl)
    }


    companion object Factory {
        private const val KEY_CONTENT = "content"

        /**
         * Null is accepted and stored as is, leaving every text blank.
         */
        fun newInstance(content: TipMainResponseData?): TipsDialog {
            val arguments = Bundle()
            arguments.putSerializable(KEY_CONTENT, content)
            val fgm = TipsDialog()
            fgm.arguments = arguments
            return fgm
        }
    }
}
