/*
 * Edits the remark name the current user keeps for another user. onCreate reads the nickname,
 * remarkname and uid extras before initViews, which uses the nickname as the hint and the current
 * remark as the starting text. Saving posts the text to the remark endpoint even when it is empty.
 * On result 1, the new name goes back to the caller as the remarkname result extra and into
 * UserLoginInfo, and then the screen closes.
 */
package com.qy.viso.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.HashMap;

import app.util.AppUtils;

public class SetRemarkNameActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backView;
    private TextView titleView;
    private TextView saveView;
    private EditText remarkEdit;
    private String nickname;
    private String remarkName;
    private String targetUid;

    public void initViews() {
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(AppUtils.getString(R.string.remark_name));
        backView = (RelativeLayout) findViewById(R.id.top_back);
        backView.setOnClickListener(this);
        saveView = (TextView) findViewById(R.id.top_right_text);
        saveView.setText(AppUtils.getString(R.string.save));
        saveView.setOnClickListener(this);

        remarkEdit = (EditText) findViewById(R.id.remarkname_text);
        // Input is capped at 8 characters.
        remarkEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        if (!TextUtils.isEmpty(nickname)) {
            remarkEdit.setHint(nickname);
        } else {
            remarkEdit.setHint("");
        }

        if (!TextUtils.isEmpty(remarkName)) {
            remarkEdit.setText(remarkName);
            // Puts the cursor after the existing remark, so typing appends to it.
            remarkEdit.setSelection(remarkName.length());
        } else {
            remarkEdit.setText("");
        }

        remarkEdit.setFocusable(true);
        remarkEdit.setFocusableInTouchMode(true);
        remarkEdit.requestFocus();
        remarkEdit.setOnClickListener(this);
        // The keyboard request is posted to run 300 ms later instead of immediately.
        remarkEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.showKeyboard(true, SetRemarkNameActivity.this, remarkEdit);
            }
        }, 300);

    }

    /**
     * The parameter shadows the remarkName field, so the callback hands back the value just saved,
     * not the one the screen opened with. A null or empty value is sent as an empty string.
     */
    public void saveRemarkName(final String remarkName) {
        loading();
        HashMap<String, String> params = AppUtils.createParams();
        params.put("tuid", targetUid);
        if (!TextUtils.isEmpty(remarkName)) {
            params.put("remarkname", remarkName);
        } else {
            params.put("remarkname", "");
        }
        String url = ApiDomains.buildApiUrl("/social/friend/remark");
        ApiClient.postWithBuvid(url, new RequestParams(params), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                AppUtils.showToast(R.string.fail_to_net);
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    AppUtils.showToast(R.string.save_success);
                    Intent intent = new Intent();
                    intent.putExtra("remarkname", remarkName);
                    setResult(RESULT_OK, intent);
                    // The remark is stored locally, keyed by the target uid, only after the server
                    // has accepted it.
                    UserLoginInfo.getInstance().addRemarkName(targetUid, remarkName);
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
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right_text:
                String remarkName = remarkEdit.getText().toString();
                // The text is sent untrimmed, and an empty box saves an empty remark.
                saveRemarkName(TextUtils.isEmpty(remarkName) ? "" : remarkName);
                break;
            case R.id.remarkname_text:
                // Tapping the field again refocuses it and moves the cursor to the end of the
                // text.
                remarkEdit.requestFocus();
                String text = remarkEdit.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    remarkEdit.setSelection(text.length());
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remarkname);
        nickname = getIntent().getStringExtra("nickname");
        remarkName = getIntent().getStringExtra("remarkname");
        targetUid = getIntent().getStringExtra("uid");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
