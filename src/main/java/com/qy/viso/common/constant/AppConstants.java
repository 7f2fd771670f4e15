package com.qy.viso.common.constant;

/**
 * Fixed values the server and the screens agree on.
 */
public final class AppConstants {

    private AppConstants() {
    }

    /** The sex field of a user: 1 male, 2 female. */
    public enum Sex {
        MALE(1), FEMALE(2);

        private final int value;

        Sex(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The realpersoncomplete field: 1 once the real-person check passed, else 0. */
    public enum RealPersonVerify {
        NOT(0), YES(1);

        private final int value;

        RealPersonVerify(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Where a user page was opened from; sent with the page and logged in analytics. */
    public enum UserInfoTrackingType {
        RECOMMEND("recommend"), VIDEOBTN("videobtn"), FEEDVIDEOBTN("feedvideobtn"), SEARCH("search");

        private final String value;

        UserInfoTrackingType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
