/*
 * Dialog that shows HTML-formatted tip text for a Dynamic item at a list position. Its confirm
 * button posts the item's dynamic_id to /feed/dynamic/see. newInstance packs content, item and pos
 * into the arguments, and bindView restores dynamic and pos from them. A result of 1 posts an
 * EventDyamicBean with the item and position and closes the dialog. A result of -10008 opens login
 * and closes it. Any other result shows the server message and leaves it open. The separate close
 * button dismisses without sending a request.
 */
package com.qy.viso.find.view

import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.chat.JumpRouter
import com.chat.moko.R
import com.loopj.android.http.RequestParams
import com.qy.viso.base.dialog.BaseDialogFragment
import com.qy.viso.common.bean.dynamic.Dynamic
import com.qy.viso.common.constant.ApiDomains
import com.qy.viso.common.net.ApiClient
import com.qy.viso.common.net.BaseJsonHandler
import com.qy.viso.common.net.HttpBaseResponse
import com.qy.viso.main.bean.EventDyamicBean
import org.greenrobot.eventbus.EventBus
import app.util.AppUtils

class DynamicTipDialogFragment : BaseDialogFragment(-1, -2, Gravity.CENTER) {

    /**
     * Filled from the arguments in bindView, and read by the request handler to build the event.
     */
    private var dynamic: Dynamic? = null
    /**
     * Stays -1 until bindView copies the position from the arguments.
     */
    private var pos: Int = -1

    fun getDynamic(): Dynamic? {
        return dynamic
    }

    fun getPos(): Int {
        return pos
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.msDialogTheme)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tp_dialog
    }

    override fun bindView(view: View, savedInstanceState: Bundle?) {
        val tv = view.findViewById<TextView>(R.id.dialog_dismis)
        dynamic = arguments?.getSerializable("item") as Dynamic
        // The -1 fallback applies only when there are no arguments; a Bundle returns 0 for a
        // missing int key.
        pos = arguments?.getInt("pos") ?: -1
        val textView = view.findViewById<TextView>(R.id.text)
        // Html.fromHtml renders markup inside the content string, such as bold or colour tags.
        textView?.text = Html.fromHtml(arguments?.getString("content"))
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // The request goes out on each tap, and the dialog closes only when the server's result
        // leads there.
        tv?.setOnClickListener {
            markDynamicSeen()
        }

        view.findViewById<View>(R.id.dialog_close)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private fun markDynamicSeen() {
        val params = AppUtils.createParams<String?>()
        params!!["dynamic_id"] = dynamic?.dynamic_id
        ApiClient.postWithBuvid(
            ApiDomains.buildApiUrl( "/feed/dynamic/see"),
            RequestParams(params),
            object : BaseJsonHandler<HttpBaseResponse>(HttpBaseResponse::class.java) {

                // Network failure shows a toast and keeps the dialog open so the user can retry.
                override fun onFailure(throwable: Throwable) {
                    AppUtils.showToastRes(R.string.fail_to_net)
                }

                override fun onSuccess(data: HttpBaseResponse) {
                    if (data.getResult() == 1) {
                        // Carries the item and its position so EventBus subscribers can update
                        // that entry.
                        val event = EventDyamicBean()
                        event.item = getDynamic()
                        event.setPos(getPos())
                        EventBus.getDefault().post(event)
                        dismissAllowingStateLoss()
                    } else if (data.getResult() == -10008) {
                        JumpRouter.jumpToLogin()
                        dismissAllowingStateLoss()
                    } else {
                        AppUtils.showToast(data.getMsg())
                    }
                }

            })
    }

    companion object {
        fun newInstance(
            s: String,
            dynamic: Dynamic,
            pos: Int
        ): DynamicTipDialogFragment {
            val args = Bundle()
            args.putString("content", s)
            // Dynamic is stored as Serializable, so it comes back as a copy in bindView.
            args.putSerializable("item", dynamic)
            args.putInt("pos", pos)
            val fragment =
                DynamicTipDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
