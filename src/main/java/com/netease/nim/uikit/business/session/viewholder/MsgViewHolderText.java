package com.netease.nim.uikit.business.session.viewholder;

import com.chat.moko.R;
import com.qy.viso.msg.emoji.MokoEmojiTextView;

import app.textfilter.MaskCodec;

/**
 * A text message: its content with emoji drawn in, coloured for its side; a received one with a
 * non-friend's filtered words masked. Subclasses with their
 * own layout keep a body view of the same id.
 */
public class MsgViewHolderText extends MsgViewHolderBase {

    @Override
    protected int getContentResId() {
        return R.layout.im_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        // The body is looked up per bind, so subclasses that replace this need not find it.
        findView(R.id.im_message_item_text_body).setOnLongClickListener(longClickListener);
    }

    @Override
    protected void bindContentView() {
        MokoEmojiTextView body = findView(R.id.im_message_item_text_body);
        String content = message.getContent();
        if (isReceivedMessage() && content != null) {
            content = MaskCodec.maskMessage(content, message.getFromAccount());
        }
        body.setEmojiText(content);
        setBubbleTextColor(body, isReceivedMessage());
    }
}
