/*
 * Second sign-up profile step that only asks for sex: the user picks male (1) or female (2),
 * confirms, and the choice plus an invite code is posted to /passport/updateV2. On success the
 * server config is fetched from /cfg/initCfg. Only a result of 1 with data saves it, asks
 * ActivityStack to finish the other activities and opens SkillSelectActivity. The submitting flag
 * blocks a second profile post while one is in flight, and backing out logs the user out instead
 * of returning.
 */
package com.qy.viso.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.login.LoginResponse;
import com.qy.viso.common.bean.http.pay.PayProportionResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.HashMap;

import app.analytics.AnalyticsEvents;
import app.login.LoginManager;
import prefs.SpUtils;
import lifecycle.ActivityStack;
import com.gyf.immersionbar.ImmersionBar;
import app.chat.ActivityTransitions;
import app.util.AppUtils;
import app.util.ClipboardUtil;

public class Perfect2DataActivity extends BaseActivity implements View.OnClickListener {
	private String talneVia;
	private String nickName;

	private ImageView sexManImage;
	private ImageView sexWomanImage;

	/**
	 * Sex code sent as the "sex" parameter: 1 for male, 2 for female, as set by the click
	 * handlers. It starts at 1, so confirming without tapping either option submits 1.
	 */
	private int sex = 1;

	/**
	 * Created on the first sex tap and then kept, so the tips dialog appears at most once per
	 * activity instance.
	 */
	private DefaultDialog noticeDialog;

	/**
	 * Referrer id sent as "fromuid". onCreate reads it from saved settings or, failing that, from
	 * the clipboard.
	 */
	private String inviteCode;

	private boolean destroyed;

	@Override
	protected void initImmersionBar() {
		super.initImmersionBar();
		ImmersionBar.with(this).titleBar(R.id.activity_perfect_info_ok).statusBarDarkFont(true).init();
	}

	private void initViews() {
		TextView top_title = findViewById(R.id.top_title);
		top_title.setText(AppUtils.getString(R.string.perfect_data));

		View backButton = findViewById(R.id.top_back);
		backButton.setOnClickListener(this);

		LinearLayout sexManLayout = findViewById(R.id.activity_perfect_info_sex_man);
		LinearLayout sexWomanLayout = findViewById(R.id.activity_perfect_info_sex_woman);

		sexManImage = findViewById(R.id.activity_perfect_info_sex_man_img);
		sexWomanImage = findViewById(R.id.activity_perfect_info_sex_woman_img);
		TextView okView = findViewById(R.id.activity_perfect_info_ok);

		sexManLayout.setOnClickListener(this);
		sexWomanLayout.setOnClickListener(this);
		okView.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Back, and the top back button that routes here, leave sign-up entirely by logging out
		// rather than returning to the previous screen.
		LoginManager.getInstance().logoutAndExit();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.top_back:
				onBackPressed();
				break;
			case R.id.activity_perfect_info_sex_man:
				// The tips dialog does not block the choice: sex and both check images update at
				// once, behind the dialog.
				showSexTips();
				this.sex = 1;
				sexManImage.setImageResource(R.drawable.choice_yes); // 男
				sexWomanImage.setImageResource(R.drawable.choice_no); // 女
				break;
			case R.id.activity_perfect_info_sex_woman:
				showSexTips();
				this.sex = 2;
				sexWomanImage.setImageResource(R.drawable.choice_yes); // 女
				sexManImage.setImageResource(R.drawable.choice_no); // 男
				break;
			case R.id.activity_perfect_info_ok:
				if (checkSex()) {
					submitSex();
				}
				break;
		}
	}

	private void showSexTips() {
		if (noticeDialog == null) {
			noticeDialog = new DefaultDialog(this);
			noticeDialog.setTitle(AppUtils.getString(R.string.note));
			noticeDialog.setMessage(AppUtils.getString(R.string.reg_sex_tips));
			noticeDialog.setPositiveButton(AppUtils.getString(R.string.ok2), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					noticeDialog.dismiss();
				}
			});
			noticeDialog.show();
		}
	}

	private void loadConfigAndEnter() {
		UserLoginInfo userLoginInfo = UserLoginInfo.getInstance();
		// Analytics records the uid and the sex chosen here before the config request starts.
		AnalyticsEvents.logPerfectSignUp("" + userLoginInfo.getUid(), sex);
		loading();
		HashMap<String,String> data = AppUtils.baseParams();
		// The response is parsed as PayProportionResponse. A result other than 1, or null data,
		// only closes the progress dialog and leaves the user on this screen with no message.
		ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/cfg/initCfg"), new RequestParams(data), new BaseJsonHandler(PayProportionResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				dismissProgressDialog();
				if (response.getResult() == 1) {
					PayProportionResponse payProportionResponse = (PayProportionResponse) response;
					if (payProportionResponse.getData() != null) {
						LoginManager.getInstance().saveConfig(payProportionResponse.getData());
                        // Order: the other activities are finished, the next screen is started,
                        // this one finishes, and the fade transition is applied last.
                        ActivityStack.finishOthers(Perfect2DataActivity.this);
						startActivity(new Intent(Perfect2DataActivity.this, SkillSelectActivity.class));
						finish();
						ActivityTransitions.fadeTransition(Perfect2DataActivity.this);
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				dismissProgressDialog();
				AppUtils.toast(R.string.fail_to_net);
			}
		});
	}

	/**
	 * Guards against double taps on ok. It is set before the profile post and cleared in both
	 * callbacks, so a retry is possible after any response.
	 */
	private boolean submitting = false;

	private void submitSex() {
		if (submitting) {
			return;
		}
		submitting = true;
		// Local copy captured by the callback, so updateProfile stores the value that was actually
		// posted even if the user taps the other sex meanwhile.
		int sex = this.sex;
		loading();
		HashMap<String,String> data = AppUtils.baseParams();
		data.put("sex", sex + "");
		data.put("fromuid", inviteCode);
		ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/passport/updateV2"), new RequestParams(data), new BaseJsonHandler(LoginResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				submitting = false;
				if (response.getResult() == 1) {
					ApiClient.init();
					LoginManager.getInstance().updateProfile(sex, null, null);
					// The progress dialog is closed before loadConfigAndEnter, which opens its own
					// with loading().
					dismissProgressDialog();
					loadConfigAndEnter();
				} else {
					dismissProgressDialog();
					// A server-side rejection shows the server's message. submitting is already
					// cleared, so the user can tap ok again.
					AppUtils.toastMessage(response.getMsg());
				}
			}

			@Override
			public void onFailure(Throwable error) {
				submitting = false;
				dismissProgressDialog();
				AppUtils.toast(R.string.fail_to_net);
			}
		});
	}

	private boolean checkSex() {
		if (sex == 0) { // 未知性别
			AppUtils.toast(R.string.select_sex_tips);
			return false;
		}

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect2_info);
		talneVia = getIntent().getStringExtra("talnevia");
		nickName = getIntent().getStringExtra("nickname");

		initViews();

		SpUtils sp = SpUtils.getInstance(this, "file_settings");
		// The invite code is read from the "file_settings" preferences under "msg_invite_code".
		// When it is empty, the clipboard is tried and whatever it returns is stored, so a
		// non-empty value is reused on later visits.
		inviteCode = String.valueOf(sp.get("msg_invite_code", ""));
		if (TextUtils.isEmpty(inviteCode)) {
			inviteCode = ClipboardUtil.getFromUidFromClipboard(this);
			sp.put("msg_invite_code", inviteCode);
		}
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
}
