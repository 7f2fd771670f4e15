package com.qy.viso.settings.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.MassBean;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.settings.adapter.MassListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.AppUtils;

/**
 * The user's greeting templates (sent by the say-hi and bulk greeting jobs): the list from
 * /message/tmpList, a new text template through /message/addTmp, and delete through
 * /message/delTmp. The list reloads after each change.
 */
public class AddMassActivity extends BaseActivity {
    private MassListAdapter adapter;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mass);
        findViewById(R.id.top_back).setOnClickListener(v -> finish());
        input = findViewById(R.id.mass_input);
        RecyclerView list = findViewById(R.id.mass_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MassListAdapter(R.layout.mass_list_item, new ArrayList<MassBean.DataDTO>());
        adapter.setOnItemChildClickListener((a, view, position) -> {
            MassBean.DataDTO item = adapter.getItem(position);
            if (item != null) {
                post("/message/delTmp", "id", item.getId());
            }
        });
        list.setAdapter(adapter);
        findViewById(R.id.mass_add).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                AppUtils.showToast(R.string.me_mass_hint);
                return;
            }
            input.setText("");
            post("/message/addTmp", "tmp", text);
        });
        load();
    }

    private void load() {
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/message/tmpList"), new RequestParams(AppUtils.getBaseParams()),
                new BaseJsonHandler<MassBean>(MassBean.class) {
                    @Override
                    public void onSuccess(MassBean response) {
                        if (response.getResult() == 1) {
                            adapter.setNewData(response.getData() == null
                                    ? new ArrayList<MassBean.DataDTO>() : response.getData());
                        } else {
                            AppUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        AppUtils.showToast(R.string.fail_to_net);
                    }
                });
    }

    /** Sends one change (a text template is type "1") and reloads the list once it is accepted. */
    private void post(String path, String key, String value) {
        HashMap<String, String> params = AppUtils.getBaseParams();
        params.put(key, value);
        if ("tmp".equals(key)) {
            params.put("type", "1");
        }
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl(path), new RequestParams(params),
                new BaseJsonHandler<HttpBaseResponse>(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            load();
                        } else {
                            AppUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        AppUtils.showToast(R.string.fail_to_net);
                    }
                });
    }
}
