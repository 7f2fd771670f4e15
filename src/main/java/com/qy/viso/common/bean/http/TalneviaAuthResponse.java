/*
 * Holds the result of a check. Its data gives a failure message, a numeric failure code, two image
 * urls and a reason number. The code is stored as the raw int and is turned into a FailureAction
 * only when read, so an unknown code still survives parsing and reads back as NONE.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class TalneviaAuthResponse extends HttpBaseResponse implements Serializable {
    private TalneviaAuthData data;

    public TalneviaAuthData getData() {
        return data;
    }

    public void setData(TalneviaAuthData data) {
        this.data = data;
    }

    public static class Failure implements Serializable {
        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * What a failed check asks of the user: nothing (0), record the face video again (1), wait
     * for a manual review (2) or try again later (3).
     */
    public enum FailureAction {
        NONE, RETRY_RECORDING, MANUAL_REVIEW, RETRY_LATER;

        /**
         * Maps a code by its position in the constant list. A code from 1 up to the number of
         * constants minus one picks that constant; for example, 2 gives MANUAL_REVIEW. Codes of 0,
         * negatives and codes of 4 or more give NONE. Reordering or inserting constants changes
         * this mapping.
         */
        public static FailureAction fromCode(int code) {
            return code > 0 && code < values().length ? values()[code] : NONE;
        }
    }

    public static class TalneviaAuthData implements Serializable {
        private Failure failure;
        private int failureAction;
        private String realPerson_img;
        private int reason;
        private String talnevia_img;

        public Failure getFailure() {
            return failure;
        }

        public void setFailure(Failure failure) {
            this.failure = failure;
        }

        public FailureAction getFailureAction() {
            return FailureAction.fromCode(failureAction);
        }

        /**
         * Takes the int from the reply while the getter returns the enum, so the mapper stores the
         * raw number and readers see the mapped action.
         */
        public void setFailureAction(int failureAction) {
            this.failureAction = failureAction;
        }

        public String getRealPerson_img() {
            return realPerson_img;
        }

        public void setRealPerson_img(String realPerson_img) {
            this.realPerson_img = realPerson_img;
        }

        public int getReason() {
            return reason;
        }

        public void setReason(int reason) {
            this.reason = reason;
        }

        public String getTalnevia_img() {
            return talnevia_img;
        }

        public void setTalnevia_img(String talnevia_img) {
            this.talnevia_img = talnevia_img;
        }
    }
}
