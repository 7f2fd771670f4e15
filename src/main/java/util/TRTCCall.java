package util;

/**
 * State the chat screen shares with the call: the honour frame of the signed-in user's avatar
 * (from /account/userinfo) and whether a call started from the chat is running.
 */
public class TRTCCall {
    public static String honourHead = "";
    public static boolean isRun;
}
