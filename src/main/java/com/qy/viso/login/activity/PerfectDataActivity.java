/*
 * First sign-up profile screen: it collects an avatar, sex, nickname and birthday, validates them
 * and posts them to /passport/update, then loads the server config and opens SkillSelectActivity.
 * The avatar is either a remote one from the intent extra "talnevia", which is shown but not
 * uploaded, or a local image the user picks and crops, which is uploaded after the profile post.
 * That upload goes through FileUploader and TalneviaUploadCallback. The callback then calls
 * submitTalneviaKey, or on failure loadConfigAndEnter, and reads the package-private destroyed and
 * talneviaFailDialog fields.
 */
package com.qy.viso.login.activity;

import com.yanzhenjie.permission.AndPermission;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.login.LoginResponse;
import com.qy.viso.common.bean.http.my.UserPhotoResponse;
import com.qy.viso.common.bean.http.pay.PayProportionResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.helper.picture.PictureLauncher;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.me.activity.PhotoClipActivity;

import java.util.HashMap;
import java.util.List;

import app.analytics.AnalyticsEvents;
import app.login.LoginManager;
import compat.picker.BirthdayPicker;
import compat.picker.DateSelectListener;
import prefs.SpUtils;
import lifecycle.ActivityStack;
import com.gyf.immersionbar.ImmersionBar;
import app.chat.ActivityTransitions;
import app.talnevia.FileUploader;
import app.util.AppUtils;
import app.util.ClipboardUtil;
import app.util.ImageLoader;

public class PerfectDataActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * URL of the avatar passed in by the intent. A non-empty value makes submitProfile skip the
	 * upload, and setTalneviaPath clears it once a local image is picked.
	 */
	private String talneVia;
	/**
	 * Nickname from the intent, used only to prefill the nickname field in onCreate.
	 */
	private String nickName;

	private SimpleDraweeView photoView;

	private ImageView sexManImage;
	private ImageView sexWomanImage;

	private EditText nicknameEdit;
	private TextView birthdayView;
	private BirthdayPicker birthdayPicker;

	/**
	 * Sex code sent as "sex": 1 for male, 2 for female. It starts at 1, so confirming without a
	 * tap submits 1.
	 */
	private int sex = 1;

	/**
	 * Built on the first sex tap and then kept, so the tips dialog appears at most once per
	 * activity instance.
	 */
	private DefaultDialog sexTipsDialog;

	private String inviteCode;

	/**
	 * Package-private so TalneviaUploadCallback can check it before showing or acting on its
	 * dialog after onDestroy.
	 */
	boolean destroyed;

	@Override
	protected void initImmersionBar() {
		super.initImmersionBar();
		ImmersionBar.with(this).titleBar(R.id.activity_perfect_info_ok).statusBarDarkFont(true).init();
	}

	/**
	 * Clearing talneVia marks the avatar as a local pick, so submitProfile uploads talneviaLocalPath
	 * instead of skipping the upload.
	 */
	private void setTalneviaPath(String path) {
		ImageLoader.loadDefaultImage(photoView, "file://" + path);
		talneVia = null;
		talneviaLocalPath = path;
	}

	private void initViews() {
		TextView top_title = findViewById(R.id.top_title);
		top_title.setText(AppUtils.getString(R.string.perfect_data));

		View backButton = findViewById(R.id.top_back);
		backButton.setOnClickListener(this);

		photoView = findViewById(R.id.activity_perfect_info_photo);
		LinearLayout sexManLayout = findViewById(R.id.activity_perfect_info_sex_man);
		LinearLayout sexWomanLayout = findViewById(R.id.activity_perfect_info_sex_woman);

		sexManImage = findViewById(R.id.activity_perfect_info_sex_man_img);
		sexWomanImage = findViewById(R.id.activity_perfect_info_sex_woman_img);

		nicknameEdit = findViewById(R.id.activity_perfect_info_nickname_edit);
		birthdayView = findViewById(R.id.activity_perfect_info_birthday);

		TextView okView = findViewById(R.id.activity_perfect_info_ok);

		photoView.setOnClickListener(this);
		sexManLayout.setOnClickListener(this);
		sexWomanLayout.setOnClickListener(this);
		okView.setOnClickListener(this);
		birthdayView.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		LoginManager.getInstance().logoutAndExit();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.top_back:
				onBackPressed();
				break;
			case R.id.activity_perfect_info_photo:
				// Android 13 and later request READ_MEDIA_IMAGES; older versions request read and
				// write external storage. Request code 100 goes to the check and is handed back
				// for the settings dialog on denial.
				String[] permissionArray = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
						new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{
										Manifest.permission.READ_EXTERNAL_STORAGE,
										Manifest.permission.WRITE_EXTERNAL_STORAGE,
								};
				new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
					@Override
					public void onSucceed(int requestCode, List grantedPermissions) {
						openPhotoPicker();
					}

					@Override
					public void onFailed(int requestCode, List deniedPermissions) {
						// On denial the library's settings dialog is offered. Any exception from
						// building or showing it is swallowed, so the tap then does nothing.
						try {
							AndPermission.defaultSettingDialog(PerfectDataActivity.this, requestCode).show();
						} catch (Exception e) {
							//ignore
						}
					}
				}).checkPermission(this, 100, permissionArray);
				break;
			case R.id.activity_perfect_info_sex_man:
				// The tips dialog does not block the choice: sex and both check images update at
				// once.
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
				if (checkInput()) {
					submitProfile();
				}
				break;
			case R.id.activity_perfect_info_birthday:
				// birthdayPicker is built in onCreate, so it exists before any click can arrive.
				birthdayPicker.show();
				break;
		}
	}

	private void openPhotoPicker() {
		// No callback is passed. onActivityResult treats request code 188 as the finished pick.
		PictureLauncher.openSingleImage(this, null);
	}

	private void setBirthdayText(String date) {
		// This text is also what checkInput validates and submitProfile posts, so the picker's
		// date string is sent to the server as is.
		birthdayView.setText(date);
	}

	private void showSexTips() {
		if (sexTipsDialog == null) {
			sexTipsDialog = new DefaultDialog(this);
			sexTipsDialog.setTitle(AppUtils.getString(R.string.note));
			sexTipsDialog.setMessage(AppUtils.getString(R.string.reg_sex_tips));
			sexTipsDialog.setPositiveButton(AppUtils.getString(R.string.ok2), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sexTipsDialog.dismiss();
				}
			});
			sexTipsDialog.show();
		}
	}

	/**
	 * Package-private so TalneviaUploadCallback can build, show and dismiss the upload-failure
	 * dialog. Each failure replaces it with a new dialog.
	 */
	DefaultDialog talneviaFailDialog;

	/**
	 * The progress dialog from submitProfile stays up during the upload. It is closed later by
	 * TalneviaUploadCallback or by submitTalneviaKey.
	 */
	private void uploadTalnevia() {
		// talneviaLocalPath is non-empty here: submitProfile only runs after checkInput passed,
		// and this branch is taken with talneVia empty.
		new FileUploader(new TalneviaUploadCallback(this)).uploadFile(talneviaLocalPath); // 上传文件
	}

	/**
	 * Package-private so TalneviaUploadCallback can continue the flow. Only a result of 1 with
	 * non-null data saves the config and navigates.
	 */
	final void loadConfigAndEnter() {
		UserLoginInfo userLoginInfo = UserLoginInfo.getInstance();
		// Analytics records the uid and the chosen sex before the config request.
		AnalyticsEvents.logPerfectSignUp("" + userLoginInfo.getUid(), sex);
		loading();
		HashMap<String,String> data = AppUtils.baseParams();
		// A result other than 1, or null data, only closes the progress dialog and leaves the user
		// here with no message.
		ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/cfg/initCfg"), new RequestParams(data), new BaseJsonHandler(PayProportionResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				dismissProgressDialog();
				if (response.getResult() == 1) {
					PayProportionResponse payProportionResponse = (PayProportionResponse) response;
					if (payProportionResponse.getData() != null) {
						LoginManager.getInstance().saveConfig(payProportionResponse.getData());
                        // Order: the other activities are finished, the next screen is started,
                        // this one finishes, and the fade transition runs last.
                        ActivityStack.finishOthers(PerfectDataActivity.this);
						startActivity(new Intent(PerfectDataActivity.this, SkillSelectActivity.class));
						finish();
						ActivityTransitions.fadeTransition(PerfectDataActivity.this);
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
	 * Double-tap guard: set before the profile post and cleared in both callbacks. It does not
	 * cover the later upload and key post.
	 */
	private boolean submitting = false;

	private void submitProfile() {
		if (submitting) {
			return;
		}
		submitting = true;
		// These locals are captured by the callback, so updateProfile stores exactly the posted
		// values even if the fields change during the request.
		int sex = this.sex;
		String nickname = nicknameEdit.getText().toString();
		String birthday = birthdayView.getText().toString();
		loading();
		HashMap<String,String> data = AppUtils.baseParams();
		data.put("nickname",nickname);
		data.put("sex", sex + "");
		data.put("birthday", birthday);
		data.put("fromuid", inviteCode);
		ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/passport/update"), new RequestParams(data), new BaseJsonHandler(LoginResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				submitting = false;
				if (response.getResult() == 1) {
					ApiClient.init();
					LoginManager.getInstance().updateProfile(sex, nickname, birthday);
					// talneVia is non-empty only when the intent's avatar was kept, because
					// setTalneviaPath clears it. In every other case the local file is uploaded and
					// the progress dialog stays open.
					if (!TextUtils.isEmpty(talneVia)) { // 不上传头像
						dismissProgressDialog();
						loadConfigAndEnter();
					} else {
						uploadTalnevia();
					}
				} else {
					// A server-side rejection shows the server's message. submitting is already
					// cleared, so ok can be tapped again.
					dismissProgressDialog();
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

	private boolean checkInput() {
		// Checks stop at the first failure, so each tap shows one toast, in this order: avatar
		// (remote URL or cropped local file), sex, nickname, birthday.
		if (TextUtils.isEmpty(talneVia) && TextUtils.isEmpty(talneviaLocalPath)) { // net address empty, local address empty.
			AppUtils.toast(R.string.select_talnevia_tips);
			return false;
		}

		String nickname = nicknameEdit.getText().toString();
		String birthday = birthdayView.getText().toString();

		if (sex == 0) { // 未知性别
			AppUtils.toast(R.string.select_sex_tips);
			return false;
		}

		// Only an empty string is rejected; a nickname made of spaces passes.
		if (TextUtils.isEmpty(nickname)) {
			AppUtils.toast(R.string.select_nickname_tips);
			return false;
		}

		if (TextUtils.isEmpty(birthday)) {
			AppUtils.toast(R.string.select_birthday_tips);
			return false;
		}

		return true;
	}

	/**
	 * Path of the cropped avatar file. It is set only by setTalneviaPath and read by checkInput
	 * and uploadTalnevia.
	 */
	private String talneviaLocalPath;

	/**
	 * Called by TalneviaUploadCallback with the key the upload returned, which is posted as "key"
	 * to /photo/uploadTalnevia.
	 */
	public void submitTalneviaKey(String key) {
		HashMap<String,String> data = AppUtils.baseParams();
		data.put("key", key);
		ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/photo/uploadTalnevia"), new RequestParams(data), new BaseJsonHandler(UserPhotoResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				// This closes the dialog left open since submitProfile. A result other than 1
				// stops here with no message or navigation, and a new tap on ok reposts the whole
				// profile and uploads again.
				dismissProgressDialog();
				if (response.getResult() == 1) {
					loadConfigAndEnter();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				dismissProgressDialog();
				AppUtils.toast(R.string.fail_to_net);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			if (requestCode == 188) { // 选择相册照片完成
				List<LocalMedia> pictItems = PictureSelector.obtainMultipleResult(data);
				// Only the first picked item is used, and it goes to the crop screen rather than
				// straight to the avatar.
				if (pictItems.size() > 0) {
					LocalMedia item = pictItems.get(0);
					startPhotoClip(item.getPath());
				}
			} else if (requestCode == 191) { // 照片裁剪完成
				// A null result intent leaves the current avatar unchanged. The crop screen
				// returns the cropped file in the "path" extra.
				if (data != null) {
					String path = data.getStringExtra("path");
					setTalneviaPath(path);
				}
			}
		}
	}

	public void startPhotoClip(String photoPath) {
		Intent intent = new Intent(this, PhotoClipActivity.class);
		intent.putExtra("path", photoPath);
		// 191 routes the crop result to the onActivityResult branch that calls setTalneviaPath.
		startActivityForResult(intent, 191);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_info);
		talneVia = getIntent().getStringExtra("talnevia");
		nickName = getIntent().getStringExtra("nickname");
		initViews();
		// Built after initViews because its listener writes to birthdayView. The field starts with
		// whatever getBirthday returns.
		birthdayPicker = new BirthdayPicker(this, null, new DateSelectListener() {
			@Override
			public void onDateSelected(String date) {
				setBirthdayText(date);
			}
		});
		setBirthdayText(birthdayPicker.getBirthday());

		SpUtils sp = SpUtils.getInstance(this, "file_settings");
		// The invite code comes from the "file_settings" preferences under "msg_invite_code". When
		// empty, the clipboard is tried and its result is stored for later visits.
		inviteCode = String.valueOf(sp.get("msg_invite_code", ""));
		if (TextUtils.isEmpty(inviteCode)) {
			inviteCode = ClipboardUtil.getFromUidFromClipboard(this);
			sp.put("msg_invite_code", inviteCode);
		}

		// A remote avatar is only displayed. It stays in talneVia, so submitProfile skips the
		// upload unless the user picks a new image.
		if (!TextUtils.isEmpty(talneVia)) {
			ImageLoader.loadDefaultImage(photoView, talneVia);
		}
		if (!TextUtils.isEmpty(nickName)) {
			nicknameEdit.setText(nickName);
			// Puts the cursor after the prefilled nickname.
			nicknameEdit.setSelection(nickName.length());
		}
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
}
