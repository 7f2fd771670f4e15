package io.agora.vlive.protocol.model.response;

/**
 * Reply of /live/pk/getPkProcess: the phases a PK runs through and the delay before it starts.
 */
public class PKProcessResponse extends Response {
    public PKProcessData data;

    public static class PKProcessData {
        public PKProcess[] list;
        public int delaySecond;
    }

    /** One phase: its timer status (as time_left_status reports it), its length and the shown countdown. */
    public static class PKProcess {
        public int status;
        public int seconds;
        public int countdownSeconds;

        public PKProcess() {
        }

        public PKProcess(int status, int seconds, int countdownSeconds) {
            this.status = status;
            this.seconds = seconds;
            this.countdownSeconds = countdownSeconds;
        }
    }
}
