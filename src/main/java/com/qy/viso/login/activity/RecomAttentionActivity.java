/*
 * Recommended-follow screen that lays candidates out in a three-column grid. It loads them from
 * /v1-1/match/skill into AttentionAdapter and lets taps toggle each one's selection. The confirm
 * button sends the selected uids to /live/fans/batchFollow. A parsed follow response and the skip
 * text in the top bar both open MainActivity and finish this screen. The top back arrow is hidden.
 */
package com.qy.viso.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.http.SkillGirlResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.login.adapter.AttentionAdapter;
import com.qy.viso.main.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppUtils;

/**
 * 推荐关注界面
 */
public class RecomAttentionActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView attentionRecycler;
    private AttentionAdapter attentionAdapter;

    /**
     * An empty uid string means nothing is selected: a toast asks the user to choose and no
     * request is sent. Any parsed response, whatever its result value, opens MainActivity and
     * finishes. Only a transport failure keeps the user here, with a network-error toast.
     */
    private void batchFollow(String uid) {
        if (TextUtils.isEmpty(uid)) {
            AppUtils.showToast(R.string.please_choose_follow_girl);
            return;
        }
        Map<String, String> map = AppUtils.createParams();
        map.put("uids", uid);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/fans/batchFollow"), new RequestParams(map),
                new BaseJsonHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse httpBaseResponse) {

                        Intent intent = new Intent(RecomAttentionActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        AppUtils.showToast(R.string.fail_to_net);
                    }
                });
    }

    /**
     * Replaces the adapter's data only when the result is 1 and the list is non-null. Otherwise
     * the grid keeps the empty list it was given in onCreate.
     */
    public void loadSkillGirls() {
        HashMap<String, String> map = AppUtils.createParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/v1-1/match/skill"), new RequestParams(map),
                new BaseJsonHandler(SkillGirlResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse httpBaseResponse) {
                        if (httpBaseResponse.getResult() == 1) {
                            SkillGirlResponse response = (SkillGirlResponse) httpBaseResponse;
                            List<SkillGirlResponse.SkillGirlBean> skills = response.getData();
                            if (skills != null) {
                                attentionAdapter.setNewData(skills);
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Skip goes straight to the main screen without following anyone and removes this screen
        // from the back stack.
        if (viewId == R.id.top_right_text) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            finish();
        } else if (viewId == com.chat.moko.R.id.activity_attention_btn_ok) {
            // The adapter supplies the selected uids at click time; batchFollow treats an empty
            // value as no selection.
            batchFollow(attentionAdapter.getSelectedUids());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        findViewById(R.id.top_back).setVisibility(View.GONE);
        TextView textView = findViewById(R.id.top_title);
        textView.setText(AppUtils.getString(R.string.recommended_to_you));
        TextView rightText = findViewById(R.id.top_right_text);
        rightText.setText(AppUtils.getString(R.string.jump_over));
        rightText.setOnClickListener(this);
        findViewById(R.id.activity_attention_btn_ok).setOnClickListener(this);

        attentionRecycler = findViewById(R.id.activity_attention_recycler);
        attentionRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        // Starts with an empty list so the adapter and the click listener exist before
        // loadSkillGirls returns.
        attentionAdapter = new AttentionAdapter(new ArrayList<>());
        attentionRecycler.setAdapter(attentionAdapter);
        // A tap flips the bean's select flag and redraws only that cell. The selection lives on
        // the beans, where the adapter reads it. A null item is ignored.
        attentionAdapter.setOnItemClickListener((adapter, view, position) -> {
            SkillGirlResponse.SkillGirlBean skillGirlBean = (SkillGirlResponse.SkillGirlBean) adapter.getItem(position);
            if (skillGirlBean != null) {
                skillGirlBean.setSelect(!skillGirlBean.isSelect());
                attentionAdapter.notifyItemChanged(position);
            }
        });

        loadSkillGirls();
    }
}
