/*
 * Renders a custom audio/video call record in a chat list and starts a call when the item is
 * tapped. bindContentView shows the icon for the message direction, then sets the status text from
 * the attachment's message. It also locates parentView, which the later bubble callbacks need.
 * onItemClick maps the attachment type to audio or video and requests the matching runtime
 * permissions. Only once they are granted does it hand the type to the adapter's event listener.
 * setBubbleCallback and setBubbleTextColor pick drawables and colours based on bubble side and
 * message direction.
 */
package com.qy.viso.msg.session.viewholder;

import android.Manifest;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.moko.R;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.msg.emoji.MokoEmojiTextView;
import com.qy.viso.msg.session.extension.AVChatCustomAttachment;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import app.util.AppUtils;

/**
 * 视频/语音聊天（自定义消息）消息展示ViewHolder
 */
public class MsgViewHolderAVChatCustom extends MsgViewHolderBase {

    /**
     * typeImage shows the icon for received messages, and typeImageRight shows it for sent ones.
     */
    private ImageView typeImage = null;
    private ImageView typeImageRight = null;
    private TextView statusLabel = null;
    /**
     * Assigned in layoutByDirection, not in inflateContentView. setBubbleCallback pads this view,
     * so it relies on a bind having happened first.
     */
    private View parentView;

    private void layoutByDirection() {
        parentView = findView(R.id.message_item_avchat_content);
        if (isReceivedMessage()) {
            // Received messages pass false, which shows typeImage and hides typeImageRight; sent
            // messages do the reverse.
            switchLRImage(false);
        } else {
            switchLRImage(true);
        }
        getBubbleInfo(parentView, statusLabel);
    }

    private void refreshContent() {

        AVChatCustomAttachment attachment = (AVChatCustomAttachment) message.getAttachment();

        // An empty or null message leaves the label blank rather than showing "null".
        String statusText = "";
        if (!TextUtils.isEmpty(attachment.getMsg())) {
            statusText += attachment.getMsg();
        }

        // 将“已取消”替换为本地化文本
        if (statusText.equals("已取消")) {

            // Only an exact match is replaced; any other status string is shown unchanged.
            statusText = AppUtils.getString(R.string.cancelled);

        }

        statusLabel.setText(statusText);
    }

    private void switchLRImage(boolean left) {
        // true hides typeImage and shows typeImageRight, so despite its name the flag marks sent
        // messages.
        typeImage.setVisibility(left ? View.GONE : View.VISIBLE);
        typeImageRight.setVisibility(left ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void bindContentView() {
        if (this.message.getAttachment() == null) {
            // Without an attachment the views are left untouched, and parentView is not assigned
            // by this bind.
            return;
        }
        layoutByDirection();
        refreshContent();
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_avchat;
    }

    @Override
    protected void inflateContentView() {
        typeImage = (ImageView) findViewById(R.id.message_item_avchat_type_img);
        statusLabel = (TextView) findViewById(R.id.message_item_avchat_state);
        typeImageRight = (ImageView) findView(R.id.message_item_avchat_type_in_img_right);
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected void onItemClick() {
        AVChatCustomAttachment attach = (AVChatCustomAttachment) message.getAttachment();
        // Type 3 selects audio and every other value selects video; for example, 2 opens a video
        // call.
        final AgoraAVChatType avChatType = attach.getType() == 3 ? AgoraAVChatType.AUDIO : AgoraAVChatType.VIDEO;
        if (avChatType == AgoraAVChatType.VIDEO) {
            // Video needs both CAMERA and RECORD_AUDIO under request code 100. On success the
            // chosen type is forwarded to the adapter's event listener.
            AndPermissionCheck andPermissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    getAdapter().getEventListener().onAVChatItemClick(avChatType);
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    // Opening the settings dialog can throw, so a toast asking the user to grant
                    // the permission by hand serves as the fallback.
                    try {
                        AndPermission.defaultSettingDialog(context).show();
                    } catch (Exception e) {
                        AppUtils.showToast(R.string.permission_open_by_hand);
                    }
                }
            });
            andPermissionCheck.checkPermission(context, 100, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        } else {
            AndPermissionCheck andPermissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    getAdapter().getEventListener().onAVChatItemClick(avChatType);
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    try {
                        AndPermission.defaultSettingDialog(context).show();
                    } catch (Exception e) {
                        AppUtils.showToast(R.string.permission_open_by_hand);
                    }
                }
            });
            // Audio asks only for RECORD_AUDIO, under request code 200, and is otherwise handled
            // the same way as video.
            andPermissionCheck.checkPermission(context, 200, Manifest.permission.RECORD_AUDIO);
        }
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void setBubbleCallback(boolean left) {
        // The same 29dp horizontal and 26dp vertical padding applies for both sides.
        parentView.setPadding(ScreenUtil.dip2px(29), ScreenUtil.dip2px(26), ScreenUtil.dip2px(29), ScreenUtil.dip2px(26));
        AVChatCustomAttachment attachment = (AVChatCustomAttachment) message.getAttachment();
        // left selects the bubble_type drawables and otherwise the side-specific left/right ones.
        // Received messages draw into typeImage and sent ones into typeImageRight. Type 3 gets the
        // audio drawable and anything else the video one.
        if (left) {
            if (isReceivedMessage()) {
                if (attachment.getType() == 3) {
                    typeImage.setImageResource(R.drawable.avchat_bubble_type_audio);
                } else {
                    typeImage.setImageResource(R.drawable.avchat_bubble_type_video);
                }
            } else {
                if (attachment.getType() == 3) {
                    typeImageRight.setImageResource(R.drawable.avchat_bubble_type_audio);
                } else {
                    typeImageRight.setImageResource(R.drawable.avchat_bubble_type_video);
                }
            }
        } else {
            if (isReceivedMessage()) {
                if (attachment.getType() == 3) {
                    typeImage.setImageResource(R.drawable.avchat_left_type_audio);
                } else {
                    typeImage.setImageResource(R.drawable.avchat_left_type_video);
                }
            } else {
                if (attachment.getType() == 3) {
                    typeImageRight.setImageResource(R.drawable.avchat_right_type_audio);
                } else {
                    typeImageRight.setImageResource(R.drawable.avchat_right_type_video);
                }
            }
        }
    }

    @Override
    protected void setBubbleTextColor(View textView, boolean isLeftBubble) {
        // Left bubbles use gray_99 and right bubbles use msg_right_text_bg. A view that matches
        // neither type check keeps its current colour.
        if (isLeftBubble) {
            if (textView instanceof MokoEmojiTextView) {
                ((MokoEmojiTextView) textView).setTextColor(context.getResources().getColor(R.color.gray_99));
            } else if (textView instanceof TextView) {
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.gray_99));
            }
        } else {
            if (textView instanceof MokoEmojiTextView) {
                ((MokoEmojiTextView) textView).setTextColor(context.getResources().getColor(R.color.msg_right_text_bg));
            } else if (textView instanceof TextView) {
                ((TextView) textView).setTextColor(context.getResources().getColor(R.color.msg_right_text_bg));
            }

        }
    }
}
