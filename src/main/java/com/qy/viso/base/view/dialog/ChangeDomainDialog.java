/*
 * Lets the user pick which API environment the app uses, optionally with a custom domain, and
 * switch the shared logger on or off. Five rows indexed 0 to 4, with 4 meaning custom, are drawn
 * by an adapter that checks the row whose index equals selectedEnv; tapping a row moves that
 * selection. The confirm button rejects an unchanged choice, an empty custom domain and an empty
 * or wrong password, and only then passes the index and custom text to ApiDomains.setDomain. The
 * logging radio group takes effect at once, without confirmation.
 */
package com.qy.viso.base.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.qy.viso.common.constant.ApiDomains;

import core.AppContext;
import prefs.SpUtils;
import logging.Logger2;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class ChangeDomainDialog extends Dialog {
    /**
     * One list row. Rows are added in index order, so index serves both as the value stored in
     * selectedEnv and as the row's adapter position.
     */
    private class DomainItem {
        public int index;
        public String name;

        DomainItem(int index, String name) {
            this.index = index;
            this.name = name;
        }
    }

    private EditText passwordInput;
    private EditText customDomainInput;

    /**
     * Starts at the active ApiDomains.domainIndex, so the list opens with the current environment
     * checked and the confirm button has a baseline for "no change".
     */
    private int selectedEnv = ApiDomains.domainIndex;
    /**
     * The last custom domain read from preferences, used to prefill the field and to detect an
     * unchanged custom entry.
     */
    private String savedDomain = null;

    /**
     * Adapter for domain environments
     */
    private class DomainAdapter extends BaseQuickAdapter<DomainItem, BaseViewHolder> {

        DomainAdapter(int layoutResId, @Nullable List<DomainItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, DomainItem item) {
            ImageView imageView = helper.getView(R.id.dialog_change_domain_item_select);
            // Every row gets an image set explicitly, checked only for the selected index, because
            // view holders are reused and could otherwise keep a stale check.
            if (item.index == selectedEnv) {
                imageView.setImageResource(R.drawable.checkbox_checked);
            } else {
                imageView.setImageResource(R.drawable.checkbox_unchecked);
            }

            helper.setText(R.id.dialog_change_domain_item_name, item.name);
        }
    }

    public ChangeDomainDialog(final Activity context) {
        super(context, R.style.msDialogTheme);

        Window window = getWindow();
        // Without a window the constructor stops here, and no views or listeners are set up.
        if (window == null) return;

        ImmersionBar.with(context).statusBarDarkFont(true).init();

        window.setContentView(R.layout.dialog_change_domain);

        // Pans the window instead of resizing it when the keyboard opens for the password or
        // domain field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //set width
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

        // Reads key domain_custom_save from the version_sp preferences, with an empty string as
        // the default.
        savedDomain = SpUtils.getPrefs(AppContext.getContext(), "version_sp")
                .getString("domain_custom_save", "");

        passwordInput = (EditText) findViewById(R.id.dialog_change_domain_pwd);
        customDomainInput = (EditText) findViewById(R.id.dialog_change_domain_custom);
        if (!TextUtils.isEmpty(savedDomain)) {
            customDomainInput.setText(savedDomain);
        }

        RadioGroup inLogIn = findViewById(R.id.dialog_change_domain_log_radiogroup);

        RadioButton logOpen = findViewById(R.id.dialog_change_domain_log_open),
                logClose = findViewById(R.id.dialog_change_domain_log_close);
        // The buttons mirror the logger's current state before the listener is attached below, so
        // this initial check does not call setEnabled.
        logOpen.setChecked(Logger2.getInstance().isEnabled());
        logClose.setChecked(!Logger2.getInstance().isEnabled());

        inLogIn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the open button turns logging off.
                if (checkedId == R.id.dialog_change_domain_log_open) {
                    Logger2.getInstance().setEnabled(true);
                } else {
                    Logger2.getInstance().setEnabled(false);
                }
            }
        });

        DomainItem item_default = new DomainItem(0, "线上环境");
        DomainItem item_0 = new DomainItem(1, "线下环境");
        DomainItem item_1 = new DomainItem(2, "预发布环境");
        DomainItem item_2 = new DomainItem(3, "开发环境");
        DomainItem item_3 = new DomainItem(4, "自定义");

        List<DomainItem> domainList = new ArrayList<>();
        domainList.add(item_default);
        domainList.add(item_0);
        domainList.add(item_1);
        domainList.add(item_2);
        domainList.add(item_3);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.dialog_change_domain_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(context.getResources().getDrawable(R.drawable.shape_rect_corners_50_eeeeee));
        recyclerView.addItemDecoration(divider);
        final DomainAdapter adapter = new DomainAdapter(R.layout.dialog_change_domain_item, domainList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, View view, int position) {
                // Both the old and new rows are redrawn so the old check clears and the new one
                // appears. Since index equals position, moving from 1 to 3 redraws positions 1 and
                // 3.
                int lastselectedEnv = selectedEnv;
                DomainItem item = domainList.get(position);
                selectedEnv = item.index;
                adapter.notifyItemChanged(lastselectedEnv);
                adapter.notifyItemChanged(selectedEnv);
            }
        });

        View ok_button = findViewById(R.id.dialog_change_domain_ok);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String customDomain = customDomainInput.getText().toString();
                // index 4 is the custom domain entry
                if (selectedEnv != 4) {
                    if (selectedEnv == ApiDomains.domainIndex) {
                        AppUtils.showToast("没变化!");
                        return;
                    }
                } else if (selectedEnv == 4) {
                    if (TextUtils.isEmpty(customDomain)) {
                        AppUtils.showToast("输入自定义域名!");
                        return;
                    }

                    if (selectedEnv == ApiDomains.domainIndex) {
                        if (!TextUtils.isEmpty(customDomain) && savedDomain.equals(customDomain)) {
                            AppUtils.showToast("没变化!");
                            return;
                        }
                    }
                }

                // The password is checked only after the environment checks pass; both empty and
                // mismatched input stop here without changing anything.
                String pwd = passwordInput.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    AppUtils.showToast("没输密码！");
                    return;
                }
                if (!pwd.equals("3021")) {
                    AppUtils.showToast("密码不对!");
                    return;
                }

                // The custom text is passed for every index, not only 4.
                ApiDomains.setDomain(selectedEnv, customDomain);

                AppUtils.showToast("切好了！");
                dismiss();
            }
        });
    }
}
