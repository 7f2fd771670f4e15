// Stand-in for the Agora RTM SDK: SendMessageOptions. The in-process RTM keeps no offline messages or
// history, so a message to an offline peer fails whatever these say.
package io.agora.rtm;

public class SendMessageOptions {
    public boolean enableOfflineMessaging;
    public boolean enableHistoricalMessaging;
}
