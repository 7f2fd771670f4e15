// Stand-in for the Qiniu streaming SDK's environment (com.qiniu.pili.droid.streaming): its log level
// and log file switch, kept here as the log filter for the stand-ins' own logging.
package com.qiniu.pili.droid.streaming;

import android.util.Log;

public class StreamingEnv {
    private static int logLevel = Log.INFO;
    private static boolean logFile;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void startLogFile() {
        logFile = true;
        Log.println(logLevel, "StreamingEnv", "log file started");
    }

    public static void stopLogFile() {
        if (logFile) {
            Log.println(logLevel, "StreamingEnv", "log file stopped");
        }
        logFile = false;
    }
}
