/*
 * Displays an animated-sticker message as emoji text inside a chat bubble. The text comes from the
 * attachment's push content, falling back to a generic tip when there is none. The view is then
 * coloured, padded and aligned to the start or end edge depending on whether the message was
 * received.
 */
package com.qy.viso.msg.session.viewholder;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.chat.moko.R;
import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.viso.msg.emoji.MokoEmojiTextView;
import com.qy.viso.msg.session.extension.BQMMDongTuAttachment;
import com.qy.viso.utils.bqmm.BQMMContent;

public class MsgViewHolderBQMMDongTu extends MsgViewHolderBase {
    private MokoEmojiTextView textView;

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_bqmm;
    }

    @Override
    protected void inflateContentView() {
        textView = findView(R.id.message_item_bqmm_sticker);
    }

    @Override
    protected void bindContentView() {
        BQMMDongTuAttachment attachment = (BQMMDongTuAttachment) message.getAttachment();
        // text stays null when the attachment or its content is missing, which sends it to the
        // fallback below.
        String text = null;
        if (attachment != null) {
            BQMMContent content = attachment.getBQMMContent();
            if (content != null) {
                text = content.getPushContent();
            }
        }
        if(TextUtils.isEmpty(text)){
            // Empty push text also takes this fallback, so the bubble never renders blank.
            text = MessageContentHelper.getTipsContent(2);
        }
        textView.setEmojiText(text);
        // The received flag doubles as the left-bubble flag for colouring.
        setBubbleTextColor(textView, isReceivedMessage());

        int padding = ScreenUtil.dip2px(16);
        textView.setPadding(padding, ScreenUtil.dip2px(10), padding, ScreenUtil.dip2px(10));

        FrameLayout.LayoutParams textViewLayoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
        // Received messages align to the start edge and sent ones to the end edge. This assumes
        // the view sits in a FrameLayout, as the cast requires.
        textViewLayoutParams.gravity = isReceivedMessage() ? Gravity.START : Gravity.END;
        textView.setLayoutParams(textViewLayoutParams);
    }

}
