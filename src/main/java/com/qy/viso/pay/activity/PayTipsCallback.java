/*
 * Handles the tips response for PayActivity. Only a successful result whose data has isPopup == 1
 * changes the screen: the data is stored on the activity, the notice image is shown with the tip
 * picture, and tapping the image opens the tip URL. A failure only dismisses the progress dialog.
 */
package com.qy.viso.pay.activity;

import android.view.View;

import app.util.ImageLoader;

import com.qy.viso.common.bean.http.pay.PayTipsResponse;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

class PayTipsCallback extends BaseJsonHandler{
        final PayActivity payActivity;
        PayTipsCallback(PayActivity payActivity, Class c) {
            super(c);
            this.payActivity = payActivity;
        }

        @Override
        public void onFailure(Throwable error) {
            payActivity.dismissProgressDialog();
        }

        @Override
        public void onSuccess(HttpBaseResponse response) {
            PayTipsResponse payTipsResponse = (PayTipsResponse) response;
            if (response.getResult() == 1) {
                if (payTipsResponse.getData() != null) {
                    if (payTipsResponse.getData().getIsPopup() == 1) {
                        // The data is stored first so that showPopup and openPopupUrl can use it
                        // later.
                        payActivity.payTipsData = payTipsResponse.getData();
                        payActivity.officeNoticeImage.setVisibility(View.VISIBLE);
                        payActivity.officeNoticeImage.setOnClickListener(v -> payActivity.openPopupUrl());
                        ImageLoader.loadImageWithPlaceholder(payActivity.officeNoticeImage, payTipsResponse.getData().getPics(), 0);
                    }
                }
            }
        }
    }
