/*
 * Handles the server's gift-pack list like the coin list: it collects non-empty product IDs, asks
 * Play for in-app details, and passes them to PayPkgPriceTask on the UI thread. Unlike the coin
 * path, it does not check billingReady. A network failure only shows a toast.
 */
package com.qy.viso.pay.activity;

import android.text.TextUtils;

import com.chat.moko.R;
import com.qy.viso.common.bean.http.pay.PayPkgResponse;
import com.qy.viso.common.bean.pay.PayPkg;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.utils.manager.BillingHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util.AppUtils;

import logging.Logger2;

class PayPkgCallback extends BaseJsonHandler {
   final PayBaseActivity activity;

   PayPkgCallback(PayBaseActivity activity, Class clazz) {
      super(clazz);
      this.activity = activity;
   }

   @Override
   public void onFailure(Throwable error) {
      AppUtils.showToastText(this.activity.getString(R.string.fail_to_net));
   }

   @Override
   public void onSuccess(HttpBaseResponse httpBaseResponse) {
      PayPkgResponse response = (PayPkgResponse)httpBaseResponse;
      // Nothing happens unless the result is 1 and the list is non-empty.
      if (httpBaseResponse.getResult() == 1 && response.getData() != null && response.getData().getList() != null && response.getData().getList().size() > 0) {
         try {
            final List<PayPkg> payList = response.getData().getList();
            List<String> productIds = new ArrayList();
            Iterator iterator = payList.iterator();

            while(iterator.hasNext()) {
               PayPkg payBase = (PayPkg)iterator.next();
               if (!TextUtils.isEmpty(payBase.getProduct_id())) {
                  productIds.add(payBase.getProduct_id());
               }
            }

            if (!productIds.isEmpty()) {
               final PayPkgCallback callback = this;
               BillingHelper.queryProductDetails(this.activity.billingClient, productIds, "inapp", (result, details, extra) -> {
                  callback.activity.runOnUiThread(new PayPkgPriceTask(callback, result, details, payList));
               });
            }
         } catch (Exception e) {
            // An exception while preparing the query shows a toast, hides the progress dialog,
            // reports with the tip dialog and logs the error.
            AppUtils.showToast(R.string.connect_google_pay_fail);
            this.activity.dismissProgressDialog();
            this.activity.reportPayError("获取Google对应礼包列表失败", "", true);
            Logger2.getInstance().error(this.activity.logTag, e);
         }

      }
   }
}
