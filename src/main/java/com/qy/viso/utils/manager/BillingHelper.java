/*
 * Static helpers around the Play Billing client that build the query, purchase and
 * pending-purchase parameter objects and turn product-detail results into GoogleBillingProduct
 * values. queryProductDetails drops blank ids and sends one asynchronous query. Its callback maps
 * each ProductDetails through toProduct, which picks one offer and one price per product and
 * returns null to drop products that have no usable offer. The class has no fields, and
 * indexProductsById turns the resulting list into a map keyed by product id.
 */
package com.qy.viso.utils.manager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.qy.viso.common.bean.pay.GoogleBillingProduct;
import tc.StringEncoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BillingHelper {

    /**
     * Receives the billing result, the converted products with unusable ones already left out, and
     * the unfetched product list passed straight through from the query result.
     */
    public interface QueryResultCallback {

        void onResult(BillingResult billingResult, List<GoogleBillingProduct> products, List unfetchedProductIds);
    }

    /**
     * Only the product type is set, so one call lists owned purchases of a single type.
     */
    public static QueryPurchasesParams buildQueryPurchasesParams(String productType) {
        return QueryPurchasesParams.newBuilder()
            .setProductType(productType)
            .build();
    }

    /**
     * Builds launch params for exactly one product. The offer token is set only when it is
     * non-null and non-empty, so a product whose offer carried no token launches on its product
     * details alone.
     */
    public static BillingFlowParams buildPurchaseParams(GoogleBillingProduct product,
                                                        String personalizedUserId) {
        BillingFlowParams.ProductDetailsParams.Builder productParams =
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(product.getProductDetails());
        if (product.getOfferToken() != null && product.getOfferToken().length() > 0) {
            productParams.setOfferToken(product.getOfferToken());
        }

        BillingFlowParams.Builder billingParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(Collections.singletonList(productParams.build()));

        // When StringEncoder.getEncodedUserId() returns a value, that value becomes the account id
        // and personalizedUserId becomes the profile id. When it returns null, personalizedUserId
        // becomes the account id and no profile id is set.
        String encodedUserId = StringEncoder.getEncodedUserId();
        if (encodedUserId != null) {
            billingParams.setObfuscatedAccountId(encodedUserId)
                .setObfuscatedProfileId(personalizedUserId);
        } else {
            billingParams.setObfuscatedAccountId(personalizedUserId);
        }

        return billingParams.build();
    }

    /**
     * Enables pending purchases for one-time products, and no other option is set.
     */
    public static PendingPurchasesParams buildClientParams() {
        return PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .build();
    }

    /**
     * Each product is keyed by getProductId(), and with duplicate ids a later product replaces an
     * earlier one. The unchecked cast means a non-GoogleBillingProduct element throws
     * ClassCastException inside the loop.
     */
    public static Map indexProductsById(List products) {
        Map productsById = new HashMap<>();
        for (GoogleBillingProduct product : (List<GoogleBillingProduct>)products) {
            productsById.put(product.getProductId(), product);
        }
        return productsById;
    }

    public static void queryProductDetails(BillingClient billingClient,
                                           List productIds,
                                           String productType,
                                           QueryResultCallback callback) {
        List productParams = new ArrayList<>();
        for (String productId : (List<String>)productIds) {
            // Null or empty ids are skipped before they reach the builder, and every remaining id
            // gets the same productType. If all ids are blank, the query is still sent with an
            // empty product list.
            if (productId == null || productId.length() == 0) {
                continue;
            }
            productParams.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build());
        }

        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder()
                    .setProductList(productParams)
                    .build(),
                (billingResult, queryResult) ->
                    callback.onResult(billingResult, toProducts(queryResult), queryResult.getUnfetchedProductList()));
    }

    /**
     * Keeps the query's order and leaves out products for which toProduct returns null, so the
     * result can be shorter than the details list.
     */
    private static List toProducts(QueryProductDetailsResult queryResult) {
        List products = new ArrayList<>();
        for (ProductDetails productDetails : (List<ProductDetails>)queryResult.getProductDetailsList()) {
            GoogleBillingProduct product = toProduct(productDetails);
            if (product != null) {
                products.add(product);
            }
        }
        return products;
    }

    private static GoogleBillingProduct toProduct(ProductDetails productDetails) {
        // Only the type string "inapp" takes the one-time path, and any other type falls through
        // to the subscription path below.
        if ("inapp".equals(productDetails.getProductType())) {
            List offers = productDetails.getOneTimePurchaseOfferDetailsList();
            // The first element of the list is used, and the single offer only when that list is null or empty. If
            // neither yields an offer, the product is dropped.
            ProductDetails.OneTimePurchaseOfferDetails offer =
                (offers == null || offers.isEmpty())
                    ? productDetails.getOneTimePurchaseOfferDetails()
                    : (ProductDetails.OneTimePurchaseOfferDetails)offers.get(0);
            if (offer == null) {
                return null;
            }
            return new GoogleBillingProduct(
                productDetails,
                offer.getOfferToken(),
                offer.getFormattedPrice(),
                offer.getPriceCurrencyCode(),
                offer.getPriceAmountMicros()
            );
        }

        // A subscription with no offer details is dropped.
        List offers = productDetails.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            return null;
        }
        // Prefer an offer without an offer id, falling back to the first one
        ProductDetails.SubscriptionOfferDetails offer =
            (ProductDetails.SubscriptionOfferDetails)offers.get(0);
        for (ProductDetails.SubscriptionOfferDetails candidate :
            (List<ProductDetails.SubscriptionOfferDetails>)offers) {
            // Example: offers [A with id "x", B with null id] select B. If every offer has an id,
            // A stays selected as the first.
            if (candidate.getOfferId() == null) {
                offer = candidate;
                break;
            }
        }

        // A null from getPricingPhases() would throw here. A null or empty phase list returns null, which
        // drops the product.
        List phases = offer.getPricingPhases().getPricingPhaseList();
        if (phases == null || phases.isEmpty()) {
            return null;
        }

        // The last pricing phase carries the recurring price
        ProductDetails.PricingPhase finalPhase =
            (ProductDetails.PricingPhase)phases.get(phases.size() - 1);
        // Example: phases [trial at 0 micros, recurring at 4990000 micros] give a price amount of
        // 4990000 and the recurring phase's formatted price and currency.
        return new GoogleBillingProduct(
            productDetails,
            offer.getOfferToken(),
            finalPhase.getFormattedPrice(),
            finalPhase.getPriceCurrencyCode(),
            finalPhase.getPriceAmountMicros()
        );
    }
}
