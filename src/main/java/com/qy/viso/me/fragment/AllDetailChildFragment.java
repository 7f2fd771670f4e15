/*
 * Shows one paged list of wallet records, or a cash summary when the "type" argument is "cash",
 * inside a pull-to-refresh layout. newInstance stores the type, onViewCreated picks the request
 * path from it, and the refresh and load-more listeners set pageNumber and call requestRecords.
 * Responses go through showRecords, which replaces the adapter data for page 1 and appends for
 * later pages, and the inner adapter renders each row according to recordType. pageNumber is
 * shared by the listeners and callbacks and is stepped back when a later page fails.
 */
package com.qy.viso.me.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.view.scrollview.SmoothLinearLayoutManager;
import com.qy.viso.common.bean.http.RecordDetailsResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.find.activity.FindUserActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.listener.LoadMoreListener;
import app.listener.RefreshListener;
import app.refresh.ScrollHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import app.util.AppUtils;
import compat.coin.CoinSpanHelper;
import ui.BaseVisibleFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 记录明细分页列表
 */
public class AllDetailChildFragment extends BaseVisibleFragment implements View.OnClickListener {

    /**
     * Filled in onViewCreated before initViews reads it for the layout manager.
     */
    private WeakReference<Activity> activityRef;

    /**
     * One-based page sent to the server; set to 1 on refresh, raised on load more, and lowered
     * again when a later page fails.
     */
    private int pageNumber=1;

    private SmartRefreshLayout refreshLayout;

    private RecyclerView recyclerView=null;

    /**
     * Shared with listAdapter, which updates it through replaceData and addData.
     */
    private List<RecordDetailsResponse.RecordDetails> dataList =new ArrayList<>();

    private AllDetailChildAdapter listAdapter;

    //记录类型，为"cash"时请求现金汇总记录
    private String recordType;

    private String requestPath;

    /**
     * Set in both request callbacks, on success or failure, and read by onVisible.
     */
    private boolean dataLoaded;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyclerview_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activityRef = new WeakReference<>(getActivity());
        initViews(view);
        // The inherited flag is set before onVisible is called below, so its check can pass on
        // this first call.
        initialized = true;
        Bundle extras = getArguments();
        if(extras!=null){
            recordType= extras.getString("type");
            // Cash mode uses /user/totalcash and any other or missing type uses
            // /user/wallet_record; the type is still sent as a parameter on both.
            if("cash".equals(recordType)){
                requestPath="/user/totalcash";
            }else{
                requestPath="/user/wallet_record";
            }
            // onVisible is called here only when arguments exist; newInstance always supplies
            // them.
            onVisible();
        }
    }
    private void initViews(View view) {

        refreshLayout = view.findViewById(R.id.smart_refresh_layout);

        refreshLayout.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts at page 1 so that showRecords replaces the list instead of
                // appending to it.
                pageNumber=1;
                requestRecords();
            }
        });

        refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the request; the callbacks undo it when the page fails, e.g. page
                // 3 failing returns pageNumber to 2, so the next load more asks for 3 again.
                pageNumber++;
                requestRecords();
            }
        });


        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new SmoothLinearLayoutManager(activityRef.get()));
        listAdapter = new AllDetailChildAdapter(dataList);
        recyclerView.setAdapter(listAdapter);
    }

    /**
     * The type argument picks both the endpoint and the row mode; "cash" selects the summary view.
     */
    public static AllDetailChildFragment newInstance(String t){
        Bundle bundle=new Bundle();
        bundle.putString("type",t);
        AllDetailChildFragment allDetailFragment=new AllDetailChildFragment();
        allDetailFragment.setArguments(bundle);
        return allDetailFragment;
    }

    private void showRecords(List<RecordDetailsResponse.RecordDetails> datas) {
        // A null list is handled as empty, which ends loading and, on page 1, clears the list.
        if (datas == null) {
            datas = new ArrayList<>();
        }

        // Cash summaries are handled as a single page, so load more ends after every cash
        // response; for other types an empty page ends paging and a non-empty one enables it
        // again.
        if("cash".equals(recordType) || datas.size() <=0){
            refreshLayout.finishLoadMoreWithNoMoreData();
        }else{
            refreshLayout.resetNoMoreData();
        }

        if (pageNumber == 1) {
            listAdapter.replaceData(datas);
        } else {
            listAdapter.addData(datas);
        }
    }

    private void requestRecords() {
        HashMap<String, String> params= AppUtils.newParamsMap();
        // The page goes out as a decimal string, e.g. "2".
        params.put("page", "" + pageNumber);
        params.put("type",recordType);

        RequestParams requestParams = new RequestParams(params);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl(requestPath), requestParams, new BaseJsonHandler(RecordDetailsResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse response) {

                dataLoaded=true;

                // Closes the indicator that started this request, chosen by the current page
                // number.
                if (pageNumber == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }

                RecordDetailsResponse r = (RecordDetailsResponse) response;
                if (response.getResult() == 1) {
                    showRecords(r.getData());
                } else {
                    AppUtils.showText(response.getMsg());
                    // Page 1 is never lowered, so a refresh that fails keeps pageNumber at 1.
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                dataLoaded=true;
                AppUtils.showMessage(R.string.fail_to_net);
                if (pageNumber == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                    // No lower-bound check is needed here, since this branch runs only above page
                    // 1.
                    pageNumber--;
                }
            }
        });
    }

    @Override
    public void onVisible() {
        // Runs only once the views exist, the fragment is visible and no request callback has
        // arrived yet; requestRecords itself is called only from the refresh and load-more
        // listeners.
        if(this.initialized&&this.visible&&this.dataLoaded==false){
            ScrollHelper.scrollToOffset200(refreshLayout);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.home_top_search:
                Intent intent = new Intent(activityRef.get(), FindUserActivity.class);
                activityRef.get().startActivity(intent);
                break;
        }

    }

    /**
     * Looks up the four text views once per row view so that convert can reach them as fields.
     */
    public static class AllDetailHolder extends BaseViewHolder {

        TextView msgView;
        TextView timeView;
        TextView valueView;
        TextView cashView;

        public AllDetailHolder(View itemView) {
            super(itemView);
            msgView = (TextView) itemView.findViewById(R.id.all_detail_item_msg);
            timeView = (TextView) itemView.findViewById(R.id.all_detail_item_record_time);
            cashView = (TextView) itemView.findViewById(R.id.all_detail_item_cash);
            valueView = (TextView) itemView.findViewById(R.id.all_detail_item_value);
        }
    }

    private class AllDetailChildAdapter extends BaseQuickAdapter<RecordDetailsResponse.RecordDetails, AllDetailHolder> {

        AllDetailChildAdapter(List<RecordDetailsResponse.RecordDetails> data) {
            super(R.layout.all_detail_item_layout, data);

        }

        @Override
        protected void convert(AllDetailHolder helper, RecordDetailsResponse.RecordDetails item) {

            StringBuilder sb = new StringBuilder();
            // Cash rows show the date in cashView and combine bean and gold amounts; other rows
            // show message, time and a signed coin amount with a unit.
            if("cash".equals(recordType)){

                helper.msgView.setVisibility(View.GONE);
                helper.timeView.setVisibility(View.GONE);
                helper.cashView.setVisibility(View.VISIBLE);
                helper.cashView.setText(item.getYmd());
                // With gold 0 only beans show, e.g. bean 5 gives "5" plus the bean label; when
                // both are 0 this branch wins and shows "0" beans.
                if(item.getGold()==0){
                    sb.append(item.getBean());
                    sb.append(AppUtils.getString(R.string.app_bean));
                }else if(item.getBean()==0){
                    sb.append(item.getGold());
                    sb.append(AppUtils.getString(R.string.app_gold));
                }else{
                    // A negative gold amount carries its own minus sign, e.g. bean 5 and gold -3
                    // give 5, bean label, -3, gold label, while gold 3 gets an explicit "+".
                    if(item.getGold()<0){
                        sb.append(item.getBean());
                        sb.append(AppUtils.getString(R.string.app_bean));
                        sb.append(item.getGold());
                        sb.append(AppUtils.getString(R.string.app_gold));
                    }else{
                        sb.append(item.getBean());
                        sb.append(AppUtils.getString(R.string.app_bean));
                        sb.append("+");
                        sb.append(item.getGold());
                        sb.append(AppUtils.getString(R.string.app_gold));
                    }

                }

            }else{
                helper.msgView.setVisibility(View.VISIBLE);
                helper.timeView.setVisibility(View.VISIBLE);
                helper.cashView.setVisibility(View.GONE);
                helper.msgView.setText(item.getMsg());
                helper.timeView.setText(item.getTimeline());
                int coin=item.getCoin();
                // This is the same view as helper.valueView, since both come from
                // all_detail_item_value.
                TextView coinView =(TextView) helper.getView(R.id.all_detail_item_value);
                // A zero coin shows no number, only the unit label; a negative coin takes its
                // minus sign from the number itself.
                if(coin !=0){
                    if(coin>0){
                        sb.append("+");
                        coinView.setTextColor(activityRef.get().getResources().getColor(R.color.color_f7c46c));

                    }else{
                        coinView.setTextColor(activityRef.get().getResources().getColor(R.color.black_light_333333));
                    }
                    sb.append(item.getCoin());
                }
                // Coin types 1, 2 and 3 map to the coin, bean and gold labels; any other type adds
                // no unit.
                if(item.getCoin_type()==1){
                    sb.append(AppUtils.getString(R.string.app_coin));
                }else if(item.getCoin_type()==2){
                    sb.append(AppUtils.getString(R.string.app_bean));
                }else if(item.getCoin_type()==3){
                    sb.append(AppUtils.getString(R.string.app_gold));
                }
            }
            // Both modes end here, passing the built string to CoinSpanHelper for valueView.
            CoinSpanHelper.setIconText(helper.valueView, sb.toString());
        }
    }
}
