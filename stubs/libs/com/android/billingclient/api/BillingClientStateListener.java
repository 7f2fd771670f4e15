// Stand-in for Google Play Billing (com.android.billingclient.api, 8.x API): no Play Store here, so the store answers unpaid.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
