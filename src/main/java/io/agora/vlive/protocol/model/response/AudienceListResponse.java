package io.agora.vlive.protocol.model.response;

import java.util.List;

/**
 * Reply of /live/party/audience_list: the users now in the room, newest first.
 */
public class AudienceListResponse extends Response {
    public List<AudienceInfo> data;

    public static class AudienceInfo {
        public String userId;
        public String nickname;
        public String talnevia;
        public int level;
    }
}
