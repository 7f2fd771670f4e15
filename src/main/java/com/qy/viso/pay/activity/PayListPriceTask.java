/*
 * Applies Play product details to the server's coin items and installs the result as the
 * activity's RecyclerView adapter. Items Play did not return are dropped, so only items with Play
 * data are listed. The task runs on the UI thread, posted by PayListCallback, and then starts the
 * gift-pack load when the activity asks for it.
 */
package com.qy.viso.pay.activity;

import com.android.billingclient.api.BillingResult;
import com.qy.viso.common.bean.pay.GoogleBillingProduct;
import com.qy.viso.common.bean.pay.Pay;
import com.qy.viso.common.bean.pay.PayBase;
import com.qy.viso.pay.adapter.PayAdapter;
import com.qy.viso.utils.manager.BillingHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PayListPriceTask implements Runnable {
    final PayListCallback callback;
    final BillingResult result;
    final List details;
    final List payList;

    PayListPriceTask(PayListCallback callback, BillingResult result, List details, List payList) {
        this.callback = callback;
        this.result = result;
        this.details = details;
        this.payList = payList;
    }

    @Override
    public void run() {
        // The progress dialog is hidden in both branches. A failed query or empty details leave
        // any earlier adapter in place.
        if (this.result.getResponseCode() == 0) {
            this.callback.activity.dismissProgressDialog();
            if (!this.details.isEmpty()) {
                Map<String, GoogleBillingProduct> productMap = BillingHelper.indexProductsById(this.details);
                List<PayBase> validPays = new ArrayList();
                Iterator iterator = this.payList.iterator();

                while (iterator.hasNext()) {
                    Pay pay = (Pay) iterator.next();
                    // Items are matched by product ID through BillingHelper.indexProductsById. A
                    // match copies Play's formatted price, micros, currency and product onto the
                    // item, which startPay and launchPurchase need later.
                    GoogleBillingProduct product = (GoogleBillingProduct) productMap.get(pay.getProduct_id());
                    if (product != null) {
                        pay.setPrice(product.getFormattedPrice());
                        pay.setPriceAmountMicros(product.getPriceAmountMicros());
                        pay.setPriceCurrencyCode(product.getPriceCurrencyCode());
                        pay.setBillingProduct(product);
                        validPays.add(pay);
                    }
                }

                // Each successful load replaces any earlier adapter.
                this.callback.activity.adapter = new PayAdapter(this.callback.activity, validPays, this.callback.activity);
                this.callback.activity.adapter.setClickListener(new PayAdapter.PayAdapterClickListener() {
                    @Override
                    public void onClick(String productId) {
                        // Tapping a row re-fetches that product's price from Play.
                        PayListPriceTask.this.callback.activity.queryInappPrice(productId);
                    }
                });
                this.callback.activity.recyclerView.setAdapter(this.callback.activity.adapter);
                // Gift packs are fetched only after coins are priced.
                if (this.callback.activity.shouldFetchPkgs) {
                    this.callback.activity.fetchPkgList();
                }
            }
        } else {
            this.callback.activity.dismissProgressDialog();
        }

    }
}
