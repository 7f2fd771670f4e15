/*
 * Shows the account-and-security screen: whether a phone and an email are bound, read from the
 * UserLoginInfo singleton when the views are set up, plus an entry point to account deletion.
 * Tapping the phone or email row opens the matching binding flow only when nothing is bound yet.
 * The email flow reports back through onActivityResult with request code 101, which stores and
 * shows the new address. The deletion row opens HelpActivity with the account_logout extra set to
 * true.
 */
package com.qy.viso.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.luck.picture.lib.tools.DoubleUtils;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.login.activity.EmailBindActivity;
import com.qy.viso.me.view.MyItemLayout;

import java.lang.ref.WeakReference;

import app.chat.JumpRouter;
import app.util.AppUtils;

/**
 * 账号与安全
 */

public class AccountSafetyActivity extends BaseActivity implements View.OnClickListener {

    private MyItemLayout accountItem;
    private MyItemLayout logoutItem;
    private MyItemLayout emailItem;
    // 绑定手机号 true 绑定
    private boolean bindPhone;
    private void initViews() {

        TextView top_title = (TextView) findViewById(R.id.top_title);
        RelativeLayout topBack = (RelativeLayout) findViewById(R.id.top_back);
        topBack.setOnClickListener(this);
        top_title.setText(AppUtils.getResString(R.string.account_security));
        accountItem = (MyItemLayout) findViewById(R.id.activity_account);
        logoutItem = (MyItemLayout) findViewById(R.id.activity_account_logout);
        emailItem = (MyItemLayout) findViewById(R.id.activity_account_email);
        // A getBindphone() value of 1 counts as bound and sets bindPhone, which onClick later
        // reads. A bound phone shows the account name, using a different tip mode when that name
        // is empty; an unbound phone shows the unbound label.
        if (UserLoginInfo.getInstance().getBindphone() == 1) {
            bindPhone = true;
            if (!TextUtils.isEmpty(UserLoginInfo.getInstance().getAppuser())) {
                accountItem.setRightTips(4, UserLoginInfo.getInstance().getAppuser());
            } else {
                accountItem.setRightTips(0, UserLoginInfo.getInstance().getAppuser());
            }
        } else {
            bindPhone = false;
            accountItem.setRightTips(2, AppUtils.getResString(R.string.unbound));
        }
        // Same pattern for email: the address if present, otherwise the unbound label.
        if (!TextUtils.isEmpty(UserLoginInfo.getInstance().getEmail())) {
            emailItem.setRightTips(4, UserLoginInfo.getInstance().getEmail());
        } else {
            emailItem.setRightTips(2, AppUtils.getResString(R.string.unbound));
        }

        accountItem.setOnClickListener(this);
        logoutItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // Only a successful result with a non-empty email is applied. The address is saved
                // to UserLoginInfo, so later taps treat email as bound, and it is shown on the
                // row.
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("email") && !TextUtils.isEmpty(data.getStringExtra("email"))) {
                        UserLoginInfo.getInstance().setEmail(data.getStringExtra("email"));
                        emailItem.setRightTips(4, data.getStringExtra("email"));
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.activity_account:
                // A tap on a bound phone row does nothing.
                if (!bindPhone) { // 未绑定
                    JumpRouter.jumpByAction(new WeakReference<>(this), "bind_phone", null);
                }
                break;
            case R.id.activity_account_email:
                // Checks the current stored email rather than a cached flag, so an email saved by
                // onActivityResult turns this entry off.
                if (TextUtils.isEmpty(UserLoginInfo.getInstance().getEmail())) {
                    if (DoubleUtils.isFastDoubleClick()) return;
                    Intent intent = new Intent(this, EmailBindActivity.class);
                    startActivityForResult(intent, 101);
                }
                break;
            case R.id.activity_account_logout:
                if (DoubleUtils.isFastDoubleClick()) return;
                // Deletion is reached through HelpActivity with the account_logout extra, not by
                // opening AccountLogoutActivity directly.
                Intent intent = new Intent(this, HelpActivity.class);
                intent.putExtra("account_logout", true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safety);
        initViews();
    }
}
