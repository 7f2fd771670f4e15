/*
 * Edits the user's own nickname, starting from the nickName extra. Confirming trims the text and
 * rejects an empty or unchanged value with a toast; otherwise it posts the name. A reply with
 * result 1 returns the new name to the caller in the nickName extra with RESULT_OK and closes the
 * screen. Any other result, or a network failure, keeps the screen open with a toast.
 */
package com.qy.viso.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.http.my.UpdateNameResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.HashMap;

import app.util.AppUtils;

/**
 * 修改昵称
 */
public class UpdateNickNameActivity extends BaseActivity implements View.OnClickListener {
    private EditText nickEdit;
    private String originalNickName;
    private String inputNickName;

    /**
     * Only the reply's result code and message are read. The name handed back to the caller is the
     * one that was sent, not one taken from the response.
     */
    private void updateNickName(String nick) {
        HashMap<String, String> params = AppUtils.createParams();
        params.put("nickname", nick);
        String url = ApiDomains.buildApiUrl("/account/update_nickname");
        ApiClient.postWithBuvid(url, new RequestParams(params), new BaseJsonHandler(UpdateNameResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                AppUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("nickName", nick);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    AppUtils.showToast(response.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_cancle_btn:
                finish();
                break;
            case R.id.titlebar_yes_btn:
                // The comparison uses the trimmed text; for example, " Ann " against an original
                // "Ann" counts as unchanged and sends nothing.
                inputNickName = nickEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(inputNickName)) {
                    if (inputNickName.equals(originalNickName)) {
                        AppUtils.showToast(R.string.update_none);
                        return;
                    }
                    updateNickName(inputNickName);
                } else {
                    AppUtils.showToast(R.string.nickname_not_null);
                    return;
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce_nick_name);
        originalNickName = getIntent().getStringExtra("nickName");
        findViewById(R.id.titlebar_cancle_btn).setOnClickListener(this);
        findViewById(R.id.titlebar_yes_btn).setOnClickListener(this);
        TextView titleTV = (TextView) findViewById(R.id.titlebar_title_tv);
        titleTV.setText(AppUtils.getString(R.string.nickname));
        nickEdit = (EditText) findViewById(R.id.activity_update_nickname_et_nickname);
        // The original name fills the box, so confirming without edits is caught as unchanged.
        nickEdit.setText(originalNickName);
    }
}
