package com.netease.nim.uikit.business.session.module;

import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.viso.agora.helper.AgoraAVChatType;

import java.io.File;

/**
 * What a chat screen does for its input panel and actions: send what they build, start calls,
 * send gifts, and report the chat's coin state.
 */
public interface ModuleProxy {
    /** Shows what a message costs the sender (coins) or earns the receiver (beans). */
    void coinOrBeanTips(int coin, int bean);

    void setAudioPlayMode();

    /** Sends message (pic is the picture file of a picture message, else null); false keeps the input. */
    boolean sendMessage(IMMessage message, File pic);

    void shouldCollapseInputPanel();

    boolean isLongClickEnabled();

    void onInputPanelExpand();

    void updateEnergyQMDBeanCoin(int coin);

    /** The chat's coin, intimacy and permission info, or null before it arrived. */
    EnergyQMDBean getIMEnergyQMDBean();

    void sendMsgSuccess(boolean isShowSuccessTip);

    void startAudioVideoCall(AgoraAVChatType chatType);

    void sendGiftMessage(String giftId, int giftNum, int coins, String giftName, boolean isPackage);
}
