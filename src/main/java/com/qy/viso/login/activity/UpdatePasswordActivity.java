/*
 * Collects the old password and two copies of the new one and posts all three to the password-edit
 * endpoint. PasswordChangeCallback handles the reply. After a successful change, that callback
 * calls onClickQuit, which logs out, finishes every other activity on the stack and opens the
 * login screen. No local check compares the two new entries before they are sent.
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
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.HashMap;

import app.chat.ActivityTransitions;
import app.login.LoginManager;
import lifecycle.ActivityStack;
import app.util.AppUtils;

public class UpdatePasswordActivity extends BaseActivity implements
		OnClickListener {

	private EditText oldPasswordInput, newPasswordInput1, newPasswordInput2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		initViews();
	}

	private void submitPasswordChange() {
		// PasswordChangeCallback closes the progress dialog opened here in both its success and
		// its failure paths.
		loading();
		final String oldPassword = oldPasswordInput.getText().toString();
		final String newPassword1 = newPasswordInput1.getText().toString();
		final String newPassword2 = newPasswordInput2.getText().toString();

		HashMap map = AppUtils.createParams();
		map.put("old_password", oldPassword);
		map.put("new_password1", newPassword1);
		map.put("new_password2", newPassword2);
		RequestParams params = new RequestParams(map);
		// Passing this activity lets the callback dismiss the progress dialog, show its own
		// dialog, and call onClickQuit and finish on this screen.
		ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/account/edit_password"), params,
				new PasswordChangeCallback(this,HttpBaseResponse.class));
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		findViewById(R.id.top_bar_back).setOnClickListener(this);
		oldPasswordInput = (EditText) findViewById(R.id.login_password_input_old);
		newPasswordInput1 = (EditText) findViewById(R.id.login_password_input_new1);
		newPasswordInput2 = (EditText) findViewById(R.id.login_password_input_new2);
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_bar_back:
			finish();
			break;
		case R.id.ok_btn:
			submitPasswordChange();
			break;
		}
	}

	@Override
	protected void onClickQuit() {
		LoginManager.getInstance().logout();

		// The other activities are finished while this one stays alive, so it can still start
		// LoginActivity and then finish itself.
		ActivityStack.finishAllExcept(this);

		startActivity(new Intent(UpdatePasswordActivity.this,
				LoginActivity.class));

		finish();
		ActivityTransitions.enterFromBottom(this);
	}
}
