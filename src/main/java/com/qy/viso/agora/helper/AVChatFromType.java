package com.qy.viso.agora.helper;

/**
 * Where a call came from. The room key of a call carries this key ("mission" for a mission
 * match call, "yueliao" for a lobby invitation); any other key is a normal call.
 */
public enum AVChatFromType {
    Normal(""),
    Mission("mission"),
    Yueliao("yueliao");

    private final String key;

    AVChatFromType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public static AVChatFromType fromKey(String key) {
        if (key != null) {
            for (AVChatFromType type : values()) {
                if (!type.key.isEmpty() && key.startsWith(type.key)) {
                    return type;
                }
            }
        }
        return Normal;
    }
}
