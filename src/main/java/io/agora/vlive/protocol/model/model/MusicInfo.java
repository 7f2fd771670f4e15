package io.agora.vlive.protocol.model.model;

/**
 * One piece of background music a host can play in the room: id, title, singer and where to
 * play it from.
 */
public class MusicInfo {
    private String musicId;
    private String musicName;
    private String singer;
    private String url;

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
