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
 * Audio and video call settings: one switch to take calls as voice only. The state is the
 * "fast_chat_audio" preference that MainActivity fills from /pushsetting/get (only_video 1 means
 * on); a change is sent to /pushsetting/set (status "1" on, "0" off) and stored once the server
 * accepts it. The match screens read the same preference.
 */
public class AudioAndVideoSettingsActivity extends BaseActivity {
    /** The /pushsetting/set type of the voice-only calls setting. */
    static final int TYPE_ONLY_VOICE = 5;
    static final String KEY = "fast_chat_audio";

    private MyItemLayout voiceItem;
    private boolean voiceOnly;
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_settings_list);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.me_title_audio_video);
        findViewById(R.id.top_back).setOnClickListener(v -> finish());
        voiceItem = new MyItemLayout(this);
        voiceItem.setId(R.id.me_settings_switch);
        voiceItem.setTextTitle(getString(R.string.me_item_only_voice));
        ((LinearLayout) findViewById(R.id.me_settings_rows)).addView(voiceItem);
        voiceOnly = (Boolean) UserLoginInfo.getInstance().getSpUtils().get(KEY, Boolean.FALSE);
        showSwitch();
        voiceItem.setRightImgClick(v -> save(!voiceOnly));
    }

    private void showSwitch() {
        voiceItem.setRightImg(getResources().getDrawable(voiceOnly ? R.drawable.on : R.drawable.off));
    }

    private void save(final boolean on) {
        if (saving) {
            return;
        }
        saving = true;
        HashMap<String, String> params = AppUtils.getBaseParams();
        params.put("type", String.valueOf(TYPE_ONLY_VOICE));
        params.put("status", on ? "1" : "0");
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/pushsetting/set"), new RequestParams(params),
                new BaseJsonHandler<HttpBaseResponse>(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        saving = false;
                        if (response.getResult() == 1) {
                            voiceOnly = on;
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
