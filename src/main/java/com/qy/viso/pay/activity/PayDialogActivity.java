/*
 * Shows a bottom-anchored, full-width payment sheet that offers top-up packages in a banner and a
 * three-column grid. The grid field, pkgList, billing setup, purchasing state and onPayPkgConfirm
 * come from PayBaseActivity. onCreate sizes the window, then calls initViews (which also starts
 * the wallet request), then initBillingClient; the onPkgListLoaded override pushes pkgList into
 * the banner. The wallet response decides whether an exchange guide card or the redeem link is
 * shown. Closing, a task jump or a dismissed payment finishes the activity with a slide-to-bottom
 * transition, except that a dismissal during an ongoing purchase keeps it open.
 */
package com.qy.viso.pay.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.entity.EventEntity;
import com.luck.picture.lib.rxbus2.RxBus;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.viso.base.view.FontTextView;
import com.qy.viso.base.view.banner.BannerView;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.CoinResponse;
import com.qy.viso.common.bean.pay.PayPkg;
import com.qy.viso.common.bean.pay.PayPkgDetail;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.pay.view.PayPkgDetailDialog;
import com.qy.viso.vip.VipActivity;

import listener.OnPayPkgConfirmListener;

import app.widget.GridSpacingDecoration;

import app.chat.ActivityTransitions;
import app.chat.JumpRouter;
import app.dialog3.ExchangeCardBinder;
import app.dialog3.ExchangeUtils;
import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.SentinelValues;

import redeem.RedeemDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class PayDialogActivity extends PayBaseActivity implements View.OnClickListener, OnPayPkgConfirmListener {

    /**
     * Carousel of gift packages. Its pages are built by GiftPkgViewFactory.
     */
    private BannerView bannerView;
    /**
     * Redeem link. Its visibility is decided by the wallet response or by the exchange-card
     * fallback.
     */
    private TextView redeemView;

    /**
     * Fallback used when the wallet request fails or returns a non-1 result: it binds the exchange
     * guide with info built from null data and passes loadWallet as the refresh callback. When the
     * binder reports true, the redeem link is hidden. The isFinishing check matters because this
     * runs from an asynchronous callback that can arrive after the activity closes.
     */
    private void showExchangeCard() {
        if (isFinishing()) return;
        if (ExchangeCardBinder.bindExchangeGuide(findViewById(R.id.dialog_pay_exchange_card),
                ExchangeUtils.buildExchangeInfoFromData(null), this, this::loadWallet)) {
            redeemView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the exact string "1" hides silver; null, "0" or any other value counts as shown.
     */
    private boolean isSilverHidden(String isHideSilver) {
        return "1".equals(isHideSilver);
    }

    private void setupTaskButton(TextView taskView) {
        // The stored charge_is_show value must be an integer, with 0 as the default. Only 1 shows
        // the task button, labelled with charge_title.
        int isShow = (int) UserLoginInfo.getInstance().getSpUtils().get("charge_is_show", 0);
        if (isShow == 1) {
            String title = (String) UserLoginInfo.getInstance().getSpUtils().get("charge_title", "");
            taskView.setVisibility(View.VISIBLE);
            taskView.setText(title);
            taskView.setOnClickListener(this);
        } else {
            taskView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        TextView tvShowTips = findViewById(R.id.tv_show_tips);
        tvShowTips.setText((String) UserLoginInfo.getInstance().getSpUtils().get("chat_free", ""));
        // Any non-empty vip_show value hides the free-chat tip; an empty or missing value shows
        // it.
        if (!TextUtils.isEmpty((String) UserLoginInfo.getInstance().getSpUtils().get("vip_show", ""))) {
            tvShowTips.setVisibility(View.GONE);
        }else{
            tvShowTips.setVisibility(View.VISIBLE);
        }
        setupTaskButton(findViewById(R.id.dialog_pay_to_task));

        findViewById(R.id.dialog_pay_close).setOnClickListener(this);

        recyclerView = findViewById(R.id.dialog_pay_recyclerview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(gridLayoutManager.getSpanCount(), 0,
                15, 15));

        bannerView = findViewById(R.id.dialog_pay_pkg_banner);
        // Width comes from the sentinel constant as stored, while height is 213dp converted to
        // pixels.
        int w = (int) SentinelValues.unsetD;
        int h = ScreenUtil.dip2px(213);
        bannerView.setViewPagerLayoutParams(w, h);
        bannerView.setViewFactory(new GiftPkgViewFactory());

        findViewById(R.id.tv_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayDialogActivity.this, VipActivity.class);
                intent.putExtra("position", 1);
                PayDialogActivity.this.startActivity(intent);
            }
        });
        redeemView = findViewById(R.id.tv_redeem);
        // Called only after redeemView is assigned, because the wallet callbacks set its
        // visibility.
        loadWallet();
        redeemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RedeemDialog redeemDialog = new RedeemDialog();
                redeemDialog.show(getSupportFragmentManager(), "");
            }
        });
    }

    @Override
    protected void onPkgListLoaded() {
        bannerView.setVisibility(View.VISIBLE);
        bannerView.setDataList(pkgList);
        bannerView.start();
    }

    /**
     * Requests the wallet. On result 1, the exchange guide is bound with the wallet data, and a
     * true return hides the redeem link. Otherwise redeem is shown only when data exists,
     * isHideSilver is not "1" and bean is above 0; for example, bean 0 hides it. Any failure or
     * non-1 result falls back to showExchangeCard.
     */
    public void loadWallet() {
        HashMap data = AppUtils.buildBaseParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/user/wallet"), new RequestParams(data), new BaseJsonHandler(CoinResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                showExchangeCard();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    CoinResponse coinResponse = (CoinResponse) response;

                    if (ExchangeCardBinder.bindExchangeGuide(findViewById(R.id.dialog_pay_exchange_card),
                            ExchangeUtils.buildExchangeInfoFromData(coinResponse.getData()), PayDialogActivity.this,
                            () -> loadWallet())) {
                        redeemView.setVisibility(View.GONE);
                    } else {
                        if (coinResponse.getData() != null && !isSilverHidden(coinResponse.getData().getIsHideSilver()) && coinResponse.getData().getBean() > 0) {
                            redeemView.setVisibility(View.VISIBLE);
                        } else {
                            redeemView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    showExchangeCard();
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();

        // The exit transition is applied after super.finish so that it replaces the default
        // closing animation.
        ActivityTransitions.exitToBottom(this);
    }

    @Override
    protected boolean isPortrait() {
        return false;
    }

    @Override
    protected String defaultPaySource() {
        // Source label used when the launching intent supplies none.
        return "pay_dialog";
    }

    @Override
    protected String payDialogReason() {
        // Guards against a null intent. A missing or empty extra falls back to "user_tap".
        String reason = (getIntent() == null) ? null : getIntent().getStringExtra("pay_dialog_reason");
        return TextUtils.isEmpty(reason) ? "user_tap" : reason;
    }

    @Override
    protected void onPayDismissed() {
        // Dismisses the progress dialog and posts event 100 on every dismissal, but finishes only
        // when no purchase is still in progress.
        dismissProgressDialog();

        RxBus.getDefault().post(new EventEntity(100));
        if (isPurchasing()) return;
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dialog_pay_close:
                finish();
                break;
            case R.id.dialog_pay_to_task:
                // Opens the stored Jump_url through the router as a web view, then closes this
                // sheet.
                String url = (String) UserLoginInfo.getInstance().getSpUtils().get("Jump_url", "");
                JumpRouter.jumpByAction(new WeakReference<>(this), "webview", url);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check prevents a second registration if onCreate runs again on the same instance.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        Window window = getWindow();
        // With no window, neither the views nor billing are initialised.
        if (window != null) {
            window.setContentView(R.layout.dialog_pay_layout);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(lp);
            // Tapping outside the sheet closes it, which goes through the overridden finish and
            // its bottom transition.
            setFinishOnTouchOutside(true);

            initViews();
            // Runs after initViews so that the banner and grid already exist before billing setup
            // starts.
            initBillingClient();
        }
    }

    /**
     * Builds one banner page per package. Each page has a title strip, a price, up to four gift
     * cells, a details tip and a tap-to-buy action.
     */
    private class GiftPkgViewFactory implements BannerView.BannerViewFactory {

        @Override
        public View create(Object object, int position, ViewGroup container) {
            // The cast requires every banner item to be a PayPkg, which holds because
            // onPkgListLoaded feeds it pkgList.
            PayPkg pkg = (PayPkg) object;
            return createPkgView(pkg, position, container);
        }

        public View createPkgView(PayPkg payPkg, int position, ViewGroup container) {
            View view = LayoutInflater.from(PayDialogActivity.this).inflate(R.layout.dialog_pay_gift_pkg_item_layout, null);

            TextView titleView = view.findViewById(R.id.dialog_pay_gift_pkg_item_title);
            FontTextView priceView = view.findViewById(R.id.dialog_pay_gift_pkg_item_price);
            View tipView = view.findViewById(R.id.dialog_pay_gift_pkg_item_tips);

            View gift1View = view.findViewById(R.id.dialog_pay_gift_pkg_item_cell1);
            ImageView gift1Image = view.findViewById(R.id.dialog_pay_gift_pkg_item_cell1_icon);
            TextView gift1Text = view.findViewById(R.id.dialog_pay_gift_pkg_item_cell1_energy);

            View gift2View = view.findViewById(R.id.dialog_pay_gift_pkg_item_cell2);
            ImageView gift2Image = view.findViewById(R.id.dialog_pay_gift_pkg_item_cell2_icon);
            TextView gift2Text = view.findViewById(R.id.dialog_pay_gift_pkg_item_cell2_energy);

            View gift3View = view.findViewById(R.id.dialog_pay_gift_pkg_item_cell3);
            ImageView gift3Image = view.findViewById(R.id.dialog_pay_gift_pkg_item_cell3_icon);
            TextView gift3Text = view.findViewById(R.id.dialog_pay_gift_pkg_item_cell3_energy);

            View gift4View = view.findViewById(R.id.dialog_pay_gift_pkg_item_cell4);
            ImageView gift4Image = view.findViewById(R.id.dialog_pay_gift_pkg_item_cell4_icon);
            TextView gift4Text = view.findViewById(R.id.dialog_pay_gift_pkg_item_cell4_energy);

            titleView.setText(payPkg.getTitle());
            // A non-empty bgcolor must be a string that Color.parseColor accepts. The radii array
            // rounds only the top-left and top-right corners, at 10dp each, leaving the bottom
            // corners square.
            if (!TextUtils.isEmpty(payPkg.getBgcolor())) {
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setCornerRadii(new float[]{ScreenUtil.dip2px(10), ScreenUtil.dip2px(10),
                        ScreenUtil.dip2px(10), ScreenUtil.dip2px(10), 0, 0,
                        0, 0});
                gd.setColor(Color.parseColor(payPkg.getBgcolor()));
                titleView.setBackground(gd);
            } else {
                titleView.setBackgroundResource(R.drawable.shape_rect_corners_15_main_top);
            }
            priceView.setText(payPkg.getPrice());
            // All four cells start hidden, then one is revealed per detail entry. For example, two
            // entries show cells 1 and 2, and any entries beyond the fourth are ignored.
            gift1View.setVisibility(View.GONE);
            gift2View.setVisibility(View.GONE);
            gift3View.setVisibility(View.GONE);
            gift4View.setVisibility(View.GONE);

            List<PayPkgDetail> giftList = payPkg.getDetail();
            if (giftList != null && giftList.size() > 0) {
                int giftListCount = giftList.size();
                gift1View.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithPlaceholder(gift1Image, giftList.get(0).getPic(), R.drawable.default_im_gift_icon);
                gift1Text.setText(giftList.get(0).getInfo());
                if (giftListCount > 1) {
                    gift2View.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageWithPlaceholder(gift2Image, giftList.get(1).getPic(), R.drawable.default_im_gift_icon);
                    gift2Text.setText(giftList.get(1).getInfo());
                }
                if (giftListCount > 2) {
                    gift3View.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageWithPlaceholder(gift3Image, giftList.get(2).getPic(), R.drawable.default_im_gift_icon);
                    gift3Text.setText(giftList.get(2).getInfo());
                }
                if (giftListCount > 3) {
                    gift4View.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageWithPlaceholder(gift4Image, giftList.get(3).getPic(), R.drawable.default_im_gift_icon);
                    gift4Text.setText(giftList.get(3).getInfo());
                }
            }

            // The details dialog gets this activity as its confirm listener, so confirming there
            // leads to the same onPayPkgConfirm with source "pkg_detail".
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayPkgDetailDialog detailDialog = new PayPkgDetailDialog(PayDialogActivity.this, payPkg, PayDialogActivity.this, "pkg_detail");
                    detailDialog.show();
                }
            });

            // Tapping anywhere else on the card starts the purchase directly, tagged with the
            // banner as its source.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPayPkgConfirm(payPkg, "pay_dialog_pkg_banner");
                }
            });

            return view;
        }
    }
}
