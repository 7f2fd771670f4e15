/*
 * Builds the list in onCreate and calls load once. load posts /rank/list with the common
 * parameters. On a good reply it replaces the whole users list, refreshes the adapter and shows
 * the empty view only if no users came back. The adapter reads the activity's users list directly,
 * so a change to that list must be followed by a notify. Each row's place comes from its position.
 */
package com.qy.viso.main.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.http.RankListResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.AppUtils;

/**
 * Ranking of the home and find tabs: the users with the most coins, best first, from /rank/list;
 * the back button closes the screen.
 */
public class RankActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapter's only data. It is cleared and refilled in one step on each successful reply.
     */
    private final List<RankListResponse.RankUser> users = new ArrayList<>();
    private RankAdapter adapter;
    /**
     * Set only after a successful reply: visible when it carried no users, hidden otherwise.
     */
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        findViewById(R.id.rank_back).setOnClickListener(this);
        emptyView = findViewById(R.id.rank_empty);
        RecyclerView list = findViewById(R.id.rank_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RankAdapter();
        list.setAdapter(adapter);
        load();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rank_back) {
            finish();
        }
    }

    /** Replaces the list with the ranking once it arrives. */
    private void load() {
        Map<String, String> params = AppUtils.newParamMap();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/rank/list"), new RequestParams(params),
                new BaseJsonHandler<RankListResponse>(RankListResponse.class) {
                    @Override
                    public void onSuccess(RankListResponse response) {
                        // A reply that arrives after the screen has stopped running touches no
                        // views.
                        if (!isActivityRunning()) {
                            return;
                        }
                        // A failed result shows the server message and keeps whatever list was
                        // there.
                        if (response.getResult() != 1) {
                            AppUtils.showToast(response.getMsg());
                            return;
                        }
                        users.clear();
                        // A null data field counts as an empty ranking, so the empty view appears.
                        if (response.getData() != null) {
                            users.addAll(response.getData());
                        }
                        // A full refresh, because the whole list was replaced.
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A network failure only shows a toast. The list and the empty view stay
                        // as they were, and nothing retries.
                        AppUtils.showToastRes(R.string.fail_to_net);
                    }
                });
    }

    private class RankAdapter extends RecyclerView.Adapter<RankHolder> {
        @NonNull
        @Override
        public RankHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RankHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_user, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RankHolder holder, int position) {
            RankListResponse.RankUser user = users.get(position);
            // The place is position plus one, so the first row shows "1".
            holder.place.setText(String.valueOf(position + 1));
            holder.name.setText(user.getNickname());
            holder.value.setText(String.valueOf(user.getValue()));
            // Loading into a recycled ImageView replaces its earlier request, so a reused row
            // cannot show a previous user's avatar.
            Glide.with(holder.avatar).load(user.getTalnevia()).into(holder.avatar);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    /**
     * Looks up the four row views once per holder, so binding only sets their contents.
     */
    private static class RankHolder extends RecyclerView.ViewHolder {
        final TextView place;
        final ImageView avatar;
        final TextView name;
        final TextView value;

        RankHolder(View itemView) {
            super(itemView);
            place = itemView.findViewById(R.id.rank_item_place);
            avatar = itemView.findViewById(R.id.rank_item_avatar);
            name = itemView.findViewById(R.id.rank_item_name);
            value = itemView.findViewById(R.id.rank_item_value);
        }
    }
}
