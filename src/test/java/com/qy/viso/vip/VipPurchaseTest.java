package com.qy.viso.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.h5.activity.H5WebViewActivity;
import com.qy.viso.utils.manager.PayManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;
import backend.PayApi;
import backend.Store;
import testsupport.Await;

/**
 * A VIP plan bought from the VIP screen: the server takes the plan's order, the billing stand-in
 * ends the flow unpaid and the app reports the cancel for that order; the terms link opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest {

    @Test
    public void vipPlanRunsToTheUnpaidEndWithItsOrderOnTheServer() {
        BackendServer.start();
        // a VIP screen of an earlier test was never closed: its billing connection ends as a closed screen's does
        PayManager2.getInstance().disconnect();
        Store.User user = BackendServer.store().create("vip.buyer@mail.example", "secret1");
        UserLoginInfo.getInstance().setUid(user.uid);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(user));
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        RecyclerView cards = vip.findViewById(R.id.vip_card_list);
        assertTrue(Await.until(() -> cards.getAdapter().getItemCount() == 3));

        vip.findViewById(R.id.tv_btnMsg).performClick();
        assertTrue(Await.until(() -> PayApi.ordersOf(user.uid).size() == 1));
        PayApi.Order order = PayApi.ordersOf(user.uid).get(0);
        assertTrue(order.productId.startsWith("vicq.vip."));
        assertTrue(Await.until(() -> PayApi.errorReports().contains(user.uid + " " + order.chargeNo + " cancel")));
        assertFalse(order.paid);

        // taps closer than 2 s apart count as one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        vip.findViewById(R.id.vip_message1).performClick();
        Intent terms = shadowOf(vip).getNextStartedActivity();
        assertEquals(H5WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertTrue(terms.getStringExtra("hall_master_data").startsWith("https://"));
    }
}
