/*
 * Keeps only the gift packs Play returned details for, copies Play's price data onto each, stores
 * them as the activity's pkgList and calls onPkgListLoaded. A failed query or empty details leave
 * pkgList unchanged and skip the callback.
 */
package com.qy.viso.pay.activity;

import com.android.billingclient.api.BillingResult;
import com.qy.viso.common.bean.pay.GoogleBillingProduct;
import com.qy.viso.common.bean.pay.PayBase;
import com.qy.viso.common.bean.pay.PayPkg;
import com.qy.viso.utils.manager.BillingHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PayPkgPriceTask implements Runnable {
   final PayPkgCallback callback;
   final BillingResult result;
   final List details;
   final List pkgs;

   PayPkgPriceTask(PayPkgCallback callback, BillingResult result, List details, List pkgs) {
      this.callback = callback;
      this.result = result;
      this.details = details;
      this.pkgs = pkgs;
   }

   @Override
   public void run() {
      if (this.result.getResponseCode() == 0) {
         if (!this.details.isEmpty()) {
            Map<String, GoogleBillingProduct> productMap = BillingHelper.indexProductsById(this.details);
            List<PayBase> validPkgs = new ArrayList();
            Iterator iterator = this.pkgs.iterator();

            while(iterator.hasNext()) {
               PayPkg pkg = (PayPkg)iterator.next();
               GoogleBillingProduct product = (GoogleBillingProduct)productMap.get(pkg.getProduct_id());
               if (product != null) {
                  pkg.setPrice(product.getFormattedPrice());
                  pkg.setPriceAmountMicros(product.getPriceAmountMicros());
                  pkg.setPriceCurrencyCode(product.getPriceCurrencyCode());
                  pkg.setBillingProduct(product);
                  validPkgs.add(pkg);
               }
            }

            // reopenDialogTask searches this list to show a pack's detail dialog after a purchase.
            this.callback.activity.pkgList = validPkgs;
            this.callback.activity.onPkgListLoaded();
         }

      }
   }
}
