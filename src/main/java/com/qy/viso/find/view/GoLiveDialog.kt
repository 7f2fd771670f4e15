/*
 * Shows a prompt whose text comes from the arguments set by newInstance. Tapping the action button
 * posts to the seal endpoint and, depending on the result code, opens the task schedule screen,
 * only shows the server message, or opens the live start screen and closes. Every way the dialog
 * closes runs onDismiss, which posts a money-remind request whose response is ignored.
 */
package com.qy.viso.find.view

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.util.AppUtils
import com.chat.moko.R
import com.loopj.android.http.RequestParams
import com.qy.viso.base.dialog.BaseDialogFragment
import com.qy.viso.common.constant.ApiDomains
import com.qy.viso.common.net.ApiClient
import com.qy.viso.common.net.BaseJsonHandler
import com.qy.viso.common.net.DataJsonHandler
import com.qy.viso.common.net.HttpBaseResponse
import com.qy.viso.live.activity.LiveStartActivity
import com.qy.viso.me.activity.TaskScheduleActivity
import io.agora.vlive.protocol.model.response.GetSealResponse

class GoLiveDialog: BaseDialogFragment(-1, -2, Gravity.CENTER) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.msDialogTheme)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_go_live_dialog
    }

    override fun bindView(contentView: View, savedInstanceState: Bundle?) {
        val contentText = contentView.findViewById<TextView>(R.id.tv_money)!!
        // If the arguments or the key are missing, the text is null and the view shows nothing.
        contentText.text = arguments?.getString(KEY_CONTENT)

        contentView.findViewById<TextView>(R.id.dialog_signin_reword_btn)!!.setOnClickListener(this::onGoLiveClick)
        contentView.findViewById<View>(R.id.go_live_close)!!.setOnClickListener(this::onCloseClick)


    }


    /**
     * The dialog stays open while the request runs and closes only when the response succeeds with
     * result 1.
     */
    private fun onGoLiveClick(view: View) {
        requestSeal()

    }
    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
    }

    private fun requestSeal() {
        val publicParams = AppUtils.getPublicParams()
        // The body holds only the common public parameters, and the response is parsed into
        // GetSealResponse.
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/party/get_seal_v2"), RequestParams(publicParams), object : DataJsonHandler<GetSealResponse>(GetSealResponse::class.java) {
            override fun onFailure(t: Throwable) {
            }

            override fun onSuccess(response: GetSealResponse) {
                // The response can arrive after the fragment is detached; past this point context
                // would be null and startActivity would throw.
                if (!isAdded) return
                // Result -2 shows the message and opens the task schedule screen but leaves the
                // dialog open; any other code except 1 (for example 0) only shows the message; 1
                // starts the live screen.
                if(response.result == -2) {
                    AppUtils.showToast( response.msg)
                    val intent = Intent(context, TaskScheduleActivity::class.java)
                    startActivity(intent)
                } else if (response.result != 1) {
                    AppUtils.showToast(response.msg)
                } else {
                    // The extras use literal string keys, so the receiving activity must read
                    // exactly these names.
                    val intent = Intent(context, LiveStartActivity::class.java)
                    intent.putExtra("live-tab", 1)
                    intent.putExtra("is-room-owner", true)
                    intent.putExtra("create-room", true)
                    startActivity(intent)
                    dismissAllowingStateLoss()
                }
            }
        })
    }

    /**
     * This runs for every close, including the close button and the dismiss after a successful
     * start, so each closing sends exactly one remind request.
     */
    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)
        sendMoneyRemind()
    }

    /**
     * Public, so a caller can send the remind without closing; nothing waits for the result.
     */
    fun sendMoneyRemind() {
        val publicParams = AppUtils.getPublicParams()
        ApiClient.postWithBuvid(
            ApiDomains.buildApiUrl("/dialog/moneyRemind"),
            RequestParams(publicParams), MoneyRemindCallback(HttpBaseResponse::class.java)
        )
    }

    /**
     * Both handlers are empty, so the remind response and any network error are discarded.
     */
    private class MoneyRemindCallback(clazz: Class<HttpBaseResponse>) : BaseJsonHandler<HttpBaseResponse>(clazz) {
        override fun onSuccess(response: HttpBaseResponse) {
        }

        override fun onFailure(throwable: Throwable) {
        }

    }



    companion object Factory {
        private const val KEY_CONTENT = "content"
        /**
         * The content is stored in the arguments so bindView can read it again after the fragment
         * is recreated.
         */
        fun newInstance(content : String): GoLiveDialog {
            val arguments = Bundle()
            arguments.putString(KEY_CONTENT, content)
            val fgm = GoLiveDialog()
            fgm.arguments = arguments
            return fgm
        }
    }

}
