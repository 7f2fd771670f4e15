package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.galdelia.android.GaldeliaSDK;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A Play purchase is reported to attribution once per order, from the metadata cached at checkout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PurchaseTrackerTest {

    @Test
    public void aPendingPurchaseIsReportedOnceForItsOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.3301-0001\",\"productId\":\"coins_100\","
                + "\"purchaseToken\":\"tok-1\",\"purchaseState\":0,\"obfuscatedAccountId\":\"2024061512000000000001\"}", "sig");
        int before = GaldeliaSDK.recordedEvents().size();

        // the pending key is the order number the billing flow carried
        String chargeNo = PurchaseTracker.getPurchaseToken(purchase);
        assertEquals("2024061512000000000001", chargeNo);
        PurchaseTracker.cachePendingPurchase(context, chargeNo, "coins_100", "100 coins", 4_990_000L, "USD", "coin_recharge");
        assertTrue(PurchaseTracker.trackPendingPurchase(context, purchase, chargeNo));
        // a repeat of the same order counts as done and sends nothing; the pending entry is gone
        assertTrue(PurchaseTracker.trackVerifiedPurchase(context, purchase, chargeNo, "coins_100", "100 coins",
                4_990_000L, "USD", "coin_recharge"));
        assertFalse(PurchaseTracker.trackPendingPurchase(context, purchase, chargeNo));

        List<String> sent = GaldeliaSDK.recordedEvents().subList(before, GaldeliaSDK.recordedEvents().size());
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).startsWith("transaction coins_100 1x4.99 USD signed"));
    }
}
