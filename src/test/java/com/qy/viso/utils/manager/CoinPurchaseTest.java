/*
 * Runs a coin purchase end to end against the test backend, first unpaid and then paid, with
 * BillingTestSwitch choosing how a billing flow ends. A BillingClient is connected, and the
 * backend's price list supplies a product id whose details BillingHelper fetches. Each billing
 * flow is then launched with the charge number of a fresh server order. The paid purchase is
 * handed to PayManager.handlePurchaseUpdate, and its success callback marks the point where the
 * coins are checked. BillingTestSwitch is global state, so it is set back to unpaid after the
 * test.
 */
package com.qy.viso.utils.manager;

import testsupport.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingTestSwitch;
import com.android.billingclient.api.Purchase;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.pay.PayCreateResponse;
import com.qy.viso.common.bean.http.pay.PayListResponse;
import com.qy.viso.common.bean.pay.GoogleBillingProduct;
import com.qy.viso.common.bean.pay.PayData;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import app.analytics.PurchaseTracker;
import backend.BackendServer;
import backend.PayApi;
import backend.Store;

/**
 * A coin purchase as the recharge screen runs it: the backend's price list, Play's product
 * details, a server order, the billing flow. Unpaid (the stand-in's answer) ends cancelled with
 * nothing credited; paid (switched on by the test) goes through PayManager's server checks and
 * credits the order's coins once.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinPurchaseTest {

    /**
     * Runs after each test, pass or fail, so that a paid setting cannot carry over into later
     * tests.
     */
    @After
    public void unpaid() {
        BillingTestSwitch.setPaid(false);
    }

    private static void await(Supplier<Boolean> done) {
        // Fails the test with "timed out" if Await.until gives up before the condition holds.
        assertTrue("timed out", Await.until(done::get));
    }

    /**
     * Posts to the backend through ApiClient and waits until the handler stores a response. A
     * failure throws from the callback, so the method returns only a response that reached
     * onSuccess and callers need no null check.
     */
    private static <T extends HttpBaseResponse> T post(String path, HashMap<String, String> params, Class<T> type) {
        AtomicReference<T> out = new AtomicReference<>();
        // The path is appended to a fixed API base, so callers pass only the endpoint path.
        ApiClient.postWithBuvid("https://api.streamapp.example" + path, new RequestParams(params), new BaseJsonHandler<T>(type) {
            @Override
            public void onSuccess(T response) {
                out.set(response);
            }

            @Override
            public void onFailure(Throwable error) {
                throw new AssertionError(path + " failed", error);
            }
        });
        await(() -> out.get() != null);
        return out.get();
    }

    /**
     * Creates a server order for the product on the google_iap channel and returns its charge
     * number. Any result other than 1 fails the test with the server's message.
     */
    private static String createOrder(String productId) {
        HashMap<String, String> p = new HashMap<>();
        p.put("product_id", productId);
        p.put("channel", "google_iap");
        PayCreateResponse order = post("/pay/create", p, PayCreateResponse.class);
        assertEquals(order.getMsg(), 1, order.getResult());
        return order.getData().getCharge_no();
    }

    @Test
    public void unpaidFlowCreditsNothingAndPaidFlowCreditsTheOrderOnce() {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        Store.User user = BackendServer.store().create("coin.buyer@mail.example", "secret1");
        UserLoginInfo.getInstance().setUid(user.uid);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(user));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        List<BillingResult> results = new ArrayList<>();
        List<Purchase> bought = new ArrayList<>();
        // Every purchase update is recorded in results, whether paid or not. Purchases are added
        // only when the listener receives a non-null list.
        BillingClient client = BillingClient.newBuilder(app).enablePendingPurchases(BillingHelper.buildClientParams())
                .setListener((result, purchases) -> {
                    results.add(result);
                    if (purchases != null) {
                        bought.addAll(purchases);
                    }
                }).build();
        AtomicReference<BillingResult> setup = new AtomicReference<>();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                setup.set(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Waits only for the setup to finish; the response code it returns is not checked.
        await(() -> setup.get() != null);

        PayListResponse prices = post("/pay/price_list_v2", new HashMap<>(), PayListResponse.class);
        // The price list must hold four entries. The product id of the first one is used for both
        // flows.
        assertEquals(4, prices.getData().size());
        String productId = prices.getData().get(0).getProduct_id();
        AtomicReference<List<GoogleBillingProduct>> details = new AtomicReference<>();
        // Queries the "inapp" product type. Only the product list is kept; the result and the
        // unfetched list are ignored.
        BillingHelper.queryProductDetails(client, Collections.singletonList(productId), "inapp",
                (result, products, unfetched) -> details.set(products));
        await(() -> details.get() != null);
        GoogleBillingProduct product = details.get().get(0);

        // Unpaid: the flow ends cancelled, nothing is owned or credited.
        client.launchBillingFlow(activity, BillingHelper.buildPurchaseParams(product, createOrder(productId)));
        // The cancelled flow must yield exactly one update, with the code USER_CANCELED, no
        // purchases and no coins.
        await(() -> results.size() == 1);
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, results.get(0).getResponseCode());
        assertTrue(bought.isEmpty());
        assertEquals(0, user.coins);

        // Paid: the purchase carries the order's charge number and the server credits it.
        BillingTestSwitch.setPaid(true);
        // The paid flow gets its own order. saveChargeNo records that order's charge number with
        // the product id in PayManager before the flow starts.
        String chargeNo = createOrder(productId);
        PayManager.getInstance().saveChargeNo(chargeNo, productId);
        client.launchBillingFlow(activity, BillingHelper.buildPurchaseParams(product, chargeNo));
        await(() -> bought.size() == 1);
        Purchase purchase = bought.get(0);
        // PurchaseTracker.getPurchaseToken must give back the charge number that was passed to
        // buildPurchaseParams, which links the purchase to its server order.
        assertEquals(chargeNo, PurchaseTracker.getPurchaseToken(purchase));
        AtomicReference<PayData.PayInfo> credited = new AtomicReference<>();
        // The callback reports PayManager's outcome. onPurchaseFailed throws, so a refused
        // purchase fails the test at once instead of timing out.
        PayManager.getInstance().handlePurchaseUpdate(purchase, client, true, new PayManager.PayCallback() {
            @Override
            public void onPurchaseFailed(Purchase p, boolean current) {
                throw new AssertionError("purchase refused");
            }

            @Override
            public void onPurchaseSucceeded(Purchase p, PayData.PayInfo info, boolean current) {
                credited.set(info);
            }
        });
        await(() -> credited.get() != null);
        assertEquals(productId, credited.get().getProduct_id());
        // 60 coins in total, so the order was credited only once and the unpaid order added
        // nothing.
        assertEquals(60, user.coins);
        List<PayApi.Order> orders = PayApi.ordersOf(user.uid);
        // Two orders exist in creation order. The first, from the cancelled flow, is unpaid; the
        // second is paid and holds the purchase's order id as its transaction number.
        assertEquals(2, orders.size());
        assertTrue(!orders.get(0).paid && orders.get(1).paid);
        assertEquals(purchase.getOrderId(), orders.get(1).transactionNo);
        assertNotNull(purchase.getOrderId());
    }
}
