// Stand-in for the NetEase IM SDK (NIM): MsgServiceObserve. An observer belongs to the account that was
// logged in when it was registered, so one process can stand for several users' devices.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgServiceObserve {
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    void observeRecentContact(Observer<List<RecentContact>> observer, boolean register);

    void observeCustomNotification(Observer<CustomNotification> observer, boolean register);
}
