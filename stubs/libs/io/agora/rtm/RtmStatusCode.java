// Stand-in for the Agora RTM SDK: RtmStatusCode, the connection states and reasons that
// RtmClientListener.onConnectionStateChanged reports.
package io.agora.rtm;

public interface RtmStatusCode {
    interface ConnectionState {
        int CONNECTION_STATE_DISCONNECTED = 1;
        int CONNECTION_STATE_CONNECTED = 3;
        int CONNECTION_STATE_ABORTED = 5;
    }

    interface ConnectionChangeReason {
        int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
        int CONNECTION_CHANGE_REASON_LOGOUT = 6;
        /** Another client logged in with the same user id. */
        int CONNECTION_CHANGE_REASON_REMOTE_LOGIN = 8;
    }
}
