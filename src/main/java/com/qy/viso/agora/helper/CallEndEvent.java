package com.qy.viso.agora.helper;

/**
 * Why a call ended; the value goes to the server with the session cost and the hangup report.
 */
public enum CallEndEvent {
    UNKNOWN(0),
    LOCAL_USER_HANGUP(1),
    PEER_DISCONNECTED(2),
    TIMEOUT(3),
    RTC_ERROR(4),
    INSUFFICIENT_BALANCE(5),
    NETWORK_DISCONNECTED(6),
    PERMISSION_DENIED(7);

    private final int value;

    CallEndEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
