/*
 * Lets the user pick one report reason from a server-supplied list and file a report against the
 * user whose id arrives in the touid extra. onCreate reads that id, builds the list and its
 * adapter, and then starts loadReportConfig, whose reply fills reportItems and refreshes the
 * adapter. Row taps move a single selection flag that is stored on the items and tracked by
 * selectedIndex. The footer button asks for confirmation in a dialog, after which submitReport
 * posts the chosen reason and closes the screen on success.
 */
package com.qy.viso.me.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.http.ReportResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private RelativeLayout backView;
    private ListView reportList;
    private TextView reportButton;
    private ReportAdapter adapter;
    /**
     * Backing list shared by the adapter and the click handlers. List positions index straight
     * into it because only a footer, and no header, is added.
     */
    private List<ReportResponse.ReportContent> reportItems = new ArrayList<ReportResponse.ReportContent>();

    /**
     * Position of the flagged item, or -1 while nothing is selected; showReportConfirm refuses to
     * continue at -1.
     */
    private int selectedIndex = -1;
    private String targetUid;

    /**
     * Loads report reasons and appends them to reportItems. A null or empty list adds nothing and
     * shows no message, while a result other than 1 shows the server's message.
     */
    public void loadReportConfig() {
        HashMap<String, String> params = AppUtils.createParams();
        String url = ApiDomains.buildApiUrl("/user/reportCfg");
        ApiClient.postWithBuvid(url, new RequestParams(params), new BaseJsonHandler(ReportResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ReportResponse res = (ReportResponse) response;
                    if ((res.getData() != null) && (res.getData().getList() != null) && (res.getData().getList().size() > 0)) {
                        reportItems.addAll(res.getData().getList());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    AppUtils.showToast(response.getMsg());
                }
            }
        });
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.top_title);
        backView = (RelativeLayout) findViewById(R.id.top_back);
        backView.setOnClickListener(this);
        reportList = (ListView) findViewById(R.id.report_list);

        // The submit button sits in a footer row, so it scrolls along after the last reason.
        View footLayout = LayoutInflater.from(this).inflate(R.layout.report_bottom_layout, null);
        reportButton = (TextView) footLayout.findViewById(R.id.report_btn);
        reportButton.setOnClickListener(this);
        reportList.addFooterView(footLayout);

        adapter = new ReportAdapter();
        reportList.setAdapter(adapter);
        // the footer row lies past the end of the list and is not selectable
        reportList.setOnItemClickListener((parent, view, position, id) -> {
            if (selectedIndex != position && position < reportItems.size()) {
                reportItems.get(position).setClick(true);
                if (selectedIndex >= 0) {
                    reportItems.get(selectedIndex).setClick(false);
                }
                selectedIndex = position;
                adapter.notifyDataSetChanged();
            }
        });
        titleView.setText(AppUtils.getString(R.string.report_title));
    }

    /**
     * Posts the reason id with the target uid and is_black "0". The progress shown by loading() is
     * dismissed in both callbacks. Only result 1 finishes the screen; any other result shows the
     * server message and leaves the user on the screen to try again.
     */
    public void submitReport(String rid) {

        loading();
        HashMap<String, String> params = AppUtils.createParams();
        params.put("rid", rid);
        params.put("touid", targetUid);
        params.put("is_black", "0");

        String url = ApiDomains.buildApiUrl("/user/add_report");
        ApiClient.postWithBuvid(url, new RequestParams(params), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                AppUtils.showToast(R.string.fail_to_net);
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    AppUtils.showToast(R.string.report_success);
                    finish();
                } else {
                    AppUtils.showToast(response.getMsg());
                }

            }
        });
    }

    public void showReportConfirm() {
        if (selectedIndex < 0) {
            AppUtils.showToast(R.string.report_select_tips);
            return;
        }
        // The item is captured here, so the dialog submits the reason that was selected when it
        // opened.
        final ReportResponse.ReportContent item = reportItems.get(selectedIndex);
        final DefaultDialog dialog = new DefaultDialog(this);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setMessage(AppUtils.getString(R.string.report_msg));
        dialog.setPositiveButton(AppUtils.getString(R.string.ok3), v -> {
            dialog.dismiss();
            submitReport("" + item.getRid());
        });
        dialog.setNegativeButton(AppUtils.getString(R.string.cancel), v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.report_btn:
                showReportConfirm();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        targetUid = getIntent().getStringExtra("touid");
        initViews();
        loadReportConfig();
    }

    class ReportAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return reportItems.size();
        }

        @Override
        public Object getItem(int position) {
            return reportItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the ViewHolder tag, so both selection branches set the
            // text color and the check image, replacing whatever a reused row showed before.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ReportActivity.this).inflate(R.layout.report_item_layout, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.report_item_name);
                holder.choiceView = (ImageView) convertView.findViewById(R.id.report_item_choice);
                holder.lineView = (TextView) convertView.findViewById(R.id.report_item_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ReportResponse.ReportContent item = reportItems.get(position);
            holder.nameView.setText(item.getName());
            if (item.isClick()) {
                holder.nameView.setTextColor(getResources().getColor(R.color.black));
                holder.choiceView.setImageResource(R.drawable.choice_yes);
            } else {
                holder.choiceView.setImageResource(R.drawable.choice_no);
                holder.nameView.setTextColor(getResources().getColor(R.color.gray_99));
            }
            // Only the last reason hides its divider; for example, with 4 items only row 3 has
            // none.
            if (position == (reportItems.size() - 1)) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            ImageView choiceView;
            TextView lineView;
        }
    }
}
