package com.qy.viso.common.net;

/**
 * Envelope every API reply shares: result 1 means success, any other value is an error whose
 * text is in msg. Subclasses add the typed data field of their path.
 */
public class HttpBaseResponse {

    private int result;
    private String msg;
    /** Detail code some paths send beside result. */
    private int code;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
