// Stand-in for the Play Install Referrer library (com.android.installreferrer.api): no Play Store here, so
// the details come from this install itself (its install time and version) and no campaign referred it.
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String installReferrer;
    private final long installBeginSeconds;
    private final String installVersion;

    ReferrerDetails(String installReferrer, long installBeginSeconds, String installVersion) {
        this.installReferrer = installReferrer;
        this.installBeginSeconds = installBeginSeconds;
        this.installVersion = installVersion;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return 0L;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginSeconds;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return 0L;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return installBeginSeconds;
    }

    public String getInstallVersion() {
        return installVersion;
    }

    public boolean getGooglePlayInstantParam() {
        return false;
    }
}
