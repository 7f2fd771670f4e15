/*
 * Builds a long-press popup whose visible rows depend on where it was opened from and on the
 * message type, then passes the tapped row to a listener as an integer action code. The
 * constructor inflates the layout, wires the rows to this window's onClick, and calls visible() to
 * show or hide them; setMessageType can rerun that filtering later. onClick maps each row id to
 * one of the action constants, notifies the listener if one is set, and dismisses the window; the
 * cancel row only dismisses. A touch-up above the inner container or below the window height also
 * dismisses.
 */
package com.netease.nim.uikit.popuwindow;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chat.moko.R;
import com.netease.nim.uikit.business.preference.UserPreferences;
import com.qy.viso.msg.constant.ClubMsgTypeEnum;

import app.util.AppUtils;

public class RecentConstactsItemLongClickPopuWindow extends BasePopupWindow implements View.OnClickListener {
    /**
     * Receives one of the action constants, CLEAR_CURRENT_ITEM through PULL_BACK, when a row is
     * tapped; it is called before the window is dismissed.
     */
    public interface OnPopuItemclickListener {
        void click(int tag);
    }

    /**
     * 清除该项
     */
    public static final int CLEAR_CURRENT_ITEM = 0;
    /**
     * 消息复制
     */
    public static final int MESSAGE_CORY = 1;
    /**
     * 单条消息删除
     */
    public static final int MESSAGE_DELETE = 2;
    /**
     * 更多
     */
    public static final int MESSAGE_MORE = 3;
    /**
     * 声音播放模式
     */
    public static final int AUDIO_PLAY_MODE = 4;
    /**
     * 消息撤回
     */
    public static final int PULL_BACK = 5;

    /**
     * Holds one of the FROM_ constants and decides which row groups visible() changes; any other
     * value leaves every row at its layout default.
     */
    private int mFrom;
    /**
     * Compared against ClubMsgTypeEnum values to decide whether the copy and audio-mode rows
     * appear.
     */
    private int mMessageType;

    /**
     * Origin codes passed as the from argument; their range 100-102 does not overlap the action
     * codes 0-5.
     */
    public static final int FROM_SESSION_CHAT_LIST = 100;
    public static final int FROM_MESSAGE_LONG_CLICK = 101;
    public static final int FROM_PULL_BACK = 102;

    /**
     * Public and may be null; every row click checks it before calling.
     */
    public OnPopuItemclickListener onPopuItemclickListener;

    View clearItem;
    View cancel;
    View pullBackContainer;
    View audioPlayModeContainer;
    TextView audioPlayModeText;

    View messageContainer;
    View messageCopy;
    View messageDelete;
    View messageMore;

    /**
     * @param messageType {@link ClubMsgTypeEnum}
     */
    public RecentConstactsItemLongClickPopuWindow(Context context,int from,int messageType) {
        // Inflated with a null parent, so it is not attached to a view group here; setContentView
        // hands it to the window.
        View rootView = LayoutInflater.from(context).inflate(R.layout.recentconstacts_long_click_popu_layout,null);
        setContentView(rootView);
        setAnimationStyle(0);
        mMessageType = messageType;
        mFrom = from;
        clearItem = rootView.findViewById(R.id.popu_long_click_item_clear);
        cancel = rootView.findViewById(R.id.popu_long_click_item_cancel);
        pullBackContainer = rootView.findViewById(R.id.popu_long_click_item_pullback);
        audioPlayModeContainer = rootView.findViewById(R.id.popu_long_click_item_audio_play_mode);
        audioPlayModeText = (TextView) rootView.findViewById(R.id.popu_long_click_item_audio_play_mode_text);
        clearItem.setOnClickListener(this);
        cancel.setOnClickListener(this);
        pullBackContainer.setOnClickListener(this);
        audioPlayModeContainer.setOnClickListener(this);

        messageContainer = rootView.findViewById(R.id.popu_long_click_message_about);
        messageCopy = rootView.findViewById(R.id.popu_long_click_item_copy);
        messageDelete = rootView.findViewById(R.id.popu_long_click_item_delete_message);
        messageMore = rootView.findViewById(R.id.popu_long_click_item_more);
        messageCopy.setOnClickListener(this);
        messageDelete.setOnClickListener(this);
        messageMore.setOnClickListener(this);
        // Must run after all row views are looked up, because it changes their visibility.
        visible();
        // Consumes every touch by returning true. Dismissal happens only on ACTION_UP outside the
        // band from the inner container's top to the window height; e.g. a container top of 300
        // with a touch-up at y=120 dismisses, while y=450 with a height of 800 does not.
        rootView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //获取弹出内部根部局的上边坐标
                int t = rootView.findViewById(R.id.popu_long_click_container).getTop();
                int y=(int) event.getY();
                if(event.getAction()== MotionEvent.ACTION_UP){
                    if(y<t||y > RecentConstactsItemLongClickPopuWindow.this.getHeight()){
                        RecentConstactsItemLongClickPopuWindow.this.dismiss();
                    }
                }
                return true;
            }});
    }

    /**
     * From the chat list, the message group, pull-back and audio-mode rows are hidden. From a
     * message long-press, clear and pull-back are hidden, copy shows only for text, and the
     * audio-mode row shows only for audio or custom_bar_audio. From pull-back, only the pull-back
     * row and the rows not touched here remain. messageContainer is never set VISIBLE here, so on
     * long-press it keeps its layout default.
     */
    private void visible() {
        Log.i("lhq","messageType=>>"+mMessageType);
        Log.i("lhq","from=>>"+mFrom);
        if (mFrom == FROM_SESSION_CHAT_LIST) {
            messageContainer.setVisibility(View.GONE);
            pullBackContainer.setVisibility(View.GONE);
            audioPlayModeContainer.setVisibility(View.GONE);
        } else if (mFrom == FROM_MESSAGE_LONG_CLICK) {
            clearItem.setVisibility(View.GONE);
            if(mMessageType == ClubMsgTypeEnum.text.getValue()){
                messageCopy.setVisibility(View.VISIBLE);
            }else{
                messageCopy.setVisibility(View.GONE);
            }
            // Hidden first and then shown again just below for the audio types.
            pullBackContainer.setVisibility(View.GONE);
            audioPlayModeContainer.setVisibility(View.GONE);

            if(mMessageType == ClubMsgTypeEnum.audio.getValue() || mMessageType == ClubMsgTypeEnum.custom_bar_audio.getValue()){//语音
                audioPlayModeContainer.setVisibility(View.VISIBLE);
                // Shows the speaker-playback string when earphone mode is enabled and the
                // earpiece-playback string otherwise, the opposite of the stored preference.
                String modeText = UserPreferences.isEarPhoneModeEnable() ? AppUtils.getString(R.string.speaker_playback) : AppUtils.getString(R.string.earpiece_playback);
                audioPlayModeText.setText(modeText);
            }else{
                audioPlayModeContainer.setVisibility(View.GONE);
            }
        }else if(mFrom == FROM_PULL_BACK){
            messageCopy.setVisibility(View.GONE);
            messageContainer.setVisibility(View.GONE);
            clearItem.setVisibility(View.GONE);
            pullBackContainer.setVisibility(View.VISIBLE);
            audioPlayModeContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.popu_long_click_item_cancel){
            dismiss();
        }else if(v.getId() == R.id.popu_long_click_item_clear){
            if(onPopuItemclickListener != null){
                onPopuItemclickListener.click(CLEAR_CURRENT_ITEM);
            }
            dismiss();
        }else if(v.getId() == R.id.popu_long_click_item_copy){
            if(onPopuItemclickListener != null){
                onPopuItemclickListener.click(MESSAGE_CORY);
            }
            dismiss();
        }else if(v.getId() == R.id.popu_long_click_item_delete_message){
            if(onPopuItemclickListener != null){
                onPopuItemclickListener.click(MESSAGE_DELETE);
            }
            dismiss();
        }else if(v.getId() == R.id.popu_long_click_item_more){
            if(onPopuItemclickListener != null){
                onPopuItemclickListener.click(MESSAGE_MORE);
            }
            dismiss();
        }else if(v.getId() == R.id.popu_long_click_item_audio_play_mode){
            if(onPopuItemclickListener != null){
                onPopuItemclickListener.click(AUDIO_PLAY_MODE);
            }
            dismiss();
        }else if(v.getId() == R.id.popu_long_click_item_pullback){
            if(onPopuItemclickListener != null){
                onPopuItemclickListener.click(PULL_BACK);
            }
            dismiss();
        }
    }

    /**
     * 用于消息长按
     */
    public void setMessageType(int messageType){
        mMessageType = messageType;
        visible();
    }


    public void setOnPopuItemclickListener(OnPopuItemclickListener onPopuItemclickListener) {
        this.onPopuItemclickListener = onPopuItemclickListener;
    }
}
