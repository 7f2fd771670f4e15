/*
 * Shows a paged list of recharge records. onCreate binds the views and requests page 1. Each
 * successful response either refreshes or extends the list behind the adapter, or, when the first
 * page is empty, swaps in the empty-state layout. Stopping a scroll on the last row advances the
 * page counter and requests again, until an empty later page sets noMoreData; a failed request
 * rolls the counter back.
 */
package com.qy.viso.pay.activity;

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
import com.qy.viso.common.bean.http.pay.RechargeDetailResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.pay.adapter.PayDetailAdapter;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 充值明细
 */
public class PayDetailActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout backButton;
	private TextView titleView;

	private ListView listView;	
	private LinearLayout noContentLayout;
	private LinearLayout titleLayout;
	private View titleDivider;

	private PayDetailAdapter adapter;
	/**
	 * The adapter is built on this same list instance, so clear and addAll here followed by
	 * notifyDataSetChanged are what the ListView shows.
	 */
	private ArrayList items = new ArrayList();
	/**
	 * Starts at 1. The scroll listener increments it before each request, and a failed request
	 * decrements it.
	 */
	private int page = 1; // 分页
	/**
	 * Set once a page after the first comes back empty. Nothing here resets it, so paging stops
	 * for the life of the activity.
	 */
	private boolean noMoreData = false; // 没有更多数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_detail_layout);
		initViews();
		// initViews must run first because the response callback touches the views and the adapter
		// it creates.
		loadRechargeDetails();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.top_back:
			setResult(RESULT_OK, new Intent());
			finish();
			break;
		}
	}
	
	/**
	 * 获取充值明细
	 */
	private void loadRechargeDetails() {
		loading();
		HashMap data = AppUtils.buildBaseParams();
		data.put("page", page+"");
		ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/account/paydata_list"), new RequestParams(data), new BaseJsonHandler(RechargeDetailResponse.class) {
			@Override
			public void onFailure(Throwable throwable) {
				dismissProgressDialog();
				// Undoes the scroll listener's increment so the same page is asked for next time.
				// For example, if page 3 fails, page returns to 2 and the next scroll requests 3
				// again. Page 1 is never lowered.
				if (page > 1) {
					page--;
				}
				AppUtils.showToast(R.string.fail_to_net);
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				dismissProgressDialog();
				RechargeDetailResponse rechargeDetailResponse = (RechargeDetailResponse) response;
				if (response.getResult() == 1) {
					// With result 1 and null data, nothing changes on screen and no toast appears.
					if(rechargeDetailResponse.getData() != null){
						if (rechargeDetailResponse.getData().getList().size() > 0){
							noContentLayout.setVisibility(View.GONE);
							titleLayout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.VISIBLE);
							titleDivider.setVisibility(View.VISIBLE);
							// Only a first-page response replaces the list; later pages append to
							// it.
							if (page == 1) {
								items.clear();
							}
		
							items.addAll(rechargeDetailResponse.getData().getList());
							adapter.notifyDataSetChanged();
						}else{
							// An empty first page means there are no records at all, so the
							// empty-state view replaces the list and its header. An empty later
							// page only marks the end of paging.
							if(page == 1){
								noContentLayout.setVisibility(View.VISIBLE);
								titleLayout.setVisibility(View.GONE);
								listView.setVisibility(View.GONE);
								titleDivider.setVisibility(View.GONE);
		
							}else{
								noMoreData = true;
							}
						}
					}
				} else {
					AppUtils.showToastText(response.getMsg());
				}
			}
		});
	}	
	
	
	private void initViews() {

		backButton = (RelativeLayout) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(AppUtils.getString(R.string.recharge_detail_title));

		listView = (ListView) findViewById(R.id.recharge_detail_list);
		noContentLayout = (LinearLayout) findViewById(R.id.no_content);
		titleLayout = (LinearLayout) findViewById(R.id.recharge_detail_title);
		titleDivider = findViewById(R.id.recharge_detail_title_line);

		backButton.setOnClickListener(this);

		adapter = new PayDetailAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
					// Fires when the final row is visible. With 20 rows loaded, that means last
					// visible position 19 equals count minus 1.
					if (!noMoreData && view.getLastVisiblePosition() == view.getCount() - 1) {
						page++;
						loadRechargeDetails();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}	
}
