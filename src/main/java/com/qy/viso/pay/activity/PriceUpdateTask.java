/*
 * Applies a single-product Play price lookup to the list. On success it takes the formatted price
 * of the first returned product, updates that product's row by ID and refreshes the whole adapter.
 * It does nothing on failure, on an empty result or before an adapter exists.
 */
package com.qy.viso.pay.activity;

import com.android.billingclient.api.BillingResult;
import com.qy.viso.common.bean.pay.GoogleBillingProduct;

import java.util.List;

class PriceUpdateTask implements Runnable {
    final PayBaseActivity activity;
    final BillingResult result;
    final List products;
    final String productId;

    PriceUpdateTask(PayBaseActivity activity, BillingResult result, List products, String productId) {
        this.activity = activity;
        this.result = result;
        this.products = products;
        this.productId = productId;
    }

    @Override
    public void run() {
        if (result.getResponseCode() == 0 && !products.isEmpty() && activity.adapter != null) {
            String realPrice = ((GoogleBillingProduct) products.get(0)).getFormattedPrice();
            activity.adapter.updatePrice(productId, realPrice);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
