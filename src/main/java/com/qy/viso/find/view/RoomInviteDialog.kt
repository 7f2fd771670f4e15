/*
 * Shows a room invitation: avatar, nickname and a content line, all read from the arguments that
 * newInstance stores. The join button opens LiveRoomActivity as a non-owner for the stored room id
 * and then dismisses; the bottom layout only dismisses. Back-key and outside-touch cancelling are
 * turned off, so those two taps are the only ways to close it. Each close then posts a
 * money-remind request whose result is ignored.
 */
package com.qy.viso.find.view

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.chat.moko.R
import com.loopj.android.http.RequestParams
import com.qy.viso.base.dialog.BaseDialogFragment
import com.qy.viso.common.constant.ApiDomains
import com.qy.viso.common.net.ApiClient
import com.qy.viso.common.net.BaseJsonHandler
import com.qy.viso.common.net.HttpBaseResponse
import com.qy.viso.live.activity.LiveRoomActivity
import core.AppContext
import android.content.DialogInterface

class RoomInviteDialog: BaseDialogFragment(-1, -2, Gravity.CENTER) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.msDialogTheme)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_go_live_dialog2
    }

    override fun bindView(contentView: View, savedInstanceState: Bundle?) {
        val textView = contentView.findViewById<TextView>(R.id.tv_name)!!
        val imageView = contentView.findViewById<ImageView>(R.id.photo)!!
        // The image loads with the application context rather than the fragment, so Glide does not
        // tie the load to the dialog's lifecycle.
        Glide.with(AppContext.getContext())
            .load(arguments?.getString(KEY_APFACE))
            .into(imageView)
        textView.text = arguments?.getString(KEY_NICKNAME)
        val contentText = contentView.findViewById<TextView>(R.id.tv_minute)!!
        contentText.text = arguments?.getString(KEY_CONTENT)
        contentView.findViewById<TextView>(R.id.dialog_signin_reword_btn)!!.setOnClickListener(this::joinRoom)
        contentView.findViewById<RelativeLayout>(R.id.rl_main_bottom_match_button)!!.setOnClickListener(this::dismissDialog)
        // This and isCancelable = false together leave only the two buttons able to close the
        // dialog.
        setCanceledOnTouchOutside(false)
        isCancelable = false

    }

    private fun joinRoom(view: View) {
        //open LiveRoomActivity
        val intent = Intent(activity, LiveRoomActivity::class.java)
        intent.putExtra("is-room-owner", false)
        intent.putExtra("room-name", "Live")
        // If the arguments are missing, a null room id is passed on as is.
        intent.putExtra("room-id", arguments?.getString(KEY_ROOMID))
        // When the fragment is detached, activity is null and no screen opens, but the dialog
        // still dismisses.
        activity?.startActivity(intent)
        dismissAllowingStateLoss()
    }

    private fun dismissDialog(v: View) {
        dismissAllowingStateLoss()
    }

    /**
     * This runs after both joining and closing, so the remind request is sent whichever button was
     * used.
     */
    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)
        sendMoneyRemind()
    }

    fun sendMoneyRemind() {
        val publicParams = AppUtils.getPublicParams()
        ApiClient.postWithBuvid(
            ApiDomains.buildApiUrl("/dialog/moneyRemind"),
            RequestParams(publicParams), MoneyRemindCallback(HttpBaseResponse::class.java)
        )
    }

    private class MoneyRemindCallback(clazz: Class<HttpBaseResponse>) : BaseJsonHandler<HttpBaseResponse>(clazz) {
        override fun onSuccess(response: HttpBaseResponse) {
        }

        override fun onFailure(throwable: Throwable) {
        }

    }

    companion object Factory {
        private const val KEY_CONTENT = "content"
        private const val KEY_NICKNAME = "nickName"
        private const val KEY_ROOMID = "roomid"
        private const val KEY_APFACE = "apface"

        /**
         * All four values go into the arguments bundle so they survive recreation; the image
         * argument is used as the image load source.
         */
        fun newInstance(content: String, nickName: String, roomid:String, apface:String): RoomInviteDialog {
            val arguments = Bundle()
            arguments.putString(KEY_CONTENT, content)
            arguments.putString(KEY_NICKNAME, nickName)
            arguments.putString(KEY_ROOMID, roomid)
            arguments.putString(KEY_APFACE, apface)
            val fgm = RoomInviteDialog()
            fgm.arguments = arguments
            return fgm
        }
    }

}
