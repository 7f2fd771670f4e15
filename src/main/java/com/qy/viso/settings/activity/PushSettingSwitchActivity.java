/*
 * Shows one switch row whose drawable follows isOn, read from the Boolean preference named key
 * when the screen is created. A tap calls save with the opposite value. save posts type and the
 * matching status string, and only when the response result is 1 does it change isOn, write the
 * preference and redraw. The saving flag allows one request at a time and is cleared on success
 * and on failure. Subclasses pass every constant through the constructor.
 */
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
 * A settings screen with one push-setting switch. The state is a preference that MainActivity fills
 * from /pushsetting/get; a change is sent to /pushsetting/set with the setting's type and status and
 * stored once the server accepts it.
 */
public abstract class PushSettingSwitchActivity extends BaseActivity {
    /**
     * String resource ids of the screen title and of the row label.
     */
    private final int titleRes;
    private final int itemRes;
    /**
     * Sent as the type parameter of /pushsetting/set; key names the preference that holds the
     * Boolean state.
     */
    private final int type;
    private final String key;
    /**
     * The status strings sent for on and off differ per setting, for example "0"/"1" for
     * anti-disturb and "1"/"0" for voice-only calls.
     */
    private final String statusOn;
    private final String statusOff;

    private MyItemLayout item;
    /**
     * Mirrors the shown drawable and changes only after the server accepts a change.
     */
    private boolean isOn;
    /**
     * True while a request is pending; taps do nothing until it ends.
     */
    private boolean saving;

    protected PushSettingSwitchActivity(int titleRes, int itemRes, int type, String key,
                                        String statusOn, String statusOff) {
        this.titleRes = titleRes;
        this.itemRes = itemRes;
        this.type = type;
        this.key = key;
        this.statusOn = statusOn;
        this.statusOff = statusOff;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_settings_list);
        ((TextView) findViewById(R.id.top_title)).setText(titleRes);
        findViewById(R.id.top_back).setOnClickListener(v -> finish());
        item = new MyItemLayout(this);
        item.setId(R.id.me_settings_switch);
        item.setTextTitle(getString(itemRes));
        ((LinearLayout) findViewById(R.id.me_settings_rows)).addView(item);
        // The stored value is a Boolean, cast back here, and it defaults to false when the
        // preference is absent.
        isOn = (Boolean) UserLoginInfo.getInstance().getSpUtils().get(key, Boolean.FALSE);
        showSwitch();
        // Only the right image, the switch drawable, reacts to taps, not the whole row.
        item.setRightImgClick(v -> save(!isOn));
    }

    private void showSwitch() {
        item.setRightImg(getResources().getDrawable(isOn ? R.drawable.on : R.drawable.off));
    }

    private void save(final boolean on) {
        // Dropping taps while a request is pending keeps two quick taps from sending opposite
        // statuses that could arrive out of order.
        if (saving) {
            return;
        }
        saving = true;
        HashMap<String, String> params = AppUtils.getBaseParams();
        params.put("type", String.valueOf(type));
        // Example: turning anti-disturb on sends type 4 with status "0".
        params.put("status", on ? statusOn : statusOff);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/pushsetting/set"), new RequestParams(params),
                new BaseJsonHandler<HttpBaseResponse>(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        saving = false;
                        // Any other result leaves isOn, the preference and the drawable unchanged
                        // and shows the server's message.
                        if (response.getResult() == 1) {
                            isOn = on;
                            UserLoginInfo.getInstance().getSpUtils().put(key, on);
                            showSwitch();
                        } else {
                            AppUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        saving = false;
                        // After a network failure the switch stays as it was, so the user can tap
                        // again.
                        AppUtils.showToast(R.string.fail_to_net);
                    }
                });
    }
}
