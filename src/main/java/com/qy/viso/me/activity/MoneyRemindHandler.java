package com.qy.viso.me.activity;

import android.text.TextUtils;

import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import app.util.AppUtils;
import logging.Logger2;

/**
 * Reply of /dialog/moneyRemindNow, asked for after the task reward's gift animation: a reminder
 * text in msg is shown to the user; a failed request is only logged.
 */
public class MoneyRemindHandler extends BaseJsonHandler<HttpBaseResponse> {

    public MoneyRemindHandler(Class<HttpBaseResponse> clazz) {
        super(clazz);
    }

    @Override
    public void onSuccess(HttpBaseResponse response) {
        if (response.getResult() == 1 && !TextUtils.isEmpty(response.getMsg())) {
            AppUtils.showToast(response.getMsg());
        }
    }

    @Override
    public void onFailure(Throwable error) {
        Logger2.getInstance().log("moneyRemindNow failed: " + error);
    }
}
