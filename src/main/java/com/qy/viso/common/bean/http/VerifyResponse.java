/*
 * Holds the reply of the verification query. Its data gives two int states of the user: one for
 * completion and one for verification.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

/**
 * Reply of /v1-1/user/verify: the real-person verification state of the user.
 */
public class VerifyResponse extends HttpBaseResponse {
    private Verify data;

    public Verify getData() {
        return data;
    }

    public void setData(Verify data) {
        this.data = data;
    }

    /** Completion and verification states. */
    public static class Verify {
        /**
         * Both states stay 0 when the reply lacks them, so a real 0 cannot be told apart from a
         * missing key.
         */
        private int realpersoncomplete;
        private int realpersonverify;

        public int getRealpersoncomplete() {
            return realpersoncomplete;
        }

        public void setRealpersoncomplete(int realpersoncomplete) {
            this.realpersoncomplete = realpersoncomplete;
        }

        public int getRealpersonverify() {
            return realpersonverify;
        }

        public void setRealpersonverify(int realpersonverify) {
            this.realpersonverify = realpersonverify;
        }

    }

}
