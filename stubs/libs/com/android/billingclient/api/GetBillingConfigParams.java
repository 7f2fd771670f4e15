// Stand-in for Google Play Billing (com.android.billingclient.api, 8.x API): no Play Store here, so the store answers unpaid.
package com.android.billingclient.api;

public final class GetBillingConfigParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public GetBillingConfigParams build() {
            return new GetBillingConfigParams();
        }
    }
}
