/*
 * Runs the wallet screen: it shows coin, bean and gold balances, a gold-agent list with chat
 * buttons, and a three-page pager (recharge grid, package grid, bean-to-coin exchange form) driven
 * by a MagicIndicator tab bar. onCreate binds the views and builds the pager through initViews,
 * starts the wallet request, picks the opening tab from the "tab" extra and requests the popup
 * tips. The wallet reply is stored in coinResponse, which the exchange preview, the exchange tab's
 * red-dot badge and the exchange success dialog all read. payTipsData, filled by PayTipsCallback,
 * drives the notice image and the popup shown after a payment flow is dismissed.
 */
package com.qy.viso.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.base.view.viewpager.headerviewpager.HeaderViewPager;
import com.qy.viso.base.view.viewpager.headerviewpager.ScrollableContainers.ScrollableContainer;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.CoinResponse;
import com.qy.viso.common.bean.http.UserWalletResponse;
import com.qy.viso.common.bean.http.pay.PayTipsResponse;
import com.qy.viso.common.bean.http.pay.VipBanearBean;
import com.qy.viso.common.bean.http.pay.VipBanearBeanGoldAgentData;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.me.activity.AllDetailActivity;
import com.qy.viso.msg.session.SessionHelper;
import com.qy.viso.pay.adapter.CoinAdapter;
import com.qy.viso.pay.adapter.RecyGoldAgentAdapter;
import com.qy.viso.vip.VipActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.analytics.AnalyticsEvents;
import app.badge.BadgeOffset;
import app.cards.PageListAdapter;
import app.chat.JumpRouter;
import app.dialog3.ExchangeRateBinder;
import app.dialog3.ExchangeSuccessDialog;
import app.dialog3.ExchangeUtils;
import app.util.AppUtils;
import app.util.ImageLoader;

import compat.coin.CoinSpanHelper;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ScaleTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

public class PayActivity extends PayBaseActivity implements View.OnClickListener, ScrollableContainer {

    private View paymentButton;
    private View helpButton;
    private ViewPager contentViewPager;
    private RecyclerView coinRecycler;
    private CoinAdapter coinAdapter;
    /**
     * Created on the first showPopup call and reused after that; its message and both button
     * handlers are set again on every show.
     */
    private DefaultDialog popupDialog;

    /**
     * Tab labels in page order. Index 2 is the exchange page, whose title alone gets a badge in
     * setupIndicator, so this order must match the page order in setupViewPagers. The strings are
     * resolved once, when the activity object is created.
     */
    private String[] titles = new String[]{AppUtils.getString(R.string.pay), AppUtils.getString(R.string.gift_parcel), AppUtils.getString(R.string.exchange)};

    // 充值页面
    private TextView energyNumText;
    private TextView goldNumText;
    private TextView loveNumText;
    /**
     * Row holding the gold balance; loadWallet hides it when the wallet response sets the
     * hide-silver flag.
     */
    private View goldLayout;

    private ImageView topNoticeImage;
    private RecyclerView goldAgentRecycler;
    private RecyGoldAgentAdapter goldAgentAdapter;
    private View goldAgentLine;
    private TextView goldAgentTip;
    /**
     * Package-private so PayTipsCallback can show this image and attach its click handler.
     */
    ImageView officeNoticeImage;
    /**
     * Set by PayTipsCallback only when the server returns isPopup == 1; until then it stays null
     * and showPopup returns without doing anything.
     */
    PayTipsResponse.PayTipsData payTipsData;

    /**
     * Must run after setContentView. It binds the header, the balance views and the gold-agent
     * list first, because setupKefuView and setupViewPagers use fields bound earlier, and it ends
     * by requesting the gold-agent data.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.top_title)).setText(AppUtils.getString(R.string.my_wallet));
        findViewById(R.id.top_back).setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.top_right_text);
        tv.setText(AppUtils.getString(R.string.detail));
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(this);
        energyNumText = findViewById(R.id.pay_my_energy_num);
        goldNumText = findViewById(R.id.pay_my_gold_num);
        loveNumText = findViewById(R.id.pay_my_love_num);
        goldLayout = findViewById(R.id.pay_my_gold_layout);
        topNoticeImage = findViewById(R.id.iv_top_notice);
        goldAgentRecycler = findViewById(R.id.recy_goldAgent);
        goldAgentTip = findViewById(R.id.tv_gold_agent_tip);
        goldAgentLine = findViewById(R.id.view_lineRe);
        // Gold agents are listed vertically; each row's chat button opens a private session with
        // that agent, built from the row's uid and nickname.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        goldAgentRecycler.setLayoutManager(linearLayoutManager);
        goldAgentAdapter = new RecyGoldAgentAdapter();
        goldAgentRecycler.setAdapter(goldAgentAdapter);
        goldAgentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                VipBanearBeanGoldAgentData dataBean = goldAgentAdapter.getData().get(position);
                // A row with no data is skipped, so no session is opened without a uid.
                if (dataBean == null) {
                    return;
                }
                if (view.getId() == R.id.btn_chat) {
                    Intent p2pIntent = SessionHelper.getSessionIntent(PayActivity.this, dataBean.getUid(), null, dataBean.getNickname());
                    startActivity(p2pIntent);
                }
            }
        });

        kefuText = findViewById(R.id.kefu);
        setupKefuView(kefuText);

        headerViewPager = findViewById(R.id.pay_parent);
        // The header pager asks this activity through getScrollableView which inner view is
        // currently scrolling, so the header moves in step with whichever tab is shown.
        headerViewPager.setCurrentScrollableContainer(this);

        paymentButton = findViewById(R.id.pay_bottom_payment);
        helpButton = findViewById(R.id.pay_bottom_help);

        paymentButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);

        officeNoticeImage = findViewById(R.id.iv_office_pay_notice);

        setupViewPagers();

        loadGoldAgent();

    }

    /**
     * Adds the current user's uid as a query parameter, choosing the separator by whether the URL
     * already has a query: a URL ending in ?a=1 gets &uid=42, and one with no query gets ?uid=42.
     * Requires payTipsData to be non-null; an empty URL returns without opening anything.
     */
    final void openPopupUrl() {
        if (TextUtils.isEmpty(payTipsData.getUrl())) return;
        String popupUrl = payTipsData.getUrl();
        if (popupUrl.contains("?"))
            popupUrl = popupUrl + "&uid=" + UserLoginInfo.getInstance().getUid();
        else popupUrl = popupUrl + "?uid=" + UserLoginInfo.getInstance().getUid();
        JumpRouter.openWebView(this, "", popupUrl, false, true);
    }

    /**
     * Links the indicator and the pager both ways: tapping a title selects that page, and every
     * page-change callback is forwarded to the indicator. initialPosition only sets which title
     * starts highlighted; the pager's current item is set elsewhere.
     */
    private void setupIndicator(final ViewPager viewPager, final MagicIndicator magicIndicator, int initialPosition) {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setLineHeight(ScreenUtil.dip2px(3));
                indicator.setLineWidth(ScreenUtil.dip2px(20));
                indicator.setRoundRadius(ScreenUtil.dip2px(1.5f));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.indicator_line_color));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                // Unselected titles scale to the pixel ratio of 14dp to 16dp, about 0.875, so the
                // 16sp text shows at roughly 14sp until its tab is selected.
                titleView.setMinScale((float) ScreenUtil.dip2px(14) / (float) ScreenUtil.dip2px(16));
                titleView.setText("  " + titles[index] + "  ");
                titleView.setTextSize(16);
                titleView.setNormalColor(getResources().getColor(R.color.indicator_normal_color));
                titleView.setSelectedColor(getResources().getColor(R.color.indicator_select_color));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                badgePagerTitleView.setInnerPagerTitleView(titleView);

                // The badge stays when its tab is selected; only refreshBadge adds or removes it.
                badgePagerTitleView.setAutoCancelBadge(false);
                // Only the exchange tab keeps a reference to its title view, so refreshBadge can
                // update its dot later. Calling refreshBadge here applies any wallet data that
                // arrived before the tab bar was built.
                if (index == 2) {
                    badgeTitleView = badgePagerTitleView;
                    refreshBadge();
                }
                return badgePagerTitleView;
            }

        });
        magicIndicator.setNavigator(commonNavigator);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                AnalyticsEvents.logSimpleEvent("钱包-礼包");
                // Each page change hides the soft keyboard that the exchange amount field may have
                // opened.
                AppUtils.toggleSoftInput(false, PayActivity.this, convertEditText);
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        magicIndicator.onPageSelected(initialPosition);

    }

    private ScrollView convertScrollView;
    private TextView convertTips;
    private TextView kefuText;
    private HeaderViewPager headerViewPager;
    private CoinResponse coinResponse;

    /**
     * Builds the three pages in the same order as titles: a three-column recharge grid, a
     * two-column package grid reusing the same layout, and the exchange form. getScrollableView
     * relies on this index order as well.
     */
    private void setupViewPagers() {
        contentViewPager = (ViewPager) findViewById(R.id.pay_content_viewpager);

        ArrayList<View> viewList = new ArrayList<>();
        // 充值
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup payView = (ViewGroup) inflater.inflate(R.layout.pay_layout, null, false);
        // Assigns the inherited recyclerView, which getScrollableView returns for page 0.
        recyclerView = payView.findViewById(R.id.pay_recyclerview);
        GridLayoutManager payLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(payLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                outRect.left = ScreenUtil.dip2px(6);
                outRect.right = ScreenUtil.dip2px(6);
                // position / 3 is the row index in the three-column grid, so items 0 to 2 get a
                // 30dp top gap and every later row gets 10dp; for example, position 4 is in row 1
                // and gets 10dp.
                if (position / 3 == 0) {
                    outRect.top = ScreenUtil.dip2px(30);
                } else {
                    outRect.top = ScreenUtil.dip2px(10);
                }
            }
        });

        viewList.add(payView);

        // The package page reuses pay_layout on a grey background; it has no adapter until
        // onPkgListLoaded runs.
        ViewGroup coinPayView = (ViewGroup) inflater.inflate(R.layout.pay_layout, null, false);
        coinPayView.setBackgroundResource(R.color.color_f5f5f5);
        coinRecycler = coinPayView.findViewById(R.id.pay_recyclerview);
        GridLayoutManager coinLayoutManager = new GridLayoutManager(this, 2);
        coinRecycler.setLayoutManager(coinLayoutManager);
        coinRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                // Only row 0, positions 0 and 1, gets the 30dp top gap. The left column (even
                // positions) and right column (odd positions) mirror their insets, 7dp outside and
                // 7.5dp inside, so the two inner insets add up to 15dp between columns, the same
                // as the 15dp bottom gap.
                if (position / 2 == 0) {
                    outRect.top = ScreenUtil.dip2px(30);
                } else {
                    outRect.top = 0;
                }
                if ((position % 2) == 0) {
                    outRect.left = ScreenUtil.dip2px(7);
                    outRect.right = ScreenUtil.dip2px(7.5f);
                } else {
                    outRect.left = ScreenUtil.dip2px(7.5f);
                    outRect.right = ScreenUtil.dip2px(7);
                }
                outRect.bottom = ScreenUtil.dip2px(15);
            }
        });

        viewList.add(coinPayView);

        // 兑换
        convertScrollView = (ScrollView) inflater.inflate(R.layout.pay_convert_layout, null, false);
        convertTips = convertScrollView.findViewById(R.id.pay_convert_tips);
        reduceBalanceText = convertScrollView.findViewById(R.id.tv_reduce_balance);
        convertEditText = (EditText) convertScrollView.findViewById(R.id.pay_convert_edittext);
        convertButton = convertScrollView.findViewById(R.id.pay_convert_btn);
        convertButton.setOnClickListener(this);

        viewList.add(convertScrollView);

        MagicIndicator indicator = findViewById(R.id.pay_title_layout);
        setupIndicator(contentViewPager, indicator, 0);
        PageListAdapter vpApdpter = new PageListAdapter(viewList);
        contentViewPager.setAdapter(vpApdpter);
        // The "tab" extra picks the opening page, defaulting to 0 (recharge); onCreate sets the
        // same item again.
        int type = getIntent().getIntExtra("tab", 0);
        contentViewPager.setCurrentItem(type);

        // The exchange preview starts at zero coins until the user types an amount.
        CoinSpanHelper.setIconText(reduceBalanceText, AppUtils.getString(R.string.exchange) + "0" + getResources().getString(R.string.app_coin));

        convertEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field resets the preview to zero coins.
                if (TextUtils.isEmpty(s.toString())) {
                    CoinSpanHelper.setIconText(reduceBalanceText, AppUtils.getString(R.string.exchange) + "0" + getResources().getString(R.string.app_coin));
                    return;
                }
                // The preview is only recomputed once a positive rate has been loaded; before
                // that, the earlier text stays. Input that is not a valid long, including a number
                // too large for a long, throws inside the try, and the preview keeps its previous
                // value.
                if (coinResponse != null && coinResponse.getData() != null && coinResponse.getData().getRate() > 0) {
                    try {
                        long num = ExchangeUtils.calcCoinsByRate(Long.parseLong(s.toString()), coinResponse.getData().getRate());
                        CoinSpanHelper.setIconText(reduceBalanceText, AppUtils.getString(R.string.exchange) + num + getResources().getString(R.string.app_coin));
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private EditText convertEditText;
    private View convertButton;

    private TextView reduceBalanceText;

    /**
     * Title view of the exchange tab, set when the navigator builds that tab. It is null before
     * then, and refreshBadge checks for that.
     */
    private BadgePagerTitleView badgeTitleView;

    /**
     * Only the exact string "1" counts as set; null, an empty string or any other value gives
     * false.
     */
    private boolean isFlagSet(String flag) {
        return "1".equals(flag);
    }

    /**
     * Shows the kefu view with the stored charge_title only when the stored charge_is_show value
     * is 1. Otherwise the view is gone and gets no click listener, so the kefu branch in onClick
     * cannot run.
     */
    private void setupKefuView(TextView kefuText) {
        int is_show = (Integer) UserLoginInfo.getInstance().getSpUtils().get("charge_is_show", 0);
        if (is_show == 1) {
            String title = (String) UserLoginInfo.getInstance().getSpUtils().get("charge_title", "");
            kefuText.setVisibility(View.VISIBLE);
            kefuText.setText(title);
            kefuText.setOnClickListener(this);
        } else {
            kefuText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows nothing unless tips have loaded with isPopup == 1. The positive button closes the
     * dialog and then opens the tip URL; both listeners are attached again on every call because
     * the dialog object is reused.
     */
    private void showPopup() {
        if (payTipsData == null) return;
        if (payTipsData.getIsPopup() != 1) return;
        if (popupDialog == null) {
            popupDialog = new DefaultDialog(this);
            popupDialog.setCanceledOnTouchOutside(true);
        }
        popupDialog.setMessage(payTipsData.getDesc());
        popupDialog.setPositiveButton(R.string.go_recharge, v -> {
            popupDialog.dismiss();
            openPopupUrl();
        });
        popupDialog.setNegativeButton(R.string.cancel, v -> {
            popupDialog.dismiss();
        });
        popupDialog.show();
    }

    /**
     * Binds the exchange rate into the exchange page on every call, even before the tab title
     * exists. It then adds a red dot to the exchange tab when the exchange info says an exchange
     * is possible, and removes the dot otherwise. The dot is created only once, so repeated calls
     * in the same state leave the badge unchanged. coinResponse may still be null here, and in
     * that case null data is passed in.
     */
    private void refreshBadge() {
        ExchangeUtils.ExchangeInfo exchangeInfo = ExchangeUtils.buildExchangeInfoFromData(coinResponse == null ? null : coinResponse.getData());
        ExchangeRateBinder.bindExchangeRate(convertScrollView, exchangeInfo, convertEditText);
        if (badgeTitleView == null) {
            return;
        }
        if (exchangeInfo != null && exchangeInfo.isExchangeable()) {
            if (badgeTitleView.getBadgeView() == null) {
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.shape_exchange_red_dot);
                badgeTitleView.setBadgeView(imageView);
                // Anchors the dot to the title text's right edge and top, offset by -4dp
                // horizontally and 2dp vertically.
                badgeTitleView.setXBadgeRule(new BadgeOffset(BadgeAnchor.CONTENT_RIGHT, -ScreenUtil.dip2px(4)));
                badgeTitleView.setYBadgeRule(new BadgeOffset(BadgeAnchor.CONTENT_TOP, ScreenUtil.dip2px(2)));
            }
        } else if (badgeTitleView.getBadgeView() != null) {
            badgeTitleView.setBadgeView(null);
        }
    }

    /**
     * true hides the gold row and false shows it; if goldLayout has not been bound yet, the call
     * does nothing.
     */
    private void setGoldLayoutVisible(boolean isHidden) {
        if (goldLayout != null) {
            goldLayout.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onPkgListLoaded() {
        // Each call builds a new adapter over the current pkgList and replaces the package grid's
        // adapter.
        coinAdapter = new CoinAdapter(this, pkgList, this);
        coinRecycler.setAdapter(coinAdapter);
    }

    /**
     * Maps the current page to its scrolling view for the header pager: page 0 gives the recharge
     * grid, page 1 the package grid, and any other index the exchange scroll view.
     */
    @Override
    public View getScrollableView() {
        if (contentViewPager.getCurrentItem() == 0) {
            return recyclerView;
        } else if (contentViewPager.getCurrentItem() == 1) {
            return coinRecycler;
        } else {
            return convertScrollView;
        }
    }

    /**
     * Only rejects empty input, with a toast; any other text, numeric or not, is passed on to
     * exchangeCoin unchanged.
     */
    public boolean isExchangeInputValid() {
        String cut = convertEditText.getText().toString();
        if (TextUtils.isEmpty(cut)) {
            AppUtils.showToast(R.string.exchange_input_ben);
            return false;
        }
        return true;
    }

    /**
     * Loads balances and the exchange rate into coinResponse, which the preview, the badge and the
     * exchange success dialog read. showProgress only decides whether the callbacks dismiss a
     * progress dialog; this method does not show one.
     */
    public void loadWallet(boolean showProgress) {
        HashMap<String, String> params = AppUtils.getCommonParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/user/wallet"), new RequestParams(params), new BaseJsonHandler(CoinResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                if (showProgress) dismissProgressDialog();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (showProgress) {
                    dismissProgressDialog();
                }
                // A result other than 1 keeps the previous coinResponse. A successful reply with
                // no data still replaces coinResponse but updates no views.
                if (response.getResult() == 1) {
                    coinResponse = (CoinResponse) response;
                    if (coinResponse.getData() != null) {
                        setGoldLayoutVisible(isFlagSet(coinResponse.getData().getIsHideSilver()));
                        int coin = coinResponse.getData().getCoin();
                        energyNumText.setText(String.valueOf(coin));
                        loveNumText.setText(String.valueOf(coinResponse.getData().getBean()));
                        goldNumText.setText(String.valueOf(coinResponse.getData().getGold()));
                        // The coin and bean balances are made visible only after the first
                        // successful load fills them.
                        energyNumText.setVisibility(View.VISIBLE);
                        loveNumText.setVisibility(View.VISIBLE);
                        convertTips.setText(coinResponse.getData().getWord());
                        // Now that the rate is known, this refreshes the exchange tab's rate and
                        // badge.
                        refreshBadge();
                    }
                }
            }
        });
    }

    public void loadPopupTips() {
        HashMap<String, String> params = AppUtils.getCommonParams();
        // PayTipsCallback handles the reply and keeps this activity so it can store the tips data
        // and show the notice image.
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/dialog/isOpenWebSite"), new RequestParams(params), new PayTipsCallback(this, PayTipsResponse.class));
    }

    /**
     * Fills the top banner and the gold-agent list. If the result is not 1 or the data is missing,
     * these views keep the state they already have.
     */
    public void loadGoldAgent() {
        HashMap<String, String> params = AppUtils.getCommonParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/dialog/goldAgent"), new RequestParams(params), new BaseJsonHandler(VipBanearBean.class) {
            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                VipBanearBean bean = (VipBanearBean) response;
                if (response.getResult() == 1) {
                    if (bean.getData() != null) {
                        if (!TextUtils.isEmpty(bean.getData().getVipBanner())) {
                            topNoticeImage.setVisibility(View.VISIBLE);
                            ImageLoader.loadImageWithPlaceholder(topNoticeImage, bean.getData().getVipBanner(), 0);
                        } else {
                            topNoticeImage.setVisibility(View.GONE);
                        }
                        // The banner opens VipActivity with position 1. The click handler is
                        // attached even when the banner is hidden.
                        topNoticeImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(PayActivity.this, VipActivity.class);
                                intent.putExtra("position", 1);
                                startActivity(intent);
                            }
                        });

                        // The divider, the list and its tip are shown or hidden together,
                        // depending on whether any agents were returned.
                        if (bean.getData().getGoldAgent() != null && bean.getData().getGoldAgent().size() > 0) {
                            goldAgentLine.setVisibility(View.VISIBLE);
                            goldAgentRecycler.setVisibility(View.VISIBLE);
                            goldAgentTip.setVisibility(View.VISIBLE);
                            goldAgentAdapter.setNewData(bean.getData().getGoldAgent());
                        } else {
                            goldAgentLine.setVisibility(View.GONE);
                            goldAgentRecycler.setVisibility(View.GONE);
                            goldAgentTip.setVisibility(View.GONE);
                        }
                    }
                }
            }

        });
    }

    @Override
    protected String defaultPaySource() {
        return "recharge_page";
    }

    /**
     * Runs after a payment flow closes. It reloads balances (the callbacks also dismiss the
     * progress dialog), fetches the price list again when hasTips is set, and offers the tips
     * popup again.
     */
    @Override
    protected void onPayDismissed() {
        loadWallet(true);
        if (hasTips) fetchPriceList();
        showPopup();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                // Returns RESULT_OK with an empty intent, so a caller that started this screen for
                // a result sees a normal close.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.top_right_text:
                startActivity(new Intent(this, AllDetailActivity.class));
                break;
            case R.id.pay_convert_btn:
                if (isExchangeInputValid()) {
                    // Sends the typed text as is; exchangeCoin posts it as the bean amount.
                    exchangeCoin(convertEditText.getText().toString());
                }
                break;
            case R.id.pay_bottom_help:
                JumpRouter.openWebPage(this, AppUtils.getString(R.string.pay_question),
                        ApiDomains.buildApiUrl("/event/jump/pay_related"));
                break;
            case R.id.kefu: {
                String url = (String) UserLoginInfo.getInstance().getSpUtils().get("Jump_url", "");
                JumpRouter.jumpByAction(new WeakReference<>(this), "webview", url);
                break;
            }
            case R.id.pay_bottom_payment:
                JumpRouter.openWebPage(this, AppUtils.getString(R.string.payment),
                        ApiDomains.buildApiUrl("/event/jump/article_pay"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run right after setContentView, because it binds the views that
        // loadWallet's callback writes to.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initViews();
        loadWallet(false);
        int type = getIntent().getIntExtra("tab", 0);
        contentViewPager.setCurrentItem(type);
        loadPopupTips();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Billing setup runs on every resume, not only when the activity is created.
        initBillingClient();
    }

    /**
     * Posts the bean amount to the exchange endpoint. On success it updates the coin and bean text
     * straight from the reply, clears the input, shows the success dialog and then reloads the
     * full wallet.
     */
    protected void exchangeCoin(String ben) {
        HashMap<String, String> params = AppUtils.getCommonParams();
        params.put("bean", ben);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/wallet/exchange"), new RequestParams(params),
                new BaseJsonHandler(UserWalletResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        AppUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            UserWalletResponse walletResponse = (UserWalletResponse) response;
                            if (walletResponse.getData() != null) {
                                energyNumText.setText(String.valueOf("" + walletResponse.getData().get_mycoin()));
                                loveNumText.setText(String.valueOf("" + walletResponse.getData().get_mybean()));
                                convertEditText.setText("");
                                // The coin figure shown in the dialog is recomputed locally from
                                // the last loaded rate. An amount that does not parse counts as 0
                                // beans, and a missing rate is passed as 0.
                                long beanNum = 0;
                                try {
                                    beanNum = Long.parseLong(ben);
                                } catch (Exception ignored) {
                                }
                                long coinNum = ExchangeUtils.calcCoinsByRate(beanNum,
                                        coinResponse != null && coinResponse.getData() != null
                                                ? coinResponse.getData().getRate() : 0);
                                // A coin estimate of 0 or less is passed to the dialog as -1
                                // instead of the computed value.
                                ExchangeSuccessDialog.showExchangeSuccess(PayActivity.this, beanNum, coinNum <= 0 ? -1 : coinNum, walletResponse.getData().get_mycoin());
                            } else {
                                AppUtils.showToast(response.getMsg());
                            }
                            // The wallet is reloaded whenever the result is 1, even when the reply
                            // carried no data.
                            loadWallet(false);
                        } else {
                            AppUtils.showToast(response.getMsg());
                        }
                    }

                });
    }

}
