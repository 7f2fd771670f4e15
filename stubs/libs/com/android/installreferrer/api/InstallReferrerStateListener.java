// Stand-in for the Play Install Referrer library (com.android.installreferrer.api): no Play Store here, so
// the details come from this install itself (its install time and version) and no campaign referred it.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
