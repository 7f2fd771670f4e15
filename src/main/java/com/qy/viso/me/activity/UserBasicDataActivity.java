/*
 * Shows the profile passed in by the launching Intent (name, numeric id, sex, birthday), lets the
 * user edit the nickname and pick a birthday, and on save posts only the fields that differ from
 * what was passed in. onCreate reads the extras and fills the views. The save click sets
 * pendingUpdates to the number of requests sent, and each successful reply lowers it. Whichever
 * reply brings it to zero returns RESULT_OK and closes the screen. A successful nickname reply
 * also stores the name in UserLoginInfo and in the result Intent under "updatename".
 */
package com.qy.viso.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.my.UpdateNameResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import app.util.AppUtils;
import compat.picker.BirthdayPicker;
import compat.picker.DateSelectListener;

import java.util.HashMap;

public class UserBasicDataActivity extends BaseActivity implements View.OnClickListener {
    private EditText usernameEdit;
    private TextView sexText;
    private TextView saveButton;
    private RelativeLayout birthdayMenu;
    private TextView birthdayText;
    private TextView numidText;
    /**
     * Values from the "name" and "userBirthday" extras; they are the baseline that the save click
     * compares the current text against.
     */
    private String originalName;
    private String originalBirthday;
    // Number of update requests still waiting for a successful reply before the screen closes.
    private int pendingUpdates;
    /**
     * Shared by both reply callbacks and created by whichever succeeds first, so the nickname
     * extra is kept in whatever order the two replies arrive.
     */
    private Intent resultIntent;
    /**
     * Taken from the "numid" and "userSex" extras (default 0) and only used for display.
     */
    private int numid;
    private int sex;
    /**
     * Built in onCreate after initViews. Its listener writes the picked date into birthdayText,
     * which is what isBirthdayChanged reads.
     */
    private BirthdayPicker birthdayPicker;

    private void setBirthdayText(String text){
        birthdayText.setText(text);
    }
    /**
     * Must run after setContentView because every view is looked up by id. It wires the back
     * button, the save text, the birthday row and the name field to onClick.
     */
    public void initViews(){
        TextView viewById = findViewById(R.id.top_title);
        viewById.setText(AppUtils.getResString(R.string.basic_info));
        findViewById(R.id.top_back).setOnClickListener(this);
        saveButton = findViewById(R.id.top_right_text);
        saveButton.setText(AppUtils.getResString(R.string.save));
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
        sexText = findViewById(R.id.sexText);
        usernameEdit =findViewById(R.id.usernameEditText);
        birthdayText = findViewById(R.id.birthdayText);
        numidText = findViewById(R.id.numidText);

        birthdayMenu = findViewById(R.id.birthdaymenu);
        birthdayMenu.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        usernameEdit.setOnClickListener(this);
    }
    /**
     * Compares the shown text with originalBirthday. The row starts equal to the original, so it
     * reads unchanged until the picker writes a different date.
     */
    public boolean isBirthdayChanged(){
        // With no original birthday passed in, any picked date counts as a change.
        return TextUtils.isEmpty(originalBirthday) ? !TextUtils.isEmpty(birthdayText.getText()) : !originalBirthday.equals(birthdayText.getText().toString());
    }
    /**
     * A missing name extra shows the network-failure toast and reports no change, so the nickname
     * cannot be saved from such a launch.
     */
    public boolean isNameChanged(){
        if(originalName == null){
            AppUtils.showToast(R.string.fail_to_net);
            return false;
        }
        return !originalName.equals(usernameEdit.getText().toString());
    }
    /**
     * Only a result of 1 counts toward closing. Any other result shows the server message and a
     * transport failure shows a toast; either way the counter stays as it is and the screen stays
     * open until the user saves again.
     */
    public void updateBirthday(String birthday) {
        HashMap<String, String> params = AppUtils.getBaseParams();
        params.put("birthday", birthday);
        String API_URL = ApiDomains.buildApiUrl("/account/update_birthday");
        ApiClient.postWithBuvid(API_URL, new RequestParams(params), new BaseJsonHandler(UpdateNameResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    pendingUpdates--;
                    if (resultIntent == null) {
                        resultIntent = new Intent();
                    }
                    // With both fields changed the counter starts at 2, so the first success
                    // leaves 1 and only the second closes the screen.
                    if (pendingUpdates == 0) {
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                } else {
                    AppUtils.showToast(response.getMsg());
                }
            }
            @Override
            public void onFailure(Throwable error) {
                AppUtils.showToast(R.string.fail_to_net);
            }
        });
    }
    /**
     * updatedName is final so the callback can report exactly the name that was sent, even if the
     * field is edited while the request is in flight.
     */
    public void updateNickname(final String updatedName) {
        HashMap<String, String> params = AppUtils.getBaseParams();
        params.put("nickname", updatedName);
        String apiUrl = ApiDomains.buildApiUrl("/account/update_nickname");
        ApiClient.postWithBuvid(apiUrl, new RequestParams(params), new BaseJsonHandler(UpdateNameResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    pendingUpdates--;
                    if (resultIntent == null) {
                        resultIntent = new Intent();
                    }
                    // Uses the value that was sent, and caches it in
                    // UserLoginInfo so other screens see the new name.
                    String updatename = updatedName;
                    UserLoginInfo.getInstance().setNickname(updatename);
                    resultIntent.putExtra("updatename", updatename);
                    if (pendingUpdates == 0) {
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                } else {
                    AppUtils.showToast(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                AppUtils.showToast(R.string.fail_to_net);
            }
        });
    }
    @Override
    public void onClick(View view){

        switch (view.getId()){
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right_text:
                // Both checks run before branching, so isNameChanged can show its toast even when
                // only the birthday changed.
                boolean nameChanged = isNameChanged();
                boolean birthdayChanged = isBirthdayChanged();
                // The counter is set before any request is sent, so each reply counts down from
                // the number actually sent.
                if (nameChanged && birthdayChanged) {
                    pendingUpdates = 2;
                    updateBirthday(birthdayText.getText().toString());
                    updateNickname(usernameEdit.getText().toString());
                } else if (nameChanged) {
                    pendingUpdates = 1;
                    updateNickname(usernameEdit.getText().toString());
                } else if (birthdayChanged) {
                    pendingUpdates = 1;
                    updateBirthday(birthdayText.getText().toString());
                } else {
                    // Nothing changed: the screen closes without setting a result, so the caller
                    // gets RESULT_CANCELED.
                    finish();
                }
                break;
            case R.id.usernameEditText:
                usernameEdit.setCursorVisible(true);
                break;
            case R.id.birthdaymenu:
                birthdayPicker.show();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userbasicdata);
        initViews();
        originalName = getIntent().getStringExtra("name");
        numid = getIntent().getIntExtra("numid", 0);
        sex = getIntent().getIntExtra("userSex", 0);
        originalBirthday = getIntent().getStringExtra("userBirthday");
        birthdayPicker = new BirthdayPicker(this, originalBirthday,new DateSelectListener() {
            @Override
            public void onDateSelected(String date) {
                setBirthdayText(date);
            }
        });
        // The picker's own value is shown first; the setText from originalBirthday further down
        // replaces it.
        setBirthdayText(birthdayPicker.getBirthday());
        usernameEdit.setText(originalName);
        numidText.setText(numid+"");
        // Leaves the row equal to originalBirthday, so isBirthdayChanged starts false; a null
        // extra leaves it empty, which also reads as unchanged.
        birthdayText.setText(originalBirthday);
        birthdayText.setTag(originalBirthday);
        // Only 1 shows the male label; any other value, including the default 0, shows the female
        // label.
        if(sex==1){
            sexText.setText(AppUtils.getResString(R.string.man));
        }else {
            sexText.setText(AppUtils.getResString(R.string.woman));
        }
    }

}
