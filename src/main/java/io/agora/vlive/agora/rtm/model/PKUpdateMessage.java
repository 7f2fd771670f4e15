package io.agora.vlive.agora.rtm.model;

import io.agora.vlive.protocol.model.response.PKStateResponse;

/** New scores and timer of the running PK. */
public class PKUpdateMessage extends AbsRtmMessage {
    public PKStateResponse.PKState data;
}
