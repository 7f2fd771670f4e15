package com.qy.viso.msg.session.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chat.moko.R;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.qy.viso.msg.session.extension.GiftAttachment;

/**
 * A gift message: the gift's picture and "name ×count".
 */
public class MsgViewHolderGift extends MsgViewHolderBase {
    private ImageView giftImage;
    private TextView giftText;

    @Override
    protected int getContentResId() {
        return R.layout.im_message_item_gift;
    }

    @Override
    protected void inflateContentView() {
        giftImage = findView(R.id.im_message_item_gift_image);
        giftText = findView(R.id.im_message_item_gift_text);
    }

    @Override
    protected void bindContentView() {
        GiftAttachment gift = (GiftAttachment) message.getAttachment();
        Glide.with(context).load(gift.getGiftUrl()).into(giftImage);
        giftText.setText(context.getString(R.string.im_gift_message, gift.getGiftName(), gift.getCount()));
        setBubbleTextColor(giftText, isReceivedMessage());
    }
}
