/*
 * Handles the server's coin price list. On a non-empty result it collects the non-empty product
 * IDs and, if billing is ready, asks Play for their in-app details. The answer goes to
 * PayListPriceTask on the UI thread. A network failure hides the progress dialog and shows a
 * network toast.
 */
package com.qy.viso.pay.activity;

import android.text.TextUtils;

import com.chat.moko.R;
import com.qy.viso.common.bean.http.pay.PayListResponse;
import com.qy.viso.common.bean.pay.Pay;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.utils.manager.BillingHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util.AppUtils;

import logging.Logger2;

class PayListCallback extends BaseJsonHandler {
   final PayBaseActivity activity;

   PayListCallback(PayBaseActivity activity, Class clazz) {
      super(clazz);
      this.activity = activity;
   }

   @Override
   public void onFailure(Throwable error) {
      this.activity.dismissProgressDialog();
      AppUtils.showToast(R.string.fail_to_net);
   }

   @Override
   public void onSuccess(HttpBaseResponse httpBaseResponse) {
      PayListResponse response = (PayListResponse)httpBaseResponse;
      // Any other result, including an empty list, is ignored.
      if (httpBaseResponse.getResult() == 1 && response.getData() != null && response.getData().size() > 0) {
         try {
            final List<Pay> payList = response.getData();
            List<String> productIds = new ArrayList();
            Iterator iterator = payList.iterator();

            while(iterator.hasNext()) {
               Pay payBase = (Pay)iterator.next();
               if (!TextUtils.isEmpty(payBase.getProduct_id())) {
                  productIds.add(payBase.getProduct_id());
               }
            }

            // Without product IDs or a ready client, no Play query is made.
            if (productIds.size() > 0 && this.activity.billingReady) {
               final PayListCallback callback = this;
               BillingHelper.queryProductDetails(this.activity.billingClient, productIds, "inapp", (result, details, extra) -> {
                  callback.activity.runOnUiThread(new PayListPriceTask(callback, result, details, payList));
               });
            }
         } catch (Exception e) {
            // An exception while preparing the query shows a toast, reports through reportPayError
            // with the tip dialog, and logs the error under the activity's tag.
            AppUtils.showToast(R.string.connect_google_pay_fail);
            this.activity.dismissProgressDialog();
            this.activity.reportPayError("获取Google对应支付列表失败 ", "", true);
            Logger2.getInstance().error(this.activity.logTag, e);
         }

      }
   }
}
