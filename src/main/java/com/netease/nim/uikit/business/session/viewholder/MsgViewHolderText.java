package com.netease.nim.uikit.business.session.viewholder;

import com.chat.moko.R;
import com.qy.viso.msg.emoji.MokoEmojiTextView;

/**
 * A text message: its content with emoji drawn in, coloured for its side. Subclasses with their
 * own layout keep a body view of the same id.
 */
public class MsgViewHolderText extends MsgViewHolderBase {

    @Override
    protected int getContentResId() {
        return R.layout.w4im_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        // The body is looked up per bind, so subclasses that replace this need not find it.
        findView(R.id.w4im_message_item_text_body).setOnLongClickListener(longClickListener);
    }

    @Override
    protected void bindContentView() {
        MokoEmojiTextView body = findView(R.id.w4im_message_item_text_body);
        body.setEmojiText(message.getContent());
        setBubbleTextColor(body, isReceivedMessage());
    }
}
