package com.qy.viso.settings.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.me.view.MyItemLayout;

import java.util.HashMap;

import app.util.AppUtils;

/**
 * Anti-disturb: one switch that keeps chat messages from disturbing the user. The state is the
 * "setting_prevent" preference that MainActivity fills from /pushsetting/get; a change is sent to
 * /pushsetting/set (status "0" turns a setting on, "1" off, as on the push settings screen) and
 * stored once the server accepts it.
 */
public class AntiDisturbActivity extends BaseActivity {
    /** The /pushsetting/set type of the chat do-not-disturb setting. */
    static final int TYPE_IM_DND = 4;
    static final String KEY = "setting_prevent";

    private MyItemLayout dndItem;
    private boolean dndOn;
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_settings_list);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.me_title_anti_disturb);
        findViewById(R.id.top_back).setOnClickListener(v -> finish());
        dndItem = new MyItemLayout(this);
        dndItem.setId(R.id.me_settings_switch);
        dndItem.setTextTitle(getString(R.string.me_item_anti_disturb));
        ((LinearLayout) findViewById(R.id.me_settings_rows)).addView(dndItem);
        dndOn = (Boolean) UserLoginInfo.getInstance().getSpUtils().get(KEY, Boolean.FALSE);
        showSwitch();
        dndItem.setRightImgClick(v -> save(!dndOn));
    }

    private void showSwitch() {
        dndItem.setRightImg(getResources().getDrawable(dndOn ? R.drawable.on : R.drawable.off));
    }

    private void save(final boolean on) {
        if (saving) {
            return;
        }
        saving = true;
        HashMap<String, String> params = AppUtils.getBaseParams();
        params.put("type", String.valueOf(TYPE_IM_DND));
        params.put("status", on ? "0" : "1");
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/pushsetting/set"), new RequestParams(params),
                new BaseJsonHandler<HttpBaseResponse>(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        saving = false;
                        if (response.getResult() == 1) {
                            dndOn = on;
                            UserLoginInfo.getInstance().getSpUtils().put(KEY, on);
                            showSwitch();
                        } else {
                            AppUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        saving = false;
                        AppUtils.showToast(R.string.fail_to_net);
                    }
                });
    }
}
