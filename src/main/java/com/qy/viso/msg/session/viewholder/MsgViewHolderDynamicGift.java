/*
 * Extends the gift message view with a preview card for the moment the gift was sent on.
 * bindContentView first lets the gift superclass bind its own content. It then sizes the layout,
 * fills the card from the attachment's moment and picks a tip line from the direction and the
 * liked flag. inflateContentView calls the superclass before looking up the card's views, so the
 * inherited views exist as well.
 */
package com.qy.viso.msg.session.viewholder;

import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.moko.R;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.viso.common.bean.dynamic.Dynamic;
import com.qy.viso.common.bean.dynamic.DynamicImg;
import com.qy.viso.msg.session.extension.DynamicGiftAttachment;

import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.SentinelValues;

import app.chat.JumpRouter;

public class MsgViewHolderDynamicGift extends MsgViewHolderGift {

    private View mParentLayout;
    private TextView mTipsView;
    private View mTopView;
    private ImageView mTopImg;
    private TextView mTopContentView;
    private ImageView mTopPlayView;

    @Override
    protected void bindContentView() {
        // The gift content is bound first; the card setup below then only adds to it.
        super.bindContentView();

        Resources resources = context.getResources();
        // Unlike the comment view, the bubble margin is subtracted here along with the avatar size
        // and 12dp, and that total is doubled. For example, 120px + 24px + 36px removes 360px.
        final int width = (int) (SentinelValues.unsetD - (resources.getDimension(R.dimen.avatar_size_in_session) +
                resources.getDimension(R.dimen.bubble_head_margin_horizontal) +
                ScreenUtil.dip2px(12)) * 2);
        mParentLayout.getLayoutParams().width = width;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTopView.getLayoutParams();
        // The card uses the same width as the outer layout rather than a narrower one.
        params.width = width;

        DynamicGiftAttachment attachment = (DynamicGiftAttachment) message.getAttachment();
        if(attachment != null && attachment.getDynamic() != null){
            final Dynamic dynamic = attachment.getDynamic();
            mTopView.setVisibility(View.VISIBLE);

            String postUrl = null;
            // Uses the first image with no play icon for a "pic" moment that has images, and the
            // video poster with a play icon otherwise. If neither applies, a null URL goes to the
            // loader.
            if(dynamic.getType().equals("pic") && dynamic.getImgs() !=null && dynamic.getImgs().size() > 0){
                mTopPlayView.setVisibility(View.GONE);
                postUrl = dynamic.getImgs().get(0).getUrl();

            }else if(dynamic.getVideo()!=null){
                mTopPlayView.setVisibility(View.VISIBLE);
                postUrl = dynamic.getVideo().getPost();
            }
            ImageLoader.loadDefaultImage(mTopImg, postUrl);
            mTopContentView.setText(attachment.getDynamic().getContent());
            mTopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpRouter.openDynamicDetailForResult(0, dynamic,0);
                }
            });
            mTopView.setOnLongClickListener(longClickListener);

            // Received messages always get the first gift tip, whatever the liked flag. Sent
            // messages get the second tip when the moment is liked and the comment tip otherwise.
            if(isReceivedMessage()){
                mTipsView.setText(AppUtils.getString(R.string.dynamic_gift_tips1));
            }else if(dynamic.isIszan()){
                mTipsView.setText(AppUtils.getString(R.string.dynamic_gift_tips2));
            }else{
                mTipsView.setText(AppUtils.getString(R.string.dynamic_comment_tips1));
            }

        }else{
            // Without an attachment or moment, the card is hidden but the gift content bound above
            // remains.
            mTopView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_dynamic_gift;
    }

    @Override
    protected void inflateContentView() {
        // Must run first so the inherited gift views are looked up before this class adds its own.
        super.inflateContentView();
        mParentLayout = view.findViewById(R.id.msg_item_dynamic_gift_parent);
        mTopPlayView = (ImageView) view.findViewById(R.id.message_item_dynamic_gift_top_play_img);
        mTopView = view.findViewById(R.id.message_item_dynamic_gift_top);
        mTopImg = (ImageView) view.findViewById(R.id.message_item_dynamic_gift_top_img);
        mTopContentView = (TextView) view.findViewById(R.id.message_item_dynamic_gift_top_content);
        mTipsView = (TextView) view.findViewById(R.id.msg_item_dynamic_tips);
    }
}
