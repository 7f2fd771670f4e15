/*
 * Shows the user's blacklist and lets them remove entries from it. onCreate binds the views,
 * attaches the adapter to the shared blackList and then fetches the list from the server; the
 * reply is appended to that list and the adapter is told to redraw. A long press opens a popup, a
 * click in it opens a confirmation dialog, and confirming posts the removal for that row. On
 * success the row is dropped from the same list by index. A reply with no entries, or removing the
 * last entry, swaps the list view for the empty view.
 */
package com.qy.viso.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.popuwindow.RecentConstactsItemLongClickPopuWindow;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.Friends;
import com.qy.viso.common.bean.http.BlackListResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.settings.adapter.FollowFansAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppUtils;

public class BlackListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing data shared with the adapter; entries are cast to Friends when one is removed. Each
     * change to it is followed by notifyDataSetChanged so the list view stays in step.
     */
    private List blackList = new ArrayList();
    private FollowFansAdapter adapter;
    /**
     * Created lazily on the first long press and reused for every later one.
     */
    private RecentConstactsItemLongClickPopuWindow longClickPopup;

    private RelativeLayout backLayout;
    private LinearLayout emptyView;
    private TextView titleView;
    private ListView blackListView;

    /**
     * Shows the progress dialog, then posts the base parameters; both callbacks dismiss the dialog
     * before touching any views.
     */
    private void loadBlackList() {
        loading();
        HashMap params = AppUtils.getBaseParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/user/list_black"), new RequestParams(params), new BaseJsonHandler(BlackListResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                BlackListActivity.this.dismissProgressDialog();
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse result) {
                BlackListActivity.this.dismissProgressDialog();
                BlackListResponse response = (BlackListResponse) result;
                // A result code of 1 is treated as success; any other code shows the server's
                // message.
                if (response != null && response.getResult() == 1) {
                    // The list appears only when the server returns at least one entry; a null
                    // data block, a null list or zero entries all show the empty view instead.
                    if (response.getData() != null && response.getData().getBlacklist() != null && response.getData().getBlacklist().size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        blackListView.setVisibility(View.VISIBLE);
                        // Appended to whatever the list already holds rather than replacing it.
                        blackList.addAll(response.getData().getBlacklist());
                        adapter.notifyDataSetChanged();
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        blackListView.setVisibility(View.GONE);
                    }
                } else {
                    AppUtils.showMessage(response.getMsg());
                }
            }
        });
    }

    /**
     * Needs initViews to have run first, since it uses backLayout and blackListView. It must also
     * run before loadBlackList so the adapter exists when the reply arrives.
     */
    private void setupAdapter() {
        backLayout.setOnClickListener(this);
        adapter = new FollowFansAdapter(blackList, this);
        blackListView.setAdapter(adapter);
        blackListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (longClickPopup == null)
                    longClickPopup = new RecentConstactsItemLongClickPopuWindow(BlackListActivity.this, 102, -1);
                // The listener is replaced on every long press so it captures the row just pressed
                // rather than one from an earlier press; the index the popup passes back is
                // ignored.
                longClickPopup.setOnPopuItemclickListener(new RecentConstactsItemLongClickPopuWindow.OnPopuItemclickListener() {
                    @Override
                    public void click(int clickpostion) {
                        confirmRemove(position);
                    }
                });
                longClickPopup.showAtLocation((View) findViewById(R.id.my_black_list_layout), Gravity.CENTER, 0, 0);
                // Returning true consumes the long press, so no normal item click follows it.
                return true;
            }
        });
    }

    /**
     * The position is the index captured when the dialog was opened; it picks both the uid sent as
     * touid and the entry removed on success.
     */
    private void removeFromBlackList(final int position) {
        loading();
        Map params = AppUtils.getBaseParams();
        // Appending an empty string turns the uid into the text value that the request parameters
        // carry.
        params.put("touid", ((Friends) blackList.get(position)).getUid() + "");
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/user/remove_black"), new RequestParams(params), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                AppUtils.showToast(R.string.fail_to_net);
                BlackListActivity.this.dismissProgressDialog();
            }

            @Override
            public void onSuccess(HttpBaseResponse result) {
                if (result.getResult() == 1) {
                    blackList.remove(position);
                    adapter.notifyDataSetChanged();
                    // Removing the last entry switches to the empty view, matching what
                    // loadBlackList shows for an empty reply.
                    if (blackList.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        blackListView.setVisibility(View.GONE);
                    }
                    AppUtils.showToast(R.string.option_successful);
                } else {
                    AppUtils.showMessage(result.getMsg());
                }
                BlackListActivity.this.dismissProgressDialog();
            }
        });
    }

    private void confirmRemove(final int position) {
        DefaultDialog dialog = new DefaultDialog(this);
        dialog.setMessage(AppUtils.getResString(R.string.sure_to_remove));
        dialog.showPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromBlackList(position);
                dialog.dismiss();
            }
        });
        dialog.showNegativeButton(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list_layout);
        initViews();
        setupAdapter();
        loadBlackList();
    }

    public void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(AppUtils.getResString(R.string.settings_blacklist));
        blackListView = (ListView) findViewById(R.id.my_black_list);
        emptyView = (LinearLayout) findViewById(R.id.no_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                Intent intent = new Intent();
                // -1 is Activity.RESULT_OK, so the caller sees a successful result with an empty
                // intent.
                setResult(-1, intent);
                finish();
                break;
        }
    }
}
