/*
 * Models a reply whose only payload is a Data block with one needGps int, exposed through a getter
 * with no setter.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

public class LocationUpdateResponse extends HttpBaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }


    public static class Data {
        public int needGps;
    }
}
