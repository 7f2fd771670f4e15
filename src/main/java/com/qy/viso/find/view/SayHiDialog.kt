/*
 * Lets the user write a greeting for a target and hand it to a caller-supplied listener. Once the
 * views are bound, it fetches a greeting template and pre-fills the input with it. Send passes
 * targetId, the trimmed text and extraData to resultListener and closes; the other button opens
 * AddMassActivity and closes. targetId, extraData and resultListener are plain properties set by
 * the caller, not arguments, so a recreated fragment starts with their defaults.
 */
package com.qy.viso.find.view

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.util.AppUtils
import com.chat.moko.R
import com.loopj.android.http.RequestParams
import com.qy.viso.base.dialog.BaseDialogFragment
import com.qy.viso.common.bean.http.SayHiTmpBean
import com.qy.viso.common.constant.ApiDomains
import com.qy.viso.common.net.ApiClient
import com.qy.viso.common.net.BaseJsonHandler
import com.qy.viso.common.net.HttpBaseResponse
import com.qy.viso.settings.activity.AddMassActivity

class SayHiDialog: BaseDialogFragment(-1, -1, Gravity.CENTER) {
    var targetId = 0
    /**
     * Set in bindView and read by both the template callback and submitContent; outside code can
     * read it but not replace it.
     */
    var contentInput: EditText? = null
        private set
    var extraData: String = ""
    var resultListener: ChatInviteCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.msDialogTheme)
    }

    override fun onAfterBind(contentView: View, savedInstanceState: Bundle?) {
        super.onAfterBind(contentView, savedInstanceState)
        // This runs after bindView, so contentInput is already assigned when the template response
        // arrives.
        loadSayHiTmp()
    }

    /**
     * load sayHi template
     */
    private fun loadSayHiTmp() {
        val publicParams = AppUtils.getPublicParams()
        ApiClient.postWithBuvid(
            ApiDomains.buildApiUrl("/message/getSayHiTmp"),
            RequestParams(publicParams),
            object : BaseJsonHandler<SayHiTmpBean>(SayHiTmpBean::class.java) {
                override fun onFailure(throwable: Throwable) {
                    // On failure only a toast appears and the input keeps whatever it had.
                    AppUtils.showToast(R.string.fail_to_net)
                }

                override fun onSuccess(response: SayHiTmpBean) {
                        // A result other than 1 leaves the input untouched.
                        if (response.result == 1) {
                            // Posting to the view queues setText on the UI thread; if contentInput
                            // is null, nothing is posted.
                            contentInput?.post {
                            val responseData = response as SayHiTmpBean
                            contentInput?.setText(responseData.data)
                            }
                        }
                }
            }
        )
    }




    override fun getLayoutId(): Int {
        return R.layout.fragment_finder_flipped_dialog
    }

    override fun bindView(contentView: View, savedInstanceState: Bundle?) {
        contentInput = contentView.findViewById(R.id.ev_content)!!
        contentView.findViewById<Button>(R.id.dialog_negative_button)!!.setOnClickListener(this::openAddMass)
        contentView.findViewById<TextView>(R.id.send)!!.setOnClickListener(this::submitContent)

    }

    /**
     * open AddMassActivity
     */
    private fun openAddMass(v: View) {
        val intent = Intent(activity, AddMassActivity::class.java)
        startActivity(intent)
        dismissAllowingStateLoss()
    }

    private fun submitContent(v: View?) {
        val content = contentInput?.text.toString().trim()
        // Whitespace-only input trims to "" and returns here, leaving the dialog open.
        if(TextUtils.isEmpty(content)) {
            return
        }

        // Without a listener the text is dropped, but the dialog still closes.
        if(resultListener != null) {
            resultListener!!.onResult(targetId, contentInput?.text.toString().trim(), extraData)
        }
        dismissAllowingStateLoss()
    }

}
