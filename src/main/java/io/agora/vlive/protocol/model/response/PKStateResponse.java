package io.agora.vlive.protocol.model.response;

import java.util.List;

/**
 * Reply of the PK state query: time left and its phase, both rooms' scores, the top supporters of
 * each room and, once settled, the winner.
 */
public class PKStateResponse extends Response {
    public PKState data;

    public static class PKState {
        public int time_left;
        /** Phase of the PK timer: 2 and 4 are the result phases. */
        public int time_left_status;
        public int room_score;
        public int room2_score;
        public String winner_uid;
        public List<RankUser> room_user_rank;
        public List<RankUser> room2_user_rank;
    }

    /** A supporter of one side, ranked by what they gave. */
    public static class RankUser {
        public String uid;
        public String nickname;
        public String talnevia;
        public int score;
    }
}
