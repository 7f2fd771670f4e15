/*
 * Shows three privacy switches and a blacklist link, and keeps each switch in step with the
 * server. Location hiding starts from the stored hidden_location preference, which onCreate reads
 * before initViews draws it. The online-status and trace switches are fetched from the server, but
 * only for the rows initViews makes visible. A tap sends the toggled value through setPushSetting,
 * setLineStateHidden or setFootprintHidden. The matching field and image change only when the
 * reply has result 1, so a failed or rejected request leaves the old state, and each toggle reads
 * its field to pick the value it asks for next.
 */
package com.qy.viso.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.TaskMyResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.constant.UserSession;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.me.view.MyItemLayout;
import com.qy.viso.settings.activity.BlackListActivity;

import java.util.HashMap;

import app.util.AppUtils;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {
    private ImageView positionImage;
    /**
     * True while location hiding is on. It is loaded from preferences in onCreate and afterwards
     * changes only when the server accepts a change.
     */
    private boolean hiddenLocation;
    private ImageView lineStateImage;
    /**
     * Online-status value last confirmed by the server. loadLineStatus and a successful
     * setLineStateHidden set it, and a tap requests its opposite.
     */
    private boolean lineStateOn;
    private ImageView footprintImage;
    /**
     * Trace value last confirmed by the server, kept the same way as lineStateOn by
     * loadFootprintStatus and setFootprintHidden.
     */
    private boolean footprintOn;
    private MyItemLayout blacklistItem;
    private RelativeLayout reOnlineLayout;
    private RelativeLayout footOnlineLayout;

    /**
     * Draws a switch as on or off. Every place that changes a switch field calls this with the
     * same value, so the field and the image agree.
     */
    private void setImageSwitch(ImageView view, boolean isOn) {
        if (isOn) {
            view.setImageDrawable(getResources().getDrawable(R.drawable.on));
        } else {
            view.setImageDrawable(getResources().getDrawable(R.drawable.off));
        }
    }

    /**
     * Fetches the online-status setting. Only a reply with result 1 touches the switch: data 1
     * turns it on and any other data value turns it off. Other results and network failures leave
     * both lineStateOn and the image as they were.
     */
    public void loadLineStatus() {
        HashMap<String, String> params = AppUtils.createParams();
        String url = ApiDomains.buildApiUrl("/v1-1/user/isSetHideLine");
        ApiClient.postWithBuvid(url, new RequestParams(params), new BaseJsonHandler(TaskMyResponse.class) {
            @Override
            public void onFailure(Throwable error) {

            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                TaskMyResponse res = (TaskMyResponse) response;
                if(response.getResult() == 1){
                    if(res.getData() == 1){
                        lineStateOn = true;
                        setImageSwitch(lineStateImage,true);

                    }else{
                        lineStateOn = false;
                        setImageSwitch(lineStateImage,false);
                    }
                }

            }
        });
    }

    /**
     * Same flow as loadLineStatus for the trace setting, writing footprintOn and footprintImage
     * instead.
     */
    public void loadFootprintStatus() {
        HashMap<String, String> params = AppUtils.createParams();
        String url = ApiDomains.buildApiUrl("/v1-1/user/isSetHideTrace");
        ApiClient.postWithBuvid(url, new RequestParams(params), new BaseJsonHandler(TaskMyResponse.class) {
            @Override
            public void onFailure(Throwable error) {

            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if(response.getResult() == 1){
                    if(((TaskMyResponse) response).getData() == 1){
                        footprintOn = true;
                        setImageSwitch(footprintImage,true);

                    }else{
                        footprintOn = false;
                        setImageSwitch(footprintImage,false);
                    }
                }

            }
        });
    }

    /**
     * Sends a push setting of the given type, with isChecked true sent as status "0" and false as
     * status "1". The request goes out for any type, but in the reply only type 10 changes local
     * state.
     */
    public void setPushSetting(final int type, final boolean isChecked) {

        HashMap<String, String> params = AppUtils.createParams();
        params.put("type", "" + type);
        if (isChecked) {
            params.put("status", "0");
        } else {
            params.put("status", "1");
        }
        String url = ApiDomains.buildApiUrl("/pushsetting/set");
        ApiClient.postWithBuvid(url, new RequestParams(params), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // On network failure only a toast appears, and the switch keeps its old value.
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    // type 10 is the location-hiding setting
                    if (type == 10) {

                        // Only after result 1 do hiddenLocation and the image take the requested
                        // value, and the value get stored under hidden_location, which
                        // onCreate reads back.
                        hiddenLocation = isChecked;
                        setImageSwitch(positionImage, hiddenLocation);
                        UserLoginInfo.getInstance().getSpUtils().put("hidden_location",hiddenLocation);

                    }
                }
            }
        });
    }


    /**
     * Asks the server to hide the trace (status "1") or show it (status "0"). On result 1,
     * footprintOn and the image take isHidden; any other result leaves them unchanged.
     */
    public void setFootprintHidden( final boolean isHidden) {

        HashMap<String, String> params = AppUtils.createParams();
        if (!isHidden) {
            params.put("status", "0");
        } else {
            params.put("status", "1");
        }
        String url = ApiDomains.buildApiUrl("/v1-1/user/setHideTrace");
        ApiClient.postWithBuvid(url, new RequestParams(params), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {

                    footprintOn = isHidden;
                    setImageSwitch(footprintImage, isHidden);

                }
            }
        });
    }

    /**
     * Same request shape for the online-status setting: isChecked true sends status "1" and false
     * sends "0".
     */
    public void setLineStateHidden (
            final boolean isChecked) {

        HashMap<String, String> params = AppUtils.createParams();
        if (!isChecked) {
            params.put("status", "0");
        } else {
            params.put("status", "1");
        }
        String url = ApiDomains.buildApiUrl("/v1-1/user/setHideLine");
        ApiClient.postWithBuvid(url, new RequestParams(params), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {

                        lineStateOn = isChecked;
                        setImageSwitch(lineStateImage, isChecked);
                    // When the session holds a pay proportion object, its hidden flag is set to
                    // the new value too; when it holds none, this step is skipped.
                    if (UserSession.getInstance().getPayProportion() != null) {
                        UserSession.getInstance().getPayProportion().setHidden(isChecked);
                    }
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.privacy_position:
                // Turning location hiding on needs confirmation: the dialog's negative button,
                // labelled with hide_ok, sends the request, while the positive button only
                // dismisses. Turning hiding off goes straight to the request with no dialog.
                if (!hiddenLocation) {
                    final DefaultDialog dialog = new DefaultDialog(PrivacyActivity.this);
                    dialog.setMessage(AppUtils.getString(R.string.hide_location_tips));
                    dialog.setNegativeButton(AppUtils.getString(R.string.hide_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // setPushSetting receives the requested value. The field itself
                            // changes only in the success callback.
                            setPushSetting(10, !hiddenLocation);

                        }
                    });
                    dialog.setPositiveButton(AppUtils.getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    setPushSetting(10, !hiddenLocation);
                }
                break;
            case R.id.privacy_on_linestate:
                // Requests the opposite of the confirmed state; for example, lineStateOn false
                // sends status "1". A second tap before the reply arrives sends the same request
                // again, because the field has not changed yet.
                setLineStateHidden ( !lineStateOn);

                break;
            case R.id.privacy_footprint:

                setFootprintHidden(  !footprintOn);

                break;
            case R.id.settings_blacklist:
                startActivity(new Intent(PrivacyActivity.this, BlackListActivity.class));
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        // This must run before initViews, which draws positionImage from this field. When nothing
        // is stored, the value defaults to false.
        hiddenLocation = (Boolean) UserLoginInfo.getInstance().getSpUtils().get("hidden_location", Boolean.FALSE);
        initViews();
    }

    /**
     * Binds views and click listeners, then decides which server-backed rows to show and which
     * statuses to load.
     */
    public void initViews() {
        ((TextView) findViewById(R.id.top_title)).setText(AppUtils.getString(R.string.settings_privacy));
        findViewById(R.id.top_back).setOnClickListener(this);

        positionImage = (ImageView) findViewById(R.id.privacy_position);
        positionImage.setOnClickListener(this);
        setImageSwitch(positionImage, hiddenLocation);

        blacklistItem = (MyItemLayout) findViewById(R.id.settings_blacklist);
        blacklistItem.setOnClickListener(this);

        lineStateImage = (ImageView) findViewById(R.id.privacy_on_linestate);
        // The line-state and trace rows are only made visible further down, and each row that is
        // shown also has its status fetched.
        footprintImage = (ImageView) findViewById(R.id.privacy_footprint);
        footOnlineLayout = (RelativeLayout) findViewById(R.id.footOnline);
        reOnlineLayout = (RelativeLayout) findViewById(R.id.reOnline);

        lineStateImage.setOnClickListener(this);
        footprintImage.setOnClickListener(this);

        // Rows are chosen by sex and card type. Sex 1 with card type "2" shows only the line-state
        // row, sex 1 with "3" shows both rows, and sex 1 with any other type shows neither. Any
        // other sex always shows the line-state row and adds the trace row for card type "3".
        if (UserLoginInfo.getInstance().getSex() == 1) {
            if (!TextUtils.isEmpty(UserLoginInfo.getInstance().getCardType()) && TextUtils.equals(UserLoginInfo.getInstance().getCardType(), "2")) {
                reOnlineLayout.setVisibility(View.VISIBLE);
                loadLineStatus();
            }
            if (!TextUtils.isEmpty(UserLoginInfo.getInstance().getCardType()) && TextUtils.equals(UserLoginInfo.getInstance().getCardType(), "3")) {
                reOnlineLayout.setVisibility(View.VISIBLE);
                loadLineStatus();
                footOnlineLayout.setVisibility(View.VISIBLE);
                loadFootprintStatus();
            }

        } else {
            reOnlineLayout.setVisibility(View.VISIBLE);
            loadLineStatus();
            if (!TextUtils.isEmpty(UserLoginInfo.getInstance().getCardType()) && TextUtils.equals(UserLoginInfo.getInstance().getCardType(), "3")) {
                footOnlineLayout.setVisibility(View.VISIBLE);
                loadFootprintStatus();
            }
        }
    }
}
