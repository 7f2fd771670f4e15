package com.android.billingclient.api;

/** Test-only access to the billing stand-in's paid switch (package-private in BillingClient). */
public final class BillingTestSwitch {

    private BillingTestSwitch() {
    }

    public static void setPaid(boolean paid) {
        BillingClient.paidForTests = paid;
    }
}
