package io.agora.vlive.protocol.model.model;

/** The user a room gift goes to: the owner, or in a PK the host being supported. */
public class GiftUser {
    public String userId;
    public String nickname;
    public String talnevia;

    public GiftUser(String userId, String nickname, String talnevia) {
        this.userId = userId;
        this.nickname = nickname;
        this.talnevia = talnevia;
    }
}
