/*
 * Builds the lottery from the bean placed in its arguments by newInstance: the wheel gets the
 * prize list and the winners list gets the records. A tap on the go button posts the draw with the
 * bean's msgType. A good reply is matched by prize id against that same argument list, the wheel
 * spins to the match, and the toast and new winners wait until it stops. The wheel field links the
 * button to the spin state, so taps during a spin are dropped.
 */
package com.qy.viso.live.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.chat.moko.R
import com.loopj.android.http.RequestParams
import com.qy.viso.base.dialog.BaseDialogFragment
import com.qy.viso.common.constant.ApiDomains
import com.qy.viso.common.net.ApiClient
import com.qy.viso.common.net.BaseJsonHandler
import com.qy.viso.find.adapter.RotaryRankingDialogAdapter
import com.qy.viso.live.bean.LiveWheellotteryDataBean
import com.qy.viso.live.view.LotteryWheelView

/**
 * The daily lottery wheel that WheelLotteryLoader opens once the prize icons are loaded: the
 * prizes on a wheel, a button that draws today's prize (/social/DailyLottery/draw) and spins the
 * wheel onto it, and the latest winners.
 */
class WheelLotteryDialog : BaseDialogFragment(-1, -2, Gravity.CENTER) {
    /**
     * Set in bindView. draw reads it both to refuse taps while spinning and to start the spin.
     */
    private var wheel: LotteryWheelView? = null
    /**
     * Created with the fragment, so both bindView and the draw reply can fill the same adapter.
     */
    private val recordAdapter = RotaryRankingDialogAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.msDialogTheme)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_wheel_lottery
    }

    override fun bindView(view: View, savedInstanceState: Bundle?) {
        // Null when the dialog was not made through newInstance. The wheel and the list then stay
        // empty, and the draw sends an empty msgType.
        val bean = arguments?.getSerializable(KEY_DATA) as LiveWheellotteryDataBean?
        wheel = view.findViewById(R.id.wheel_lottery_wheel)
        wheel?.setPrizes(bean?.data?.prizeList)
        val records = view.findViewById<RecyclerView>(R.id.wheel_lottery_records)!!
        records.layoutManager = LinearLayoutManager(context)
        records.adapter = recordAdapter
        recordAdapter.setNewData(bean?.data?.recordList)
        view.findViewById<TextView>(R.id.wheel_lottery_go)!!.setOnClickListener { draw(bean?.msgType) }
        view.findViewById<View>(R.id.wheel_lottery_close)!!.setOnClickListener { dismissAllowingStateLoss() }
        // Only the close button ends the dialog, so a spin is never cut short by a stray touch.
        setCanceledOnTouchOutside(false)
        isCancelable = false
    }

    private fun draw(msgType: String?) {
        // A tap during a spin is ignored, so one draw cannot start a second animation over the
        // running one.
        if (wheel?.isSpinning == true) {
            return
        }
        val params = AppUtils.getPublicParams()
        params["msgType"] = msgType ?: ""
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/DailyLottery/draw"), RequestParams(params),
            object : BaseJsonHandler<LiveWheellotteryDataBean>(LiveWheellotteryDataBean::class.java) {
                override fun onFailure(throwable: Throwable) {
                    AppUtils.showToast(R.string.fail_to_net)
                }

                override fun onSuccess(response: LiveWheellotteryDataBean) {
                    // The reply holds the prize won as the only prize and the winners after it.
                    val won = response.data?.prizeList?.firstOrNull()
                    // Any result other than 1, or a reply with no prize, shows the server message
                    // and leaves the wheel still.
                    if (response.result != 1 || won == null) {
                        AppUtils.showToast(response.msg)
                        return
                    }
                    val bean = arguments?.getSerializable(KEY_DATA) as LiveWheellotteryDataBean?
                    val index = bean?.data?.prizeList?.indexOfFirst { it.id == won.id } ?: -1
                    val finish = Runnable {
                        // This runs when the spin ends, about four seconds later, when the dialog
                        // may already be gone and getString would fail.
                        if (!isAdded) return@Runnable
                        AppUtils.showToast(getString(R.string.wheel_lottery_won, won.name))
                        recordAdapter.setNewData(response.data?.recordList)
                    }
                    // A prize that is not on the wheel is still announced, only without the spin.
                    if (index < 0) finish.run() else wheel?.spinTo(index, finish)
                }
            })
    }

    companion object {
        private const val KEY_DATA = "data"

        /**
         * The only path that sets KEY_DATA, which both bindView and the draw reply read back.
         */
        fun newInstance(bean: LiveWheellotteryDataBean): WheelLotteryDialog {
            val args = Bundle()
            args.putSerializable(KEY_DATA, bean)
            val dialog = WheelLotteryDialog()
            dialog.arguments = args
            return dialog
        }
    }
}
