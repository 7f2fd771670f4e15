package io.agora.vlive.agora.rtm.model;

/**
 * Base of the room's RTM channel messages: each is a JSON object whose cmd names its kind.
 */
public abstract class AbsRtmMessage {
    public int cmd;
}
