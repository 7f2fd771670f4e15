package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;

/**
 * Reply of /live/party/getGameUrl: the launch URL of one game for the signed-in user.
 */
public class GameUrlResponse extends HttpBaseResponse implements Serializable {
    private GameUrlData data;

    public GameUrlData getData() {
        return data;
    }

    public void setData(GameUrlData data) {
        this.data = data;
    }

    public static class GameUrlData implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
