/*
 * Response model whose data holds a single integer field, show.
 */
package com.qy.viso.find.home;

import com.qy.viso.common.net.HttpBaseResponse;

public class SignEntryResponse extends HttpBaseResponse {

    public Data data;

    public static class Data {
        public int show;
    }
}
