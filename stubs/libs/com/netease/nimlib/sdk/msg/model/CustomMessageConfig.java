// Stand-in for the NetEase IM SDK (NIM): CustomMessageConfig. The stand-in has no push or roaming, so
// the switches are only carried with the message.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {
    public boolean enablePush = true;
    public boolean enableRoaming = true;
}
