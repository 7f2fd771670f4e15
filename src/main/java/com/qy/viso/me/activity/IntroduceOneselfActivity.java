/*
 * Edits the self-introduction and saves it through /account/update_intro. save() rejects an empty
 * or unchanged text before any request is made. Only a successful reply returns the trimmed text
 * to the caller and closes the screen. A failure or a refused result leaves the screen open with
 * the user's text.
 */
package com.qy.viso.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.HashMap;

import app.util.AppUtils;

/**
 * Edits the self-introduction. Extras: "intro" (the current text) and "isSame" (true when that
 * text is only the server's default introduction, which is then shown as a hint rather than as
 * the user's own words). Saving sends /account/update_intro and returns RESULT_OK with "intro".
 */
public class IntroduceOneselfActivity extends BaseActivity {
    private EditText introEdit;
    /**
     * The user's own text as it arrived. It stays null when isSame is true, so any non-empty text
     * then counts as a change.
     */
    private String original;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce_oneself);
        introEdit = findViewById(R.id.introduce_oneself_edit);
        String intro = getIntent().getStringExtra("intro");
        if (getIntent().getBooleanExtra("isSame", false)) {
            introEdit.setHint(intro);
        } else {
            original = intro;
            introEdit.setText(intro);
        }
        findViewById(R.id.titlebar_cancle_btn).setOnClickListener(v -> finish());
        findViewById(R.id.titlebar_yes_btn).setOnClickListener(v -> save());
    }

    private void save() {
        // Trimming happens before both checks and before sending. For example, "  hi  " is
        // compared and saved as "hi", and text of only spaces counts as empty.
        final String intro = introEdit.getText().toString().trim();
        if (TextUtils.isEmpty(intro)) {
            AppUtils.showToast(R.string.me_intro_empty);
            return;
        }
        // When original is null, equals returns false, so a default introduction never blocks
        // saving.
        if (intro.equals(original)) {
            AppUtils.showToast(R.string.update_none);
            return;
        }
        HashMap<String, String> params = AppUtils.getBaseParams();
        params.put("intro", intro);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/account/update_intro"), new RequestParams(params),
                new BaseJsonHandler<HttpBaseResponse>(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            // The caller receives the trimmed text that the server accepted, not
                            // the raw text in the field.
                            setResult(RESULT_OK, new Intent().putExtra("intro", intro));
                            finish();
                        } else {
                            AppUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // The screen stays open after a failure, so the user can tap save again.
                        AppUtils.showToast(R.string.fail_to_net);
                    }
                });
    }
}
