package call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qy.viso.agora.activity.AgoraChatCallActivity;
import com.qy.viso.agora.helper.AVChatFromType;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.agora.helper.AgoraAVChatState;
import com.qy.viso.agora.view.IncomingCallView;
import com.qy.viso.common.bean.http.ImCheckResponse;

import core.AppContext;
import lifecycle.ActivityStack;

/**
 * Starts the call that a passed balance check allowed and opens the call screen. Mode 1 is an
 * outgoing call: the server that opened it on the balance check invites the peer (an IM
 * notification in the push shape of type 234, which the callee's MainActivity answers through the
 * receive check). Mode 0 is an incoming invitation that may be answered. Mode 3 brings the
 * running call back from the floating window.
 * The room key of a call carries where it came from (AVChatFromType).
 */
public final class CallInvitationSender {
    public static final int MODE_INCOMING = 0;
    public static final int MODE_OUTGOING = 1;
    public static final int MODE_RESUME = 3;
    /** Push type of a call invitation. */
    public static final int PUSH_TYPE_CALL = 234;

    private CallInvitationSender() {
    }

    public static AVChatFromType getFromType(String roomKey) {
        return AVChatFromType.fromKey(roomKey);
    }

    public static void send(String peerId, int type, int mode, ImCheckResponse.ImCheck data, String roomKey) {
        send(peerId, type, mode, data, data != null && "1".equals(data.getFree()), roomKey,
                data != null ? data.getRt_id() : null);
    }

    /**
     * canReceive is false when the callee's check found too few coins; such a call still rings
     * and is ended by AgoraAVChatManager.receiveAVChat when answered.
     */
    public static void send(String peerId, int type, int mode, ImCheckResponse.ImCheck data,
                            boolean canReceive, String roomKey, String rtId) {
        AgoraAVChatManager manager = AgoraAVChatManager.getInstance();
        if (mode == MODE_RESUME) {
            if (manager.isCallActive()) {
                openCallScreen();
            }
            return;
        }
        if (manager.isCallActive()) {
            // The game lobby's card sets up and answers a call before it hands it here: the call
            // screen joins that call (same rt id) at once.
            if (mode == MODE_INCOMING && manager.isSameRtId(rtId)) {
                manager.markInvitePending();
                openCallScreen();
            }
            return;
        }
        if (data != null && !TextUtils.isEmpty(rtId)) {
            data.setRt_id(rtId);
        }
        boolean video = type == 2;
        manager.setupCall(peerId, type, mode, data, roomKey, canReceive);
        if (mode == MODE_INCOMING) {
            manager.setCallState(video ? AgoraAVChatState.INCOMING_VIDEO_CALLING : AgoraAVChatState.INCOMING_AUDIO_CALLING);
            IncomingCallView.show(AppContext.getContext(), peerId, video);
        } else {
            manager.setCallState(video ? AgoraAVChatState.OUTGOING_VIDEO_CALLING : AgoraAVChatState.OUTGOING_AUDIO_CALLING);
        }
        manager.setExtraInfo(peerId);
        openCallScreen();
    }

    private static void openCallScreen() {
        Activity top = ActivityStack.getTopActivity();
        Context context = top != null ? top : AppContext.getContext();
        Intent intent = new Intent(context, AgoraChatCallActivity.class);
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
