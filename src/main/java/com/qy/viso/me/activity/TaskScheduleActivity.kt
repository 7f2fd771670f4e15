/*
 * Shows the user's profile-completion task list with a progress bar, opens the screen that
 * completes each task, and lets the user claim a reward once every task is done. onCreate fetches
 * user info and builds the views, then onResume reloads the task list from /dialog/checkInfoV2;
 * loadTaskSchedule counts finished items and hands off to bindTaskData, which sets the message,
 * progress text and bar, and shows the claim button. Claiming posts to
 * /task/receiveFinishInfoAware and plays an SVGA gift animation; requestMoneyRemind runs after
 * playback, or directly when there is no URL or the file fails to parse. Network callbacks write
 * the fields finishedCount, finishMessage, giftUrl and marriageValue, and later steps read them.
 */
package com.qy.viso.me.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.AppContext
import optionpicker.EmotionPicker
import app.home.data.HomeDataHolder
import app.util.AppUtils
import com.chat.moko.R
import com.loopj.android.http.RequestParams
import com.luck.picture.lib.tools.DoubleUtils
import com.netease.nim.uikit.common.util.sys.ScreenUtil
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.qy.viso.auth.PersonAuthResultActivity
import com.qy.viso.auth.RePersonAuthActivity
import com.qy.viso.base.activity.BaseActivity
import com.qy.viso.base.view.dialog.DefaultDialog
import com.qy.viso.common.bean.http.HomePageVideoResponse
import com.qy.viso.common.bean.http.TaskScheduleDataBean
import com.qy.viso.common.bean.http.TaskScheduleListBean
import com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse
import com.qy.viso.common.bean.http.my.UpdateNameResponse
import com.qy.viso.common.constant.ApiDomains
import com.qy.viso.common.net.ApiClient
import com.qy.viso.common.net.BaseJsonHandler
import com.qy.viso.common.net.HttpBaseResponse
import com.qy.viso.me.adapter.TaskScheduleAdapter
import com.qy.viso.me.view.MyProgressBar
import java.net.URL

class TaskScheduleActivity : BaseActivity() {
    // 任务列表适配器。
    var adapter: TaskScheduleAdapter? = null

    // 当前已完成任务数量，和总任务数一起用于进度条与领取按钮显示。
    var finishedCount = 0

    // 任务完成后显示的领取入口，只有全部完成且未领取时设为 VISIBLE。
    var claimButton: TextView? = null

    // 当前任务提示文案，未全部完成时显示接口 message，完成后切换为接口 finishMsg。
    var messageView: TextView? = null

    // 婚姻状态选择器，补齐婚姻信息任务时从这里打开，选择结果会提交到 /account/update_marriage。
    private var marriagePicker: EmotionPicker? = null

    // 当前婚姻状态值，与接口 marriage 字段保持一致，选择器回显也从这里开始。
    var marriageValue = 0

    // 点击领取后播放的礼物动画容器。
    var giftAnimationView: SVGAImageView? = null

    // 日志标签。
    val logTag = "TaskScheduleActivity"

    // 全部任务完成后的提示文案来自任务面板接口，领取成功后复用于提示区域展示。
    var finishMessage = ""

    // 礼物动画地址来自任务面板接口，领取成功后播放。
    var giftUrl = ""

    // 首页视频的路由
    private fun requestHomePageVideo() {
        // 快速双击防抖
        if (DoubleUtils.isFastDoubleClick()) return

        // 请求读取首页视频信息
        val params = AppUtils.commonParams()
        // Handles the reply in three ways: result 1 with data opens HomePageVideoActivity with the
        // data as the "data" extra, result 400041 opens a verification dialog, and any other
        // result shows the server message as a toast.
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/account/homePageVideo"), RequestParams(params),
            object : BaseJsonHandler<HomePageVideoResponse>(HomePageVideoResponse::class.java) {

                override fun onSuccess(response: HomePageVideoResponse) {
                    val json = response as HomePageVideoResponse
                    if (response.result == 1 && json.data != null) {
                        // 视频信息正常 打开首页视频页面
                        val intent = Intent(this@TaskScheduleActivity, HomePageVideoActivity::class.java)
                        intent.putExtra("data", json.data)
                        startActivity(intent)
                        return
                    }
                    if (json.result == 400041) {
                        // 返回 400041 时弹窗提示去真人认证
                        val dialog = DefaultDialog(this@TaskScheduleActivity)
                        // Back and outside taps can't close this dialog, so the user must press a
                        // button; each button closes it with dismiss().
                        dialog.setCancelable(false)
                        dialog.setCanceledOnTouchOutside(false)

                        dialog.setMessage(json.msg)
                        dialog.setPositiveButton(AppUtils.getString(R.string.to_verify)) {
                            if (json.data.realpersonverify == 2) {
                                // 认证状态为 2 时查看认证结果
                                startActivity(Intent(this@TaskScheduleActivity, PersonAuthResultActivity::class.java))
                            } else {
                                // 进入真人认证界面
                                val intent = Intent(this@TaskScheduleActivity, RePersonAuthActivity::class.java)
                                intent.putExtra("realpersoncomplete", json.data.realpersoncomplete)
                                intent.putExtra("realpersonverify", json.data.realpersonverify)
                                startActivity(intent)
                            }
                            dialog.dismiss()
                        }
                        dialog.setNegativeButton(AppUtils.getString(R.string.cancel)) {
                            dialog.dismiss()
                        }
                        dialog.show()

                    } else {
                        // 提示接口返回的信息
                        AppUtils.showToast(response.msg)
                    }
                }

                override fun onFailure(error: Throwable) {
                    // 提示网络信息
                    AppUtils.showToastRes(R.string.fail_to_net)
                }

            })
    }

    /**
     * Every path ends in requestMoneyRemind: at once when the URL is empty, from onError when
     * parsing fails, or from the onFinished callback set in initViews after playback.
     */
    private fun playGift(url: String) {
        Log.d(logTag, "show gift $url")
        if (TextUtils.isEmpty(url)) {
            // 没有动画地址时直接请求提醒接口。
            requestMoneyRemind()
            return
        }
        giftAnimationView?.visibility = View.VISIBLE
        // Parsing is asynchronous. Only onComplete sets the drawable and starts the animation, and
        // that drawable is built from the parsed entity.
        SVGAParser(AppContext.getContext()).parse(URL(url), object : SVGAParser.ParseCompletion {

            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                giftAnimationView?.setImageDrawable(drawable)
                giftAnimationView?.startAnimation()
            }

            override fun onError() {
                Log.e(logTag, "animation error")
                // 动画解析失败时同样请求提醒接口。
                requestMoneyRemind()
            }
        })
    }

    private fun requestMoneyRemind() {
        val params = AppUtils.commonParams()
        // Sends only the common params. The reply goes to MoneyRemindHandler, typed as
        // HttpBaseResponse.
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/dialog/moneyRemindNow"), RequestParams(params), MoneyRemindHandler(HttpBaseResponse::class.java))
    }

    /**
     * The picker index is zero-based and the server value is one-based. On success the new value
     * is kept and the task list is reloaded, so the marriage item shows its new status. The
     * progress dialog is dismissed on both success and failure.
     */
    private fun updateMarriage(index: Int, item: String) {
        loading()
        val params = AppUtils.commonParams()!!
        // For example, picker index 2 is sent as "3".
        params.put("marriage", "${index + 1}")
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/account/update_marriage"), RequestParams(params),
            object : BaseJsonHandler<UpdateNameResponse>(UpdateNameResponse::class.java) {
                override fun onSuccess(response: UpdateNameResponse) {
                    dismissProgressDialog()
                    if (response.result == 1) {
                        marriageValue = index + 1
                        // 保持任务列表展示是最新值
                        loadTaskSchedule()
                        return
                    }
                    AppUtils.showToast(response.msg)
                }

                override fun onFailure(error: Throwable) {
                    dismissProgressDialog()
                    AppUtils.showToast(getString(R.string.fail_to_net))
                }
            })
    }

    fun loadTaskSchedule() {
        val params = AppUtils.commonParams()
        // Called from onResume and after a marriage update. Only result 1 changes the list and
        // counters; any other result shows the server message.
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/dialog/checkInfoV2"), RequestParams(params), object : BaseJsonHandler<TaskScheduleDataBean>(TaskScheduleDataBean::class.java) {
            override fun onSuccess(response: TaskScheduleDataBean?) {
                val result = response as TaskScheduleDataBean
                if (result.result == 1) {
                    giftUrl = result.data?.giftUrl.orEmpty()
                    // 任务列表绑定到适配器。
                    adapter?.setNewData(result.data?.list)
                    // finishedCount is a field that survives between loads. Without this reset,
                    // each reload would add to the previous count and the progress would go past
                    // the total.
                    finishedCount = 0
                    result.data?.list?.forEach { item ->
                        // 接口 isOk=1 表示该任务已完成，完成数直接用于进度和领取状态判断。
                        if (TextUtils.equals(item.isOk(), "1")) {
                            finishedCount++
                        }
                    }
                    // 任务总数取列表长度。
                    bindTaskData(result.data?.list?.size ?: 0, result)
                    return
                }
                AppUtils.showToast(result.msg)
            }

            override fun onFailure(error: Throwable) {
                AppUtils.showToast(getString(R.string.fail_to_net))
            }
        })
    }

    /**
     * The claim button is shown only when the finished count equals the total and isReceive is
     * "0". Otherwise the server's in-progress message is shown.
     */
    fun bindTaskData(totalCount: Int, result: TaskScheduleDataBean) {
        // 保存完成文案，领取成功后展示。
        finishMessage = result.data?.finishMsg.toString()
        messageView = findViewById(R.id.tv_msg)
        if (totalCount == finishedCount && TextUtils.equals(result.data?.isReceive(), "0")) {
            messageView?.text = result.data?.finishMsg
            // 全部任务完成且未领取时显示领取按钮，并把提示文案切换为接口完成文案。
            claimButton?.visibility = View.VISIBLE
        } else {
            messageView?.text = result.data?.message
        }

        val currentProgress = resources.getString(R.string.current_progress)
        val tvProgress = findViewById<TextView>(R.id.tv_progress)!!
        // The current_progress string is followed by finished/total, for example "3/5".
        tvProgress.text = currentProgress + finishedCount + "/" + totalCount

        val progressBar = findViewById<MyProgressBar>(R.id.pro_lv)!!
        // The percentage is cut to an integer: 2 of 3 gives 66.66, which becomes 66. With a total
        // of 0 the float division gives NaN, and toInt turns that into 0.
        progressBar.setProgress((finishedCount.toFloat() / totalCount * 100).toInt())
    }

    /**
     * Sends the device brand with the common params. Only a result of 1 with non-null data changes
     * anything; other results are ignored and network failures show a toast.
     */
    fun getUserInfo() {
        // 读取用户信息
        var params = AppUtils.commonParams()!!
        params.put("buildBrand", Build.BRAND)
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/account/userinfo"), RequestParams(params),
            object : BaseJsonHandler<ToUserRoomInfoResponse>(ToUserRoomInfoResponse::class.java) {

                override fun onSuccess(response: ToUserRoomInfoResponse) {
                    if (response.result == 1) {
                        val json: ToUserRoomInfoResponse = response as ToUserRoomInfoResponse
                        if (json.data != null) {
                            // 用户信息读取成功
                            val data = json.data
                            // marriage.key is parsed as an integer and becomes the picker's
                            // starting point. A missing marriage object leaves the value at 0.
                            marriageValue = if (data.marriage == null) 0 else data.marriage.key.toInt()
                            // 更新用户数据
                            HomeDataHolder.getInstance().setTopicList(AppUtils.buildTopicList(data))
                            HomeDataHolder.getInstance().setBannerList(AppUtils.buildBannerList(data))
                            AppUtils.saveUserInfo(data)
                            HomeDataHolder.getInstance().setRoomList(AppUtils.buildRoomList(data))
                            HomeDataHolder.getInstance().setGiftList(AppUtils.buildGiftList(data))
                        }
                    }
                }

                override fun onFailure(error: Throwable) {
                    AppUtils.showToastRes(R.string.fail_to_net)
                }

            })
    }

    /**
     * On result 1 the button is hidden, the stored finish message is shown and the gift from the
     * last task load plays. The server message appears as a toast whenever it is non-empty, on
     * success and on failure.
     */
    fun claimReward() {
        val params = AppUtils.commonParams()
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/task/receiveFinishInfoAware"), RequestParams(params),
            object : BaseJsonHandler<HttpBaseResponse>(HttpBaseResponse::class.java) {
                override fun onSuccess(model: HttpBaseResponse?) {
                    if (model?.result == 1) {
                        // 领取成功后隐藏领取按钮，避免重复领取。
                        claimButton?.visibility = View.GONE
                        // 领取成功后展示完成文案。
                        messageView?.text = finishMessage
                        playGift(giftUrl)
                    }
                    if (!TextUtils.isEmpty(model?.msg)) {
                        // 显示接口返回的提示。
                        AppUtils.showToast(model?.msg)
                    }
                }

                override fun onFailure(error: Throwable) {
                    AppUtils.showToast(getString(R.string.fail_to_net))
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_schedule)
        // getUserInfo starts before the views exist, but its callback only writes fields and
        // HomeDataHolder, so this order works.
        getUserInfo()
        initViews()
    }

    /**
     * Runs after onCreate, so the adapter, message view and claim button already exist when the
     * response is bound.
     */
    override fun onResume() {
        super.onResume()
        // 每次回到页面都重新拉取任务状态。
        loadTaskSchedule()
    }

    fun initViews() {
        // 礼物动画播放容器。
        giftAnimationView = findViewById(R.id.gift_animation)
        // Frames are cleared when the animation stops, so the last frame does not stay on screen.
        giftAnimationView?.setClearsAfterStop(true)
        giftAnimationView?.setCallback(object : SVGACallback {
            override fun onPause() {
            }

            // The end of playback is what triggers the remind request after a successful claim.
            override fun onFinished() {
                // 动画播放完成后请求提醒接口。
                requestMoneyRemind()
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }
        })
        // 状态栏占位高度
        val viewBar = findViewById<View>(R.id.view_bar)!!
        val params = viewBar.layoutParams
        // The spacer takes the status bar's height, so the content starts below it.
        params.height = ScreenUtil.getStatusBarHeight(this)
        viewBar.layoutParams = params

        findViewById<ImageView>(R.id.top_back_img)!!.setOnClickListener {
            finish()
        }

        val recy = findViewById<RecyclerView>(R.id.recy)!!
        recy.layoutManager = LinearLayoutManager(this)
        adapter = TaskScheduleAdapter(R.layout.activity_task_schedule_item)
        recy.adapter = adapter
        // 任务入口点击按 name 分发。
        adapter?.setOnItemClickListener { quickAdapter, view, position ->
            val item = quickAdapter.getItem(position) as TaskScheduleListBean
            if (item.name == "realpersonStatus") {
                // 进入真人认证界面
                startActivity(Intent(this, RePersonAuthActivity::class.java))
            } else if (item.name == "photo") {
                // 进入编辑资料界面
                startActivity(Intent(this, EditUserActivity::class.java))
            } else if (item.name == "vshow") {
                // 请求首页视频
                requestHomePageVideo()
            } else if (item.name == "marriage") {
                // 婚姻状态选择器，选择结果提交到 marriage 字段。
                if (marriagePicker == null) {
                    // The picker is created once and reused on later clicks. Its selection goes
                    // straight to updateMarriage.
                    marriagePicker = EmotionPicker(this) { index, item ->
                        updateMarriage(index, item!!)
                    }
                }
                // Turns the one-based stored value back into a picker index. When no marriage
                // value is set, 0 becomes -1.
                marriagePicker?.show(marriageValue - 1)
            } else if (item.name == "live_location") {
                //进入位置界面
                startActivity(Intent(this, UserInfoChoiceAreaActivity::class.java))
            } else if (item.name == "speak_lang") {
                //开始界面选择语种，最多选择2种
                var intent = Intent(this, UserInfoChoiceActivity::class.java)
                // choiceType, maxChoice and class_id are passed to UserInfoChoiceActivity exactly
                // as they are.
                intent.putExtra("choiceType", 10011)
                intent.putExtra("maxChoice", 2)
                intent.putExtra("class_id", "0")
                startActivity(intent)
            }
        }

        claimButton = findViewById(R.id.claim_btn)
        // Claiming is started only by this click, and the button is made visible by bindTaskData.
        claimButton?.setOnClickListener { claimReward() }
    }
}
