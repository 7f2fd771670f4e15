package io.agora.vlive.protocol.model.response;

/**
 * Reply of /live/party/get_seal_v2, the permission to go live: result 1 allows it, -2 means the
 * host must finish tasks first; msg says why not.
 */
public class GetSealResponse {
    public int result;
    public String msg;
}
