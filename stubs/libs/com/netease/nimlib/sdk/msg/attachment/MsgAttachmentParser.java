// Stand-in for the NetEase IM SDK (NIM): MsgAttachmentParser, which the app registers to turn the
// JSON of a received custom message into its attachment.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    /** The attachment the JSON string attach describes, or null when the app does not know it. */
    MsgAttachment parse(String attach);
}
