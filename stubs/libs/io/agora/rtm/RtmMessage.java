// Stand-in for the Agora RTM SDK: RtmMessage, a text message (made by RtmClient.createMessage).
package io.agora.rtm;

public class RtmMessage {
    private String text;

    RtmMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
