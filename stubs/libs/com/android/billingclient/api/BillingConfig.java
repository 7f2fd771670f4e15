// Stand-in for Google Play Billing (com.android.billingclient.api, 8.x API): no Play Store here, so the store answers unpaid.
package com.android.billingclient.api;

public final class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
