/*
 * Positive-button handler of the delete confirmation built by DynamicListAdapter.confirmDelete; a
 * tap posts the moment's dynamic_id to the delete endpoint.
 */
package com.qy.viso.dynamic.adapter;

import android.view.View;

import com.loopj.android.http.RequestParams;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.dynamic.Dynamic;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.HashMap;

import app.util.AppUtils;

class DeleteDynamicClickListener implements View.OnClickListener {
    /**
     * These fields are read by DeleteDynamicCallback, which dismisses the dialog and locates the
     * row only after the server confirms the delete.
     */
    final DefaultDialog dialog;
    final Dynamic dynamic;
    final DynamicListAdapter adapter;
    final int position;

    DeleteDynamicClickListener(DynamicListAdapter adapter, Dynamic dynamic, DefaultDialog dialog, int position) {
        this.adapter = adapter;
        this.dynamic = dynamic;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        HashMap map = AppUtils.createParams();
        map.put("dynamic_id", dynamic.getDynamic_id());
        ApiClient.post(ApiDomains.buildApiUrl("/feed/dynamic/delete"),new RequestParams(map),new DeleteDynamicCallback(this,HttpBaseResponse.class));
    }
}
