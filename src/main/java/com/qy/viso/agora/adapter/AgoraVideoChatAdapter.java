/*
 * Binds chat messages shown during a video call to rows, coloring nickname and text white for the
 * user's own messages and pink for the peer's. A peer message whose subtype is video_im_update
 * shows an animated image instead of text. While translation is on, each peer message that is not
 * video_im_update sends a request to the translation endpoint every time its row is bound, and a
 * usable reply is shown in the row and stored in the message's local extension.
 */
package com.qy.viso.agora.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.TranslateResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.msg.constant.ClubMsgSubTypeEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppUtils;

public class AgoraVideoChatAdapter extends BaseQuickAdapter<IMMessage, BaseViewHolder> {

    /**
     * Read on every bind, so a change only shows on rows bound afterwards.
     */
    private boolean enableTranslation = true;

    @Override
    protected void convert(BaseViewHolder holder, IMMessage item) {
        TextView nickNameTv = holder.getView(R.id.msg_nickname);
        TextView msgContentTv = holder.getView(R.id.msg_content);
        TextView msgTranslatedContentTv = holder.getView(R.id.msg_translated_content);
        ImageView borderImageView = holder.getView(R.id.voice_player);
        boolean isIswitch = (item.getSubtype() == ClubMsgSubTypeEnum.video_im_update.getValue());
        boolean isSelf = isSelfMessage(item);
        // Only the peer branch colors the translated text; own messages hide that view further
        // down.
        if (isSelf) {
            nickNameTv.setTextColor(mContext.getResources().getColor(R.color.white));
            msgContentTv.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            nickNameTv.setTextColor(mContext.getResources().getColor(R.color.color_pink));
            msgContentTv.setTextColor(mContext.getResources().getColor(R.color.color_pink));
            msgTranslatedContentTv.setTextColor(mContext.getResources().getColor(R.color.color_pink));
        }
        nickNameTv.setText(item.getFromNick() + ":");
        msgContentTv.setText(item.getContent());
        // Text shows for ordinary messages and for any own message; the animation only for a
        // peer's video_im_update message.
        if (!isIswitch || isSelf) {
            msgContentTv.setVisibility(View.VISIBLE);
            borderImageView.setVisibility(View.GONE);
        } else {
            msgContentTv.setVisibility(View.GONE);
            borderImageView.setVisibility(View.VISIBLE);
            // 获取 AnimationDrawable 动画元素
            AnimationDrawable voiceAnimation = (AnimationDrawable) borderImageView.getDrawable();
            if (voiceAnimation != null) {
                voiceAnimation.start(); // 启动动画
            }
        }
        // Tagging the view with the message lets the async reply check that a recycled row still
        // shows the same message before writing to it.
        msgTranslatedContentTv.setTag(item);
        if (enableTranslation && !isSelf && !isIswitch) {
            // "..." stays as the placeholder until a usable reply arrives, and stays on failure.
            msgTranslatedContentTv.setText("...");
            msgTranslatedContentTv.setVisibility(View.VISIBLE);
            Map map = AppUtils.createParams();
            map.put("input", item.getContent());
            // target_uid is the logged-in user's uid, turned into a string.
            map.put("target_uid", UserLoginInfo.getInstance().getUid() + "");
            ApiClient.request(ApiDomains.buildApiUrl("/v1-1/im/msg_trans"), new RequestParams(map), new BaseJsonHandler(TranslateResponse.class) {
                @Override
                public void onFailure(Throwable error) {
                }

                @Override
                public void onSuccess(HttpBaseResponse result) {
                    TranslateResponse response = (TranslateResponse) result;
                    // Only result 1 with a non-null output is used; any other reply leaves the
                    // placeholder.
                    if (response.getResult() == 1 && response.getData() != null && response.getData().getOutput() != null) {
                        Map<String, Object> extension = item.getLocalExtension();
                        if (extension == null) extension = new HashMap<>();
                        String output = response.getData().getOutput();
                        // Identity comparison: if the row now shows another message the text is
                        // not touched, yet the output is still saved to this message below.
                        if (msgTranslatedContentTv.getTag() == item) {
                            msgTranslatedContentTv.setText(output);
                        }
                        extension.put("output", output);
                        extension.put("transType", "transType");
                        item.setLocalExtension(extension);
                    }
                }
            });
        } else {
            msgTranslatedContentTv.setVisibility(View.GONE);
        }
    }

    /**
     * Rows are inflated from item_agora_video_chat_layout.
     */
    public AgoraVideoChatAdapter(int layoutResId, List<IMMessage> data) {
        super(R.layout.item_agora_video_chat_layout, data);
    }


    private boolean isSelfMessage(IMMessage message){
        // The uid is turned into a string by concatenation and compared with the sender account,
        // so uid 42 matches account "42".
        return ("" + UserLoginInfo.getInstance().getUid()).equals(message.getFromAccount());
    }

    public boolean getEnableTranslation(){
        return enableTranslation;
    }
    public void setEnableTranslation(boolean enableTranslation){
        this.enableTranslation = enableTranslation;
    }
}
