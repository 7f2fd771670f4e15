/*
 * Shows a comment on a moment: the comment text goes in a text bubble, with a card above it
 * previewing the moment. bindContentView copies the attachment's sticker/emoji text into the
 * message content before the inherited text binding runs. It then sizes the layout and fills the
 * card with the moment's cover image, text and a tip line. Tapping the card opens the moment's
 * detail page. layoutDirection aligns both the outer layout and the bubble to the start or end
 * edge by direction.
 */
package com.qy.viso.msg.session.viewholder;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.viso.common.bean.dynamic.Dynamic;
import com.qy.viso.common.bean.dynamic.DynamicImg;
import com.qy.viso.msg.session.extension.DynamicCommentAttachment;

import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.SentinelValues;

import app.chat.JumpRouter;

/**
 * 动态评论
 */
public class MsgViewHolderDynamicComment extends MsgViewHolderText {

    private LinearLayout parentLayout;
    private TextView mTipsView;
    private View mTopView;
    private ImageView mTopImg;
    private TextView mTopContentView;
    private ImageView mTopPlayView;


    @Override
    protected void bindContentView() {
        DynamicCommentAttachment attachment = (DynamicCommentAttachment) message.getAttachment();
        // With no attachment or no content, nothing is bound, including the inherited text
        // binding.
        if(attachment != null && attachment.getBQMMContent() != null){
            // Overwrites the message content so the inherited binding works with the attachment's
            // text.
            message.setContent(attachment.getBQMMContent().getContent());
            super.bindContentView();

            Resources resources = context.getResources();
            // Subtracts twice the sum of the avatar size and 12dp from SentinelValues.unsetD. For
            // example, a 120px avatar plus 36px removes 312px.
            final int width = (int) (SentinelValues.unsetD - (resources.getDimension(R.dimen.avatar_size_in_session) + ScreenUtil.dip2px(12)) * 2);
            parentLayout.getLayoutParams().width = width;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTopView.getLayoutParams();
            // The card is narrower than the outer layout by one horizontal bubble margin on each
            // side.
            params.width = (int) (width - resources.getDimension(R.dimen.bubble_head_margin_horizontal) * 2);

            if(attachment.getDynamic() != null){
                final Dynamic dynamic = attachment.getDynamic();
                mTopView.setVisibility(View.VISIBLE);

                String postUrl = null;
                // A "pic" moment with at least one image uses the first image and hides the play
                // icon. Otherwise the video poster is used, with the play icon shown.
                if(dynamic.getType().equals("pic") && dynamic.getImgs() !=null && dynamic.getImgs().size() > 0){
                    mTopPlayView.setVisibility(View.GONE);
                    postUrl = dynamic.getImgs().get(0).getUrl();

                }else if(dynamic.getVideo()!=null){
                    mTopPlayView.setVisibility(View.VISIBLE);
                    postUrl = dynamic.getVideo().getPost();
                }
                // When neither branch matched, postUrl is still null here, and the play icon keeps
                // whatever visibility it had.
                ImageLoader.loadDefaultImage(mTopImg, postUrl);
                mTopContentView.setText(dynamic.getContent());
                mTopView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpRouter.openDynamicDetailForResult(0, dynamic,0);
                    }
                });
                // Reuses the holder's long-click listener, so long-pressing the card acts like
                // long-pressing the message.
                mTopView.setOnLongClickListener(longClickListener);

                // The liked tip appears only on received messages whose moment is flagged as
                // liked; every other case gets the comment tip.
                if(isReceivedMessage() && dynamic.isIszan()){
                    mTipsView.setText(AppUtils.getString(R.string.liked_your_moment));
                }else{
                    mTipsView.setText(AppUtils.getString(R.string.dynamic_comment_tips1));
                }

            }else{
                mTopView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_dynamic_comment;
    }

    @Override
    protected void inflateContentView() {
        parentLayout = (LinearLayout) view.findViewById(R.id.message_item_dynamic_parent);
        mTopPlayView = (ImageView) view.findViewById(R.id.message_item_dynamic_gift_top_play_img);
        mTopView = view.findViewById(R.id.message_item_dynamic_gift_top);
        mTopImg = (ImageView) view.findViewById(R.id.message_item_dynamic_gift_top_img);
        mTopContentView = (TextView) view.findViewById(R.id.message_item_dynamic_gift_top_content);
        mTipsView = (TextView) view.findViewById(R.id.msg_item_dynamic_tips);


    }

    @Override
    protected void layoutDirection() {
        // Runs the inherited direction logic first, then overrides gravity on both layouts. The
        // casts require a FrameLayout parent for parentLayout and a LinearLayout parent for
        // bodyParentView.
        super.layoutDirection();
        if (isReceivedMessage()) { // 消息方向：接收
            ((FrameLayout.LayoutParams) parentLayout.getLayoutParams()).gravity = Gravity.START;
            ((LinearLayout.LayoutParams) bodyParentView.getLayoutParams()).gravity = Gravity.START;
        } else { // 消息方向：发送
            ((FrameLayout.LayoutParams) parentLayout.getLayoutParams()).gravity = Gravity.END;
            ((LinearLayout.LayoutParams) bodyParentView.getLayoutParams()).gravity = Gravity.END;
        }
    }
}
