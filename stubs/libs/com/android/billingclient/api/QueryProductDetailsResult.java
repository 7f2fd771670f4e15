// Stand-in for Google Play Billing (com.android.billingclient.api, 8.x API): no Play Store here, so the store answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetails;
    private final List<Object> unfetchedProducts;

    QueryProductDetailsResult(List<ProductDetails> productDetails, List<Object> unfetchedProducts) {
        this.productDetails = productDetails;
        this.unfetchedProducts = unfetchedProducts;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetails;
    }

    public List<Object> getUnfetchedProductList() {
        return unfetchedProducts;
    }
}
