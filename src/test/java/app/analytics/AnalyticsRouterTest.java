/*
 * Checks that a login and a completed purchase sent through AnalyticsRouter each arrive as one
 * recorded attribution SDK event, and that a purchase with an empty currency adds nothing. The
 * SDK's recorded-event list is read before and after, so events left there by earlier tests do not
 * count.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galdelia.android.GaldeliaSDK;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Login and purchase attribution as AnalyticsEvents and PurchaseTracker send it (Galdelia path). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnalyticsRouterTest {

    @Test
    public void loginAndCompletePurchasesReachTheAttributionSdk() {
        Context context = RuntimeEnvironment.getApplication();
        // Marks where this test's events begin in the SDK's shared recorded list.
        int before = GaldeliaSDK.recordedEvents().size();

        AnalyticsRouter.trackLogin(context, "google", "42");
        // a purchase without a currency is refused before the SDK is asked
        assertFalse(AnalyticsRouter.trackPurchase(context, "coins_100", "", 4.99, "{}", "sig", "GPA.1"));
        assertTrue(AnalyticsRouter.trackPurchase(context, "coins_100", "USD", 4.99, "{}", "sig", "GPA.1"));

        List<String> events = GaldeliaSDK.recordedEvents().subList(before, GaldeliaSDK.recordedEvents().size());
        // Two events, not three: the refused purchase must add nothing, so only the login and the
        // USD purchase remain, in that order.
        assertEquals(2, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("login google customer=42"));
        // The purchase call takes no customer id, yet the transaction must carry customer=42, so
        // the test relies on the login having run first.
        assertTrue(events.get(1), events.get(1).startsWith("transaction coins_100 1x4.99 USD signed customer=42"));
    }
}
