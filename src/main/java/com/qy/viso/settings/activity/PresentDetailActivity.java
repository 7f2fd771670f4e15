/*
 * Shows a paged list from /account/convert_list in a ListView. page starts at 1 and goes up by one
 * each time the user stops scrolling with the last row in view. It is rolled back when a request
 * fails, so the same page is asked for again. Rows build up in mListData, which the adapter
 * shares. An empty first page shows the no-content layout, and an empty later page sets hasMore,
 * which stops any more scroll loads.
 */
package com.qy.viso.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.http.PresentDetailResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.settings.adapter.PresentDetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.AppUtils;

public class PresentDetailActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mTopBack;
    private TextView mTopTitle;
    private ListView mListView;
    private PresentDetailAdapter mAdapter;
    private LinearLayout mNoContent;
    private LinearLayout mTitle;
    private View mTitleLine;

    /**
     * Shared with PresentDetailAdapter, so it is cleared on page 1, appended to otherwise, and
     * followed by notifyDataSetChanged.
     */
    private ArrayList mListData = new ArrayList<>();

    /**
     * 1-based page number sent to the server; it is raised before each scroll load and lowered
     * again when the request fails.
     */
    private int page = 1;
    /**
     * Starts false and becomes true after a page beyond the first comes back empty; while true,
     * scrolling loads nothing.
     */
    private boolean hasMore = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                // Hands RESULT_OK with an empty intent back to the caller.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            default:
                break;
        }
    }

    private void loadList() {
        loading();
        HashMap params = AppUtils.getBaseParams();
        params.put("page", page + "");
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/account/convert_list"), new RequestParams(params), new BaseJsonHandler(PresentDetailResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                // Undoes the scroll increment so the next scroll retries the same page: a failure
                // on page 3 sets it back to 2, and the next scroll asks for 3 again.
                if (page > 1) {
                    page--;
                }
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    final PresentDetailResponse data = (PresentDetailResponse) response;
                    if (data.getData() != null) {
                        // A non-empty page shows the list and headers; page 1 replaces earlier
                        // rows and later pages append.
                        if (data.getData().getList().size() > 0) {
                            mNoContent.setVisibility(View.GONE);
                            mTitle.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.VISIBLE);
                            mTitleLine.setVisibility(View.VISIBLE);
                            if (page == 1) {
                                mListData.clear();
                            }
                            mListData.addAll(data.getData().getList());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the placeholder, and an empty later page
                            // ends paging.
                            if (page == 1) {
                                mNoContent.setVisibility(View.VISIBLE);
                                mTitle.setVisibility(View.GONE);
                                mListView.setVisibility(View.GONE);
                                mTitleLine.setVisibility(View.GONE);
                            } else {
                                hasMore = true;
                            }
                        }
                    }
                } else {
                    if (page > 1) {
                        page--;
                    }
                    AppUtils.showToastMessage(response.getMsg());
                }
            }

        });
    }

    private void initViews() {
        mTopBack = findViewById(R.id.top_back);
        mTopTitle = findViewById(R.id.top_title);
        mTopTitle.setText(AppUtils.getResString(R.string.present_detail_title));
        mListView = findViewById(R.id.present_detail_list);
        mNoContent = findViewById(R.id.no_content);
        mTitle = findViewById(R.id.present_detail_title);
        mTitleLine = findViewById(R.id.present_detail_title_line);
        mTopBack.setOnClickListener(this);

        mAdapter = new PresentDetailAdapter(this, mListData);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only once scrolling settles with the last row visible and paging has not
                // ended.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !hasMore) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // Raised before the request so loadList sends the next page.
                        page++;
                        loadList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present_detail_layout);
        initViews();

        loadList();
    }
}
