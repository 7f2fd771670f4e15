/*
 * Shows a three-column grid of skill tags fetched from the server and posts the chosen ids as a
 * comma-joined list. Any ids passed in the "sids" string-list extra are preselected. The cached
 * user's sex value picks the titles, and it also picks the next screen after a successful save:
 * the main screen when it is 2, RecomAttentionActivity otherwise. The adapter owns the selection
 * and caps it at three, so this activity reads it back only when OK is pressed. The top back view
 * is hidden, so leaving goes through the system back key.
 */
package com.qy.viso.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.SkillLabelResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.login.adapter.SkillTagAdapter;

import java.util.HashMap;
import java.util.List;

import app.chat.JumpRouter;
import app.util.AppUtils;
import app.widget.GridSpacingDecoration;

public class SkillSelectActivity extends BaseActivity {

    private SkillTagAdapter skillAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_select_layout);

        // This can be null when the extra is absent; both the null and the empty case are skipped
        // below, which leaves the adapter with its own empty list.
        List<String> selectedList = getIntent().getStringArrayListExtra("sids");

        findViewById(R.id.top_back).setVisibility(View.GONE);
        TextView topTitle = (TextView) findViewById(R.id.top_title);
        TextView setTitle = (TextView) findViewById(R.id.activity_skill_select_title);


        if (UserLoginInfo.getInstance().getSex() == 2) {
            topTitle.setText(R.string.my_features);
            setTitle.setText(R.string.what_girl);
        } else {
            topTitle.setText(R.string.like_girl);
            setTitle.setText(R.string.what_girl_your_meet);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_skill_select_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setHasFixedSize(true);
        skillAdapter = new SkillTagAdapter(this, true);

        if (selectedList != null && selectedList.size() > 0) {
            // The adapter keeps this same list object and adds or removes ids in it as tags are
            // tapped.
            skillAdapter.setSelectedSids(selectedList);
        }
        recyclerView.setAdapter(skillAdapter);

        // The first argument matches the three spans of the GridLayoutManager set above.
        recyclerView.addItemDecoration(new GridSpacingDecoration(3,
                0, 17, 9));

        findViewById(R.id.activity_skill_title).setVisibility(View.VISIBLE);

        // The view was set to GONE above, so this listener fires only if something makes it
        // visible again.
        findViewById(R.id.top_back).setOnClickListener(v -> {
            finish();
        });

        findViewById(R.id.activity_skill_select_ok).setOnClickListener(v -> {
            submitSkills();
        });

        // The grid shows no items until this request returns, because the adapter reports zero
        // items while its skill list is null.
        loadSkillLabels();
    }

    /** 加载技能标签 */
    private void loadSkillLabels() {
        // Only the fields supplied by createParams are sent with this request.
        HashMap map = AppUtils.createParams();
        RequestParams params = new RequestParams(map);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/u/skill/cfg"), params,
                new BaseJsonHandler(SkillLabelResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // The handler was built with SkillLabelResponse.class, and this cast
                        // relies on the response arriving as that type.
                        SkillLabelResponse skillLabelResponse = (SkillLabelResponse) response;
                        // Replacing the list and calling notifyDataSetChanged redraws every tag,
                        // so preselected ids show as highlighted once their skills appear.
                        skillAdapter.setSkills(skillLabelResponse.getData());
                        skillAdapter.notifyDataSetChanged();
                    }
                });
    }

    /** 提交选择的技能 */
    private void submitSkills() {
        HashMap map = AppUtils.createParams();
        StringBuilder stringBuilder = new StringBuilder();

        List<String> sids = skillAdapter.getSelectedSids();
        // Checking here means the request is never sent with an empty skills field.
        if (sids == null || sids.size() == 0) {
            AppUtils.showToast(R.string.choose_least_one);
            return;
        }

        // Ids are joined with commas and no trailing separator: ["4","7","9"] becomes "4,7,9", and
        // a single ["5"] becomes "5".
        for (int i = 0; i < sids.size(); i++) {
            if (i < sids.size() - 1) {
                stringBuilder.append(sids.get(i)).append(",");
            } else {
                stringBuilder.append(sids.get(i));
            }
        }
        map.put("skills", stringBuilder.toString());

        RequestParams params = new RequestParams(map);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/u/skill/set"), params,
                new BaseJsonHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            AppUtils.showToast(R.string.commit_success2);

                            // This is the same sex check used for the titles: 2 leads to the main
                            // intent, and any other value leads to RecomAttentionActivity.
                            if (UserLoginInfo.getInstance().getSex() == 2) {
                                Intent intent = JumpRouter.getMainIntent(SkillSelectActivity.this);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(SkillSelectActivity.this, RecomAttentionActivity.class);
                                startActivity(intent);
                            }
                            // The fade is applied right after startActivity so it covers this
                            // transition, and the return skips the error toast below.
                            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                            finish();
                            return;
                        }
                        AppUtils.showToast(response.getMsg());
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        AppUtils.showToast(getString(R.string.fail_to_net));
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
