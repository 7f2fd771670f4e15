// Stand-in for the NetEase IM SDK (NIM): MsgAttachment, the payload of a custom message.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
    /** The attachment as the JSON string the message carries (IMMessage.getAttachStr). */
    String toJson(boolean send);
}
