package com.qy.viso.find.view;

/**
 * Result of a find-tab pop-up (tip dialog, say-hi dialog) handed back to the screen that showed
 * it: a code and up to two values.
 */
public interface ChatInviteCallback {
    void onResult(int anInt, String param1, String param2);
}
