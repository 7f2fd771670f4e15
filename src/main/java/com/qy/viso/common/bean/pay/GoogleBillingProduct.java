/*
 * Immutable holder that pairs a Play Billing ProductDetails with one chosen offer token and that
 * offer's price fields, so callers can show a price and start a purchase without reading the offer
 * list again. The product id and name are read from the wrapped ProductDetails, so those two
 * getters throw if it is null.
 */
package com.qy.viso.common.bean.pay;

import com.android.billingclient.api.ProductDetails;

public final class GoogleBillingProduct {

    private final String formattedPrice;
    private final String offerToken;
    /**
     * Price in millionths of the currency unit, as Play Billing reports it: 4990000 means 4.99 in
     * priceCurrencyCode.
     */
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final ProductDetails productDetails;

    public GoogleBillingProduct(
            ProductDetails productDetails,
            String offerToken,
            String formattedPrice,
            String priceCurrencyCode,
            long priceAmountMicros
    ) {
        this.productDetails = productDetails;
        this.offerToken = offerToken;
        this.formattedPrice = formattedPrice;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public String getProductId() {
        return productDetails.getProductId();
    }

    public String getProductName() {
        return productDetails.getName();
    }
}
