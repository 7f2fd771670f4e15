/*
 * Lets a user set a password by posting both entered fields to the account endpoint. On a result
 * of 1 it marks the cached login info as having a phone password and returns RESULT_OK to the
 * caller. No local check compares the two fields; when the result is not 1, the server's message
 * is shown in a toast. onClickQuit logs out, closes the other screens and opens the login screen.
 */
package com.qy.viso.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.HashMap;

import app.chat.ActivityTransitions;
import app.login.LoginManager;
import lifecycle.ActivityStack;
import app.util.AppUtils;

public class SetPasswordActivity extends BaseActivity implements OnClickListener {

	private EditText newPasswordInput, confirmPasswordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		initViews();
	}


	private void submitPassword() {
		// Both network callbacks dismiss the progress dialog opened here, so every path through
		// the request ends it.
		loading();

		final String password = newPasswordInput.getText().toString();
		final String confirmPassword = confirmPasswordInput.getText().toString();

		// createParams supplies the base map, and the two password fields are added to whatever it
		// already holds.
		HashMap map = AppUtils.createParams();
		map.put("password",password);
		map.put("confirmPassword",confirmPassword);
		RequestParams params = new RequestParams(map);
		ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/account/addPhonePwd"),params,
				new BaseJsonHandler(HttpBaseResponse.class) {

					@Override
					public void onFailure(Throwable error) {
						dismissProgressDialog();
						AppUtils.showToast(R.string.fail_to_net);
					}

					@Override
					public void onSuccess(HttpBaseResponse response) {
						dismissProgressDialog();
						if (response.getResult() == 1) {
							// The flag is recorded in the shared UserLoginInfo instance, so other
							// code reading that singleton sees it after this screen closes.
							UserLoginInfo.getInstance().setIsPhonePwd("1");
							setResult(RESULT_OK);
							finish();
						} else {
							AppUtils.showToast(response.getMsg());
						}
					}
				});
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		findViewById(R.id.top_bar_back).setOnClickListener(this);
		newPasswordInput = (EditText) findViewById(R.id.login_password_input_new1);
		confirmPasswordInput = (EditText) findViewById(R.id.login_password_input_new2);
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.top_bar_back:
				finish();
				break;
			case R.id.ok_btn:
				submitPassword();
				break;
		}
	}

	@Override
	protected void onClickQuit() {
		LoginManager.getInstance().logout();

		// Every activity except this one is finished first, so this one can still start
		// LoginActivity before it finishes itself.
		ActivityStack.finishAllExcept(this);

		startActivity(new Intent(SetPasswordActivity.this,
				LoginActivity.class));

		finish();
		ActivityTransitions.enterFromBottom(this);
	}
}
