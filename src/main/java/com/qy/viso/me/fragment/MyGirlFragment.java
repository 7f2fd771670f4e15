/*
 * Shows the female user's "my" page: today, yesterday and month income, a daily-task hint, an
 * exchange card and four shortcut icons. When the base class reloads user info, loadUserInfo
 * starts two requests: /user/mycash, whose result goes to showCash, and a wallet fetch that binds
 * the exchange card. bindExtraInfo takes the room's hide-silver flag and game-center URL, and
 * redraws any cached cash data. Either response may arrive first, so the income rows always
 * reflect both. Clicks on the income area open a web page, and clicks on the task hint open the
 * URL from the last cash response.
 */
package com.qy.viso.me.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.bean.MyIcon;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.MyCashResponse;
import com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.h5.activity.H5WebViewActivity;
import com.qy.viso.settings.activity.AudioAndVideoSettingsActivity;
import com.qy.viso.settings.activity.PnSettingsActivity;
import com.qy.viso.settings.activity.SettingsActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;

import app.chat.JumpRouter;

import app.dialog3.ExchangeCardBinder;
import app.dialog3.ExchangeUtils;

/**
 * @Description: 女性
 */
public class MyGirlFragment extends BaseMyFragment implements View.OnClickListener {

    private View incomeLayout;

    private TextView incomeToday1;
    private TextView incomeToday2;
    private TextView incomeYesterday1;
    private TextView incomeYesterday2;
    private TextView incomeMonth1;
    private TextView incomeMonth2;
    private TextView incomeToday1Cell;
    private TextView incomeYesterday1Cell;
    private TextView incomeMonth1Cell;
    private View incomeToday2Layout;
    private View incomeYesterday2Layout;
    private View incomeMonth2Layout;
    private View incomeToday1Layout;
    private View incomeYesterday1Layout;
    private View incomeMonth1Layout;

    private TextView incomeTitleTips;

    /**
     * Last cash response shown; kept so bindExtraInfo can redraw it with a new hideSilver value
     * without refetching.
     */
    private MyCashResponse.MyCash cashData;
    private String gameCenterUrl;


    /**
     * 收益
     */
    private String dailyTaskUrl;//点击跳转地址

    /**
     * 是否隐藏银币
     */
    private boolean hideSilver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_girl, container, false);
    }

    /**
     * Runs the base reload first, then starts both requests; they run in parallel and neither
     * waits for the other.
     */
    @Override
    protected void loadUserInfo() {
        super.loadUserInfo();
        loadMyCash();
        loadExchangeCard();
    }

    public static MyGirlFragment newInstance() {
        Bundle args = new Bundle();
        MyGirlFragment fragment = new MyGirlFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * On a successful response with result 1 and non-null data, the income rows are redrawn. Any
     * other result shows the server message as a toast. A network failure shows the toast only
     * while contextRef still holds a context.
     */
    private void loadMyCash() {
        HashMap params = AppUtils.getCommonParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/user/mycash"), new RequestParams(params),
                new BaseJsonHandler(MyCashResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {
                        if (contextRef != null && contextRef.get() != null) {
                            AppUtils.showToastRes(R.string.fail_to_net);
                        }
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse httpBaseResponse) {
                        if (httpBaseResponse.getResult() == 1) {
                            MyCashResponse mcr = (MyCashResponse) httpBaseResponse;
                            if (mcr.getData() != null) {
                                MyCashResponse.MyCash cash = mcr.getData();
                                showCash(cash);
                            }
                        } else {
                            AppUtils.showToast(httpBaseResponse.getMsg());
                        }
                    }
                });
    }

    /**
     * 获取钱包数据并绑定兑换卡片，回调时重新加载
     */
    private void loadExchangeCard() {
        // The root view is read once, before the request; if the fragment has no view yet, nothing
        // is fetched.
        final View rootView = getView();
        if (rootView == null) return;

        ExchangeUtils.fetchWallet(data -> {
            // The wallet callback can fire after the fragment is detached; this guard stops
            // binding into a dead activity.
            if (!isAdded() || getActivity() == null) return;

            View exchangeView = rootView.findViewById(R.id.my_girl_exchange_card);

            // This::loadExchangeCard is handed to the binder as a reload callback, so each
            // exchange done from the card refetches the wallet and rebinds.
            ExchangeCardBinder.bindExchangeGuide(
                    exchangeView,
                    ExchangeUtils.buildExchangeInfoFromData(data),
                    getActivity(),
                    this::loadExchangeCard
            );
        });
    }


    /**
     * Picks one of three layouts. With yuan == 1, first-row values show as money, e.g. unit "$"
     * and today 12.5 give "$ 12.5", and all unit labels and second rows are hidden. With
     * hideSilver on, first rows show beans with the bean label. Otherwise first rows show gold,
     * second rows show beans, and both labels are visible. A null cash leaves the views and cache
     * unchanged.
     */
    private void showCash(MyCashResponse.MyCash cash) {
        if (cash != null) {
            this.cashData = cash;
            if (cash.getYuan() == 1) {
                // With an empty unit, only the bare number is shown, e.g. 12.5 stays "12.5".
                if (TextUtils.isEmpty(cash.getUnit())) {
                    incomeToday1.setText(String.valueOf(cash.getToday()));
                    incomeYesterday1.setText(String.valueOf(cash.getYesterday()));
                    incomeMonth1.setText(String.valueOf(cash.getMonth()));
                } else {
                    incomeToday1.setText(String.valueOf(cash.getUnit() + " " + cash.getToday()));
                    incomeYesterday1.setText(String.valueOf(cash.getUnit() + " " + cash.getYesterday()));
                    incomeMonth1.setText(String.valueOf(cash.getUnit() + " " + cash.getMonth()));
                }
                setIncomeVisible(true);
                incomeToday1Cell.setVisibility(View.GONE);
                incomeYesterday1Cell.setVisibility(View.GONE);
                incomeMonth1Cell.setVisibility(View.GONE);
                incomeToday2Layout.setVisibility(View.GONE);
                incomeYesterday2Layout.setVisibility(View.GONE);
                incomeMonth2Layout.setVisibility(View.GONE);
            } else {
                if (hideSilver) {
                    setIncomeVisible(true);
                    incomeToday1.setText(String.valueOf(cash.getToday_bean()));
                    incomeYesterday1.setText(String.valueOf(cash.getYesterday_bean()));
                    incomeMonth1.setText(String.valueOf(cash.getMonth_bean()));
                    incomeToday1Cell.setText(AppUtils.getString(R.string.app_bean));
                    incomeYesterday1Cell.setText(AppUtils.getString(R.string.app_bean));
                    incomeMonth1Cell.setText(AppUtils.getString(R.string.app_bean));
                    incomeToday1Cell.setVisibility(View.VISIBLE);
                    incomeYesterday1Cell.setVisibility(View.VISIBLE);
                    incomeMonth1Cell.setVisibility(View.VISIBLE);
                    incomeToday2Layout.setVisibility(View.GONE);
                    incomeYesterday2Layout.setVisibility(View.GONE);
                    incomeMonth2Layout.setVisibility(View.GONE);
                } else {
                    setIncomeVisible(true);
                    incomeToday1.setText(String.valueOf(cash.getToday_gold()));
                    incomeYesterday1.setText(String.valueOf(cash.getYesterday_gold()));
                    incomeMonth1.setText(String.valueOf(cash.getMonth_gold()));
                    incomeToday2.setText(String.valueOf(cash.getToday_bean()));
                    incomeYesterday2.setText(String.valueOf(cash.getYesterday_bean()));
                    incomeMonth2.setText(String.valueOf(cash.getMonth_bean()));
                    incomeToday1Cell.setText(AppUtils.getString(R.string.app_gold));
                    incomeYesterday1Cell.setText(AppUtils.getString(R.string.app_gold));
                    incomeMonth1Cell.setText(AppUtils.getString(R.string.app_gold));
                    incomeToday1Cell.setVisibility(View.VISIBLE);
                    incomeYesterday1Cell.setVisibility(View.VISIBLE);
                    incomeMonth1Cell.setVisibility(View.VISIBLE);
                    incomeToday2Layout.setVisibility(View.VISIBLE);
                    incomeYesterday2Layout.setVisibility(View.VISIBLE);
                    incomeMonth2Layout.setVisibility(View.VISIBLE);
                }
            }
            // The hint is only made visible here when the server sends text; an empty value leaves
            // its current state as is.
            if (!TextUtils.isEmpty(cash.getDaily_task())) {
                incomeTitleTips.setVisibility(View.VISIBLE);
                incomeTitleTips.setText(cash.getDaily_task());
            }
            // Stored even when null or empty; onClick checks it before jumping.
            dailyTaskUrl = cash.getDaily_task_url();
        }
    }


    /**
     * Only the exact string "1" counts as on; null, "0" and "true" are all off.
     */
    private boolean isFlagOn(String flag) {
        return "1".equals(flag);
    }

    /**
     * Null checks let this run before initExtraViews has bound the first-row layouts.
     */
    private void setIncomeVisible(boolean visible) {
        int viable = visible ? View.VISIBLE : View.GONE;
        if (incomeToday1Layout != null) {
            incomeToday1Layout.setVisibility(viable);
        }
        if (incomeYesterday1Layout != null) {
            incomeYesterday1Layout.setVisibility(viable);
        }
        if (incomeMonth1Layout != null) {
            incomeMonth1Layout.setVisibility(viable);
        }
    }

    @Override
    protected void initExtraViews(View contentView) {
        incomeLayout = contentView.findViewById(R.id.my_girl_income_layout);
        incomeTitleTips = contentView.findViewById(R.id.my_girl_income_title_tips);
        incomeLayout.setOnClickListener(this);
        incomeTitleTips.setOnClickListener(this);

        incomeToday1 = contentView.findViewById(R.id.my_girl_income_today1);
        incomeToday2 = contentView.findViewById(R.id.my_girl_income_today2);
        incomeYesterday1 = contentView.findViewById(R.id.my_girl_income_yesterday1);
        incomeYesterday2 = contentView.findViewById(R.id.my_girl_income_yesterday2);
        incomeMonth1 = contentView.findViewById(R.id.my_girl_income_month1);
        incomeMonth2 = contentView.findViewById(R.id.my_girl_income_month2);
        incomeToday1Cell = contentView.findViewById(R.id.my_girl_income_today1_cell);
        incomeYesterday1Cell = contentView.findViewById(R.id.my_girl_income_yesterday1_cell);
        incomeMonth1Cell = contentView.findViewById(R.id.my_girl_income_month1_cell);
        incomeToday2Layout = contentView.findViewById(R.id.my_girl_income_today2_layout);
        incomeYesterday2Layout = contentView.findViewById(R.id.my_girl_income_yesterday2_layout);
        incomeMonth2Layout = contentView.findViewById(R.id.my_girl_income_month2_layout);
        incomeToday1Layout = contentView.findViewById(R.id.my_girl_income_today1_layout);
        incomeYesterday1Layout = contentView.findViewById(R.id.my_girl_income_yesterday1_layout);
        incomeMonth1Layout = contentView.findViewById(R.id.my_girl_income_month1_layout);
    }


    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);

    }



    @Override
    protected void bindExtraInfo(ToUserRoomInfoResponse.ToUserRoom room) {
        if (room != null) {
            gameCenterUrl = room.getGameCenterUrl();
            //隐藏银币
            hideSilver = isFlagOn(room.getIsHideSilver());
            if (cashData != null) {
                showCash(cashData);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own ids first; this switch adds only the two income targets.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.my_girl_income_layout:
                // A stored "make_url" preference wins; an empty or missing value falls back to the
                // /event/make API URL.
                String makeUrl = (String) UserLoginInfo.getInstance().getSpUtils().get("make_url", "");
                if (TextUtils.isEmpty(makeUrl)) {
                    makeUrl = ApiDomains.buildApiUrl("/event/make");
                }
                JumpRouter.openWebView((Context) this.contextRef.get(), AppUtils.getString(R.string.my_income), makeUrl, false, false);
                break;
            case R.id.my_girl_income_title_tips:
                if (!TextUtils.isEmpty(dailyTaskUrl)) {
                    JumpRouter.jumpByAction(new WeakReference<>((Context) contextRef.get()), "webview", dailyTaskUrl);
                }
                break;
        }
    }

    @Override
    protected List buildIcons(List icons) {
        if (icons == null) {
            icons = new ArrayList();
        }
        MyIcon myMedalIcon = new MyIcon();
        myMedalIcon.setTitle(AppUtils.getString(R.string.notice));
        myMedalIcon.setResId(R.drawable.home_my_notify);
        myMedalIcon.setIntent(new Intent((Context) contextRef.get(), PnSettingsActivity.class));

        MyIcon myMedalIcon2 = new MyIcon();
        myMedalIcon2.setTitle(AppUtils.getString(R.string.Audio_and_video_Set));
        myMedalIcon2.setResId(R.drawable.home_my_notify);
        myMedalIcon2.setIntent(new Intent((Context) contextRef.get(), AudioAndVideoSettingsActivity.class));

        MyIcon helpIcon = new MyIcon();
        helpIcon.setTitle(AppUtils.getString(R.string.help));
        helpIcon.setResId(R.drawable.home_my_help);
        Intent helpIntent = new Intent((Context) contextRef.get(), H5WebViewActivity.class);
        // The help page URL travels under the "hall_master_data" extra, with its title in "title".
        helpIntent.putExtra("hall_master_data", ApiDomains.buildApiUrl("/h5/help"));
        helpIntent.putExtra("title", AppUtils.getString(R.string.help));
        helpIcon.setIntent(helpIntent);

        MyIcon settingIcon = new MyIcon();
        settingIcon.setTitle(AppUtils.getString(R.string.setting));
        settingIcon.setResId(R.drawable.home_my_setting);
        settingIcon.setIntent(new Intent((Context) contextRef.get(), SettingsActivity.class));
        icons.add(myMedalIcon);
        icons.add(myMedalIcon2);
        icons.add(helpIcon);
        icons.add(settingIcon);
        return icons;
    }
}
