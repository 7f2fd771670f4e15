package io.agora.vlive.agora.rtm.model;

/** A gift big enough to play its full-screen animation in the room. */
public class BigGiftMessage extends AbsRtmMessage {
    public GiftMessage.GiftMessageData data;

    @Override
    public String toString() {
        return "BigGiftMessage{giftId=" + (data == null ? 0 : data.giftId) + '}';
    }
}
