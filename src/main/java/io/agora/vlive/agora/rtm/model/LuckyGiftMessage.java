package io.agora.vlive.agora.rtm.model;

/** A lucky gift paid out: who sent it, what it was and the coins it won. */
public class LuckyGiftMessage extends AbsRtmMessage {
    public LuckyGiftData data;

    public static class LuckyGiftData {
        public String userId;
        public String userName;
        public int giftId;
        public String giftName;
        /** The payout multiple. */
        public int times;
        public long coins;
    }
}
