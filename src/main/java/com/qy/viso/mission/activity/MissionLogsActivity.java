/*
 * Lists the user's past mission matches from the server and lets each row open the matched user's
 * profile or start a voice or video call. onCreate builds the adapter over the logs list, shows
 * the empty view and then requests the data. A reply with result 1 either fills the list or keeps
 * the empty view, other results toast their message, and network failures toast a generic error.
 */
package com.qy.viso.mission.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.http.MissionLogsResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.msg.session.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.chat.JumpRouter;
import app.util.AppUtils;

public class MissionLogsActivity extends BaseActivity {


    /**
     * Shared with the adapter, which was built on this list. The click listener and the divider
     * check read it by position.
     */
    private List<MissionLogsResponse.MissionLog> logs = new ArrayList<>();

    private RecyclerView logsListView;
    private View emptyView;
    private MissionLogAdapter adapter = null;

    /**
     * 后台请求logs数据
     */
    private void requestLogs() {
        HashMap<String, String> hashMap = AppUtils.getBaseParams();
        // Only the base parameters are sent; the reply's data list goes to showLogs.
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/mission/logs"), new RequestParams(hashMap), new BaseJsonHandler(MissionLogsResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                MissionLogsResponse missionLogsResponse = (MissionLogsResponse) response;
                if (response.getResult() == 1) {
                    showLogs(missionLogsResponse.getData());
                } else {
                    AppUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private void showLogs(List<MissionLogsResponse.MissionLog> list) {
        // A null or empty list shows the empty view and hides the list, so the previous rows stay
        // in the adapter but are not visible.
        if (list != null && list.size() > 0) {
            emptyView.setVisibility(View.GONE);
            logsListView.setVisibility(View.VISIBLE);
            // Because the adapter was built on logs, replaceData refills that same list, keeping
            // positions in step with what the listeners read.
            adapter.replaceData(list);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            logsListView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_logs);
        ((TextView) findViewById(R.id.top_title)).setText(AppUtils.getString(R.string.match_history));
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        logsListView = findViewById(R.id.mission_logs_listview);
        logsListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MissionLogAdapter(R.layout.mission_logs_item_layout, logs);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes logs directly; the footer is not a data item and so is not
                // part of this lookup.
                MissionLogsResponse.MissionLog missionLog = logs.get(position);
                JumpRouter.openUserInfo(MissionLogsActivity.this, Integer.valueOf(missionLog.getUid()), missionLog.getTalnevia());
            }
        });
        // The bottom layout is added once as a footer and appears after the last log row.
        View view = LayoutInflater.from(this).inflate(R.layout.mission_logs_item_bottom, null, false);
        adapter.addFooterView(view);
        logsListView.setAdapter(adapter);

        emptyView = findViewById(R.id.mission_logs_empty);
        // Starts in the empty state until the reply arrives, so a failed request leaves the empty
        // view showing.
        emptyView.setVisibility(View.VISIBLE);
        logsListView.setVisibility(View.GONE);
        requestLogs();
    }


    /**
     * Binds each log to a row with its avatar, nickname and time, plus a call button whose label,
     * colour and call type follow the log's type.
     */
    public class MissionLogAdapter extends BaseQuickAdapter<MissionLogsResponse.MissionLog, BaseViewHolder> {

        public MissionLogAdapter(int layoutResId, List<MissionLogsResponse.MissionLog> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MissionLogsResponse.MissionLog item) {


            AppUtils.loadAvatar((SimpleDraweeView) helper.getView(R.id.mission_logs_item_appafce), item.getTalnevia());
            helper.setText(R.id.mission_logs_item_nickname, item.getNickname());
            helper.setText(R.id.mission_logs_item_time, item.getEtime());
            TextView btn = helper.getView(R.id.mission_logs_item_btn);
            // Type 3 is shown as a voice chat with the blue background; every other type is shown
            // as a video chat.
            if (item.getType() == 3) {
                btn.setText(AppUtils.getString(R.string.voice_chat));
                btn.setBackgroundResource(R.drawable.shape_rect_corners_50_5289f7);
            } else {
                btn.setText(AppUtils.getString(R.string.video_chat));
                btn.setBackgroundResource(R.drawable.shape_rect_corners_18_ff3473);
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call type is decided again at click time from the same type value, so
                    // the label and the call always agree.
                    AgoraAVChatType avChatType = item.getType() == 3 ? AgoraAVChatType.AUDIO : AgoraAVChatType.VIDEO;
                    SessionHelper.startAVChat(MissionLogsActivity.this, item.getUid(), null, item.getNickname(), avChatType);
                }
            });
            // The divider shows on every row but the last; with 3 logs, positions 0 and 1 show it
            // and position 2 hides it.
            helper.setGone(R.id.mission_logs_item_line, helper.getAdapterPosition() != logs.size() - 1);

        }
    }
}
