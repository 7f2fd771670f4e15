package com.qy.viso.msg;

import java.util.ArrayList;
import java.util.List;

/**
 * Tips waiting to be shown in the open chat, and whether the open chat takes them. The chat screen
 * drops both when it closes.
 */
public class ChatTipsHelper {
    public static final List<String> pendingTips = new ArrayList<>();
    private static boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
