package com.qy.viso.agora.helper;

/**
 * Ring commands of AgoraAVChatManager.playRing: OUT_TO rings for an outgoing call and arms the
 * no-answer timeout, RING rings for an incoming call, ANSWERING only arms the timeout,
 * NO_RESPONSE is the timeout firing and STOP silences the ring.
 */
public enum AgoraAVChatRing {
    OUT_TO,
    RING,
    ANSWERING,
    NO_RESPONSE,
    STOP
}
