/*
 * Shows per-contact chat settings for the user whose id arrives in the "account" extra: a profile
 * header, six on/off switches, and rows for report, clear history and remark name. onCreate binds
 * the views, fills the names from the extras and fetches the switch states once. onResume
 * refetches the profile each time, and that reply overwrites both names. Each switch tap flips its
 * boolean field, posts the request built from that new value, and redraws the icon at once without
 * waiting for the reply. The remark-name screen is opened for a result, and the name it returns is
 * applied in onActivityResult.
 */
package com.qy.viso.msg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.DisturbResponse;
import com.qy.viso.common.bean.http.ImSettingsResponse;
import com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.me.activity.ReportActivity;
import com.qy.viso.me.activity.SetRemarkNameActivity;
import com.qy.viso.me.view.MyItemLayout;
import app.chat.JumpRouter;
import app.dialog.ClearRecordDialog;
import app.util.AppUtils;
import translation.TranslateUtils;

import java.util.HashMap;

public class MsgChatSettingActivity extends BaseActivity implements View.OnClickListener {

	private View backView;
	private TextView titleView;

	private RelativeLayout userInfoLayout;
	private ImageView userPhoto;
	private TextView nicknameView;
	private TextView ageView;
	private TextView levelView;
	private TextView positionView;
	private TextView timeView;
	private LinearLayout nicknameLayout2;
	private TextView nickname2View;
	
	private MyItemLayout disturbItem; //消息免打扰
	private MyItemLayout blackDynamicItem;//拉黑该人发布的动态
	private MyItemLayout realtimeTransItem; //实时翻译
	private MyItemLayout followItem;//关注
	private MyItemLayout blackItem;//黑名单
	private MyItemLayout reportItem;
	private MyItemLayout clearRecordItem;
	private MyItemLayout remarkNameItem;
	private MyItemLayout upItem;
	private String account;
	private String nickname;
	private String remarkName;
	/**
	 * Local copies of the six switch states. They are filled from /social/im/setting and flipped
	 * on each tap before the matching toggle method reads them to pick its endpoint or its type
	 * value.
	 */
	private boolean noPush;  //消息免打扰
	private boolean feedBlack; //屏蔽动态
	private boolean translate; //实时翻译
	private boolean followed; //关注
	private boolean blocked;//拉黑
	private boolean up;
	
	/**
	 * Request code for SetRemarkNameActivity; onActivityResult accepts only a result that carries
	 * this code together with RESULT_OK.
	 */
	private int remarkRequestCode = 100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_chatsetting);
		// The extras only seed the header until getUserInfo replies; if remarkname is absent,
		// refreshNameViews shows the plain nickname.
		account = getIntent().getStringExtra("account");
		nickname = getIntent().getStringExtra("nickname");
		remarkName = getIntent().getStringExtra("remarkname");

		initViews();
		refreshNameViews();
		// Switch states load once per creation, while the profile reloads in onResume, so coming
		// back from the remark or report screens refreshes the names and the online time.
		loadImSettings();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getUserInfo();
	}

	/**
	 * Posts the contact id to /v1-1/user/space and binds the reply only when result is 1 and data
	 * is present; a network failure shows a toast and leaves the header as it was.
	 */
	private void getUserInfo() {
		HashMap params = AppUtils.newParams();
		params.put("touid", account);
		RequestParams body = new RequestParams(params);
		String url = ApiDomains.buildApiUrl("/v1-1/user/space");
		ApiClient.postWithBuvid(url, body, new BaseJsonHandler(ToUserRoomInfoResponse.class) {
			@Override
			public void onFailure(Throwable error) {
				AppUtils.showToastRes(R.string.fail_to_net);
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				if (response.getResult() == 1) {
					ToUserRoomInfoResponse resp = (ToUserRoomInfoResponse) response;
					if (resp.getData() != null) {
						ToUserRoomInfoResponse.ToUserRoom room = resp.getData();
						bindUserRoom(room);
					}
				}
			}
		});
	}

	/**
	 * Fills the header from the profile reply and replaces the nickname and remark name held in
	 * fields, so the remark screen later receives these server values rather than the extras.
	 */
	public void bindUserRoom(ToUserRoomInfoResponse.ToUserRoom room) {
		String avatar = room.getTalnevia();
		AppUtils.loadCircleImage(getApplicationContext(), avatar,
				R.drawable.default_circle_bg, userPhoto);
		nickname = room.getOriginal_name();
		remarkName = room.getRemark_name();
		refreshNameViews();
		AppUtils.setSexAge(ageView, room.getSex(), room.getAge());
		AppUtils.setUserLevel(levelView, room.getSex(), room.getWealthLevel(), room.getCharmLevel());
		positionView.setText(room.getDistance());
		timeView.setText(room.getTime());
		// An onlineflg of 1 colours the time text green; any other value, including 0, uses gray.
		if(room.getOnlineflg() == 1){
			timeView.setTextColor(getResources().getColor(R.color.color_07da66));
		}else{
			timeView.setTextColor(getResources().getColor(R.color.gray_99));
		}
	}

	/**
	 * Reads followed after the tap has already flipped it: true posts to follow, false to
	 * cancel_follow. A failed or rejected call only shows a toast, and the switch keeps its new
	 * position.
	 */
	private void toggleFollow(){
		String url;
		if(followed){
			url = ApiDomains.buildApiUrl("/live/fans/follow");
		}else{
			url = ApiDomains.buildApiUrl("/live/fans/cancel_follow");
		}
		HashMap params = AppUtils.newParams();
		params.put("follow_uid", account);
		RequestParams body = new RequestParams(params);

		ApiClient.postWithBuvid(url, body, new BaseJsonHandler(HttpBaseResponse.class) {
			@Override
			public void onFailure(Throwable error) {
				AppUtils.showToastRes(R.string.fail_to_net);
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				if (response.getResult() != 1) {
					AppUtils.showToast(response.getMsg());
				}
			}
		});
	}
	

	/**
	 * Same pattern as toggleFollow for the feed block: feedBlack true posts to black, false to
	 * blackrm, keyed by tuid.
	 */
	private void toggleFeedBlack(){
		String url;
		if(feedBlack){
			url = ApiDomains.buildApiUrl("/feed/users/black");
		}else{
			url = ApiDomains.buildApiUrl("/feed/users/blackrm");
		}
		HashMap params = AppUtils.newParams();
		params.put("tuid", account);
		RequestParams body = new RequestParams(params);

		ApiClient.postWithBuvid(url, body, new BaseJsonHandler(HttpBaseResponse.class) {
			@Override
			public void onFailure(Throwable error) {
				AppUtils.showToast(AppUtils.getResString(R.string.fail_to_net));
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				if (response.getResult() != 1) {
					AppUtils.showToast(response.getMsg());
				}
			}
		});
	}
	/**
	 * Hides the six switch rows so none shows a default position before the server answers. They
	 * reappear only on result 1, so a failed load leaves them hidden for the life of the screen.
	 */
	private void loadImSettings() {
		disturbItem.setVisibility(View.GONE);
		blackDynamicItem.setVisibility(View.GONE);
		realtimeTransItem.setVisibility(View.GONE);
		followItem.setVisibility(View.GONE);
		blackItem.setVisibility(View.GONE);
		upItem.setVisibility(View.GONE);
		HashMap params = AppUtils.newParams();
		params.put("tuid", account);
		RequestParams body = new RequestParams(params);
		String url = ApiDomains.buildApiUrl("/social/im/setting");
		ApiClient.postWithBuvid(url, body, new BaseJsonHandler(ImSettingsResponse.class) {
			@Override
			public void onFailure(Throwable error) {
				AppUtils.showToastRes(R.string.fail_to_net);
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				int result = response.getResult();
				// The null check on disturbItem guards against the callback running before the
				// views exist; onCreate calls initViews before this request is sent.
				if(result == 1 && disturbItem != null){
					disturbItem.setVisibility(View.VISIBLE);
					blackDynamicItem.setVisibility(View.VISIBLE);
					realtimeTransItem.setVisibility(View.VISIBLE);
					followItem.setVisibility(View.VISIBLE);
					blackItem.setVisibility(View.VISIBLE);
					upItem.setVisibility(View.VISIBLE);
					ImSettingsResponse object = (ImSettingsResponse) response;
					if(object.getData() != null){
						// Each flag counts as on only when it equals 1; any other number, such as
						// 0 or 2, reads as off.
						noPush = (object.getData().getIsnopush() == 1);
						feedBlack = (object.getData().getIsfeed() == 1);
						translate = (object.getData().getIstranslate() == 1);
						followed = (object.getData().getIsfollow() == 1);
						blocked = (object.getData().getIsblack() == 1);
						up = (object.getData().getIsup() == 1);
						setSwitchState(disturbItem,noPush);
						setSwitchState(blackDynamicItem,feedBlack);
						setSwitchState(realtimeTransItem,translate);
						setSwitchState(followItem,followed);
						setSwitchState(blackItem,blocked);
						setSwitchState(upItem,up);
					}
				}
			}
		});
	}
	
	/**
	 * A switch row shows its state only through the right-hand image, which is either the on or
	 * the off drawable.
	 */
	private void setSwitchState(MyItemLayout item,boolean ischek){
		if(ischek){
			item.setRightImg(getResources().getDrawable(R.drawable.on));
		}else{
			item.setRightImg(getResources().getDrawable(R.drawable.off));
		}
	}
	
	/**
	 * noPush true posts add_nopush, false posts remove_nopush. On success the list in the reply is
	 * passed to UserLoginInfo.updateUp; on failure only a toast shows and the switch stays
	 * flipped.
	 */
	private void toggleNoPush(){
		String url;
		if(noPush){
			url = ApiDomains.buildApiUrl("/user/add_nopush");
		}else{
			url = ApiDomains.buildApiUrl("/user/remove_nopush");
		}
		HashMap params = AppUtils.newParams();
		// This call, getUserInfo and toggleBlack send the id as touid; the other requests use
		// tuid.
		params.put("touid", account);
		RequestParams body = new RequestParams(params);

		ApiClient.postWithBuvid(url, body, new BaseJsonHandler(DisturbResponse.class) {
			@Override
			public void onFailure(Throwable error) {
				AppUtils.showToastRes(R.string.fail_to_net);
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				if (response.getResult() == 1) {
					DisturbResponse disturbResp = (DisturbResponse)response;
					if (disturbResp.getData() != null) {
						UserLoginInfo.getInstance().updateUp(disturbResp.getData().getList());
					}
				}
			}
		});
	}
	/**
	 * Unlike the toggles that switch URLs, this one uses a single endpoint and sends the state as
	 * type: translate true sends "1", false sends "0".
	 */
	private void toggleTranslate() {
		HashMap params = AppUtils.newParams();
		params.put("tuid", account);
        params.put("type",  translate ? "1" : "0");
		RequestParams body = new RequestParams(params);
		String url = ApiDomains.buildApiUrl("/social/friend/translate");
		ApiClient.postWithBuvid(url, body, new BaseJsonHandler(HttpBaseResponse.class) {
			@Override
			public void onFailure(Throwable error) {
				AppUtils.showToast(AppUtils.getResString(R.string.fail_to_net));
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				if (response.getResult() != 1) {
					AppUtils.showToast(response.getMsg());
				} else {
					// Only enabling has a local follow-up once the server accepts; turning
					// translation off does nothing beyond the request.
					if (translate) {
						TranslateUtils.onTranslateEnabled();
					}
				}
			}
		});
	}
	
	private void toggleBlack(){
		String url;
		if(blocked){
			url = ApiDomains.buildApiUrl("/user/add_black");
		}else{
			url = ApiDomains.buildApiUrl("/user/remove_black");
		}
		HashMap params = AppUtils.newParams();
		params.put("touid", account);
		RequestParams body = new RequestParams(params);
		// Captures the state this request asks for, because the field can change again if the user
		// taps before the reply arrives.
		final boolean requested = blocked;

		ApiClient.postWithBuvid(url, body, new BaseJsonHandler(HttpBaseResponse.class) {
			@Override
			public void onFailure(Throwable error) {
				AppUtils.showToastRes(R.string.fail_to_net);
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				// On rejection the switch is rolled back, but only while the field still matches
				// the request. Example: a tap sets blocked to true and sends add_black; the server
				// returns result 0; blocked is still true, so it becomes false and the icon
				// redraws as off. If a second tap had already set it to false, it is left alone. A
				// network failure gets only a toast.
				if (response.getResult() != 1) {
					AppUtils.showToast(response.getMsg());
					if (blocked == requested) {
						blocked = !requested;
						setSwitchState(blackItem, blocked);
					}
				}
			}
		});
	}
	
	/**
	 * up true sends type "1". On success the account is added to or removed from the up list held
	 * in UserLoginInfo, so that local list changes only after the server accepts.
	 */
	private void toggleUp(){
		HashMap params = AppUtils.newParams();
		params.put("tuid", account);
        params.put("type",  up ? "1" : "0");
		RequestParams body = new RequestParams(params);
		String url = ApiDomains.buildApiUrl("/social/friend/up");
		ApiClient.postWithBuvid(url, body, new BaseJsonHandler(HttpBaseResponse.class) {
			@Override
			public void onFailure(Throwable error) {
				AppUtils.showToastRes(R.string.fail_to_net);
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				if (response.getResult() == 1) {
					if (up) {
						UserLoginInfo.getInstance().addMsgUp(account);
					} else {
						UserLoginInfo.getInstance().removeMsgUp(account);
					}
				}
			}
		});
	}
	
	
	public void initViews(){
		titleView = (TextView)findViewById(R.id.top_title);
		titleView.setText(AppUtils.getResString(R.string.chat_settings));
		backView = findViewById(R.id.top_back);
		backView.setOnClickListener(this);
		
		userInfoLayout = (RelativeLayout)findViewById(R.id.chat_settings_userinfo_layout);
		userPhoto = (ImageView)findViewById(R.id.chat_settings_userinfo_photo);
		nicknameView = (TextView)findViewById(R.id.chat_settings_userinfo_nickname);
		nicknameLayout2 = (LinearLayout)findViewById(R.id.chat_settings_userinfo_nickname2_layout);
		nickname2View = (TextView)findViewById(R.id.chat_settings_userinfo_nickname2);
		ageView = (TextView)findViewById(R.id.chat_settings_userinfo_age);
		levelView = (TextView)findViewById(R.id.chat_settings_userinfo_level);
		positionView = (TextView)findViewById(R.id.chat_settings_userinfo_position);
		timeView = (TextView)findViewById(R.id.chat_settings_userinfo_time);
			
		disturbItem = (MyItemLayout)findViewById(R.id.chat_settings_disturb);
		blackDynamicItem = (MyItemLayout)findViewById(R.id.chat_settings_black_dynamic);
		realtimeTransItem = (MyItemLayout)findViewById(R.id.chat_settings_realtime_trans);
		followItem = (MyItemLayout)findViewById(R.id.chat_settings_follow);
		blackItem = (MyItemLayout)findViewById(R.id.chat_settings_black);
		reportItem = (MyItemLayout)findViewById(R.id.chat_settings_report);
		clearRecordItem = (MyItemLayout)findViewById(R.id.chat_settings_clear_record);
		remarkNameItem = (MyItemLayout)findViewById(R.id.chat_settings_remarkname);
		upItem = (MyItemLayout)findViewById(R.id.chat_settings_up);
		
		// Every switch handler follows one order: flip the field first, because the toggle method
		// reads it to build the request; then send; then redraw the icon immediately instead of
		// after the reply.
		disturbItem.setRightImgClick(v -> {
            noPush = !noPush;
            toggleNoPush();
            setSwitchState(disturbItem,noPush);
        });

        blackDynamicItem.setRightImgClick(v -> {
            feedBlack = !feedBlack;
            toggleFeedBlack();
            setSwitchState(blackDynamicItem,feedBlack);
        });

        realtimeTransItem.setRightImgClick(v -> {
            translate = !translate;
            toggleTranslate();
            setSwitchState(realtimeTransItem,translate);
        });

        followItem.setRightImgClick(v -> {
            followed = !followed;
            toggleFollow();
            setSwitchState(followItem,followed);
        });

        blackItem.setRightImgClick(v -> {
            blocked = !blocked;
            toggleBlack();
            setSwitchState(blackItem,blocked);
        });

        upItem.setRightImgClick(v -> {
            up = !up;
            toggleUp();
            setSwitchState(upItem,up);
        });
        
		
		// The header and the plain rows go through onClick, switched by view id; the switch images
		// use their own handlers above.
		userInfoLayout.setOnClickListener(this);
		reportItem.setOnClickListener(this);
		clearRecordItem.setOnClickListener(this);
		remarkNameItem.setOnClickListener(this);;
		

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with another code, a cancel, or a missing Intent leaves the names unchanged.
		if (requestCode == remarkRequestCode && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				remarkName = data.getStringExtra("remarkname");
				refreshNameViews();
			}
		}
	}

	/**
	 * With a remark name, the remark takes the main line and the original nickname shows in the
	 * second row. Without one, the nickname takes the main line and the second row is hidden. If
	 * both are empty nothing changes, so the views keep their current text.
	 */
	private void refreshNameViews() {
		if (!TextUtils.isEmpty(remarkName)) {
			nicknameView.setText(remarkName);
			nicknameLayout2.setVisibility(View.VISIBLE);
			nickname2View.setText(nickname);
		} else {
			if (!TextUtils.isEmpty(nickname)) {
				nicknameLayout2.setVisibility(View.GONE);
				nicknameView.setText(nickname);
			}
		}
	}
	


	@Override
	public void onClick(View v) {
		switch(v.getId()){

			case R.id.top_back:
				finish();
				break;
			case R.id.chat_settings_userinfo_layout:
				// An empty or null account opens user 0; otherwise the id string is parsed as an
				// Integer.
				JumpRouter.openUserInfo(this, TextUtils.isEmpty(account) ? 0 : Integer.valueOf(account), null);
				break;
			case R.id.chat_settings_report:
				Intent reportIntent = new Intent(this, ReportActivity.class);
				reportIntent.putExtra("touid", account);
				startActivity(reportIntent);
				break;
			case R.id.chat_settings_remarkname:
				// Passes both names so the remark screen can prefill them; its reply comes back
				// through onActivityResult under remarkRequestCode.
				Intent remarkIntent = new Intent(this, SetRemarkNameActivity.class);
				remarkIntent.putExtra("uid", account);
				remarkIntent.putExtra("nickname", nickname);
				remarkIntent.putExtra("remarkname", remarkName);
				startActivityForResult(remarkIntent, remarkRequestCode);
				break;
			case R.id.chat_settings_clear_record:
				ClearRecordDialog dialog = new ClearRecordDialog(this, account);
				dialog.show();
				break;
		}
	}

}
