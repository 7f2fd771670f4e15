/*
 * Shows the VIP subscription tiers as a horizontally paged card list, with a vertical perk list
 * for the chosen tier, and drives a Google Play subscription purchase for it. The first price load
 * runs from PayManager2's onSuccess callback registered in initPayManager. loadPriceList then
 * fetches the server price list, and queryBillingProducts matches each entry to a Play product by
 * product id, copying its price, micros, currency and billing product in. The pay button runs
 * verifyPayment, which checks the local pay record store and only then calls createPayOrder to get
 * a charge number before the Play flow opens. After a purchase or an exchange the list is reloaded
 * 2.5 seconds later so the member card reflects the new state.
 */
package com.qy.viso.vip;

import app.dialog2.GooglePayTipDialog;
import ui.PayCountdownDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.android.billingclient.api.Purchase;
import com.chat.moko.R;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.DoubleUtils;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.db.PayValue;
import com.qy.viso.common.bean.http.VipResponse;
import com.qy.viso.common.bean.http.pay.PayCreateResponse;
import com.qy.viso.common.bean.pay.GoogleBillingProduct;
import com.qy.viso.common.bean.pay.PayData;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.h5.activity.H5WebViewActivity;
import com.qy.viso.pay.view.PaySuccessDialog;
import com.qy.viso.utils.manager.BillingHelper;
import com.qy.viso.utils.manager.PayManager2;
import com.qy.viso.vip.adapter.VipAdapter;
import com.qy.viso.vip.adapter.VipListAdapter;

import app.analytics.AnalyticsEvents;
import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.PayValueStore;

import executor.TaskRunner;
import core.AppContext;
import dao.PayDao;
import lifecycle.AppVisibility;
import task.BackgroundTask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public class VipActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout topBackLayout;
    private TextView titleView;
    private RecyclerView cardList;

    private RecyclerView permissionList;

    private LinearLayoutManager cardLayoutManager;

    private VipAdapter cardAdapter;

    private VipListAdapter permissionAdapter;

    /**
     * Latest price list response from the server; stays null until the first load returns, which
     * is why every index lookup checks it first.
     */
    private VipResponse vipResponse;

    private TextView vipDesc;

    /**
     * Price entries that matched a Play product in the last product query; rebuilt from empty on
     * each query.
     */
    private List productList;
    /**
     * Runs the delayed reload; onDestroy clears its callbacks and nulls it, and
     * reloadPriceListDelayed creates a new one if it is null.
     */
    private Handler handler = new Handler();

    private SimpleDraweeView avatarView;

    private ConstraintLayout vipUserLayout;

    private ImageView vipAvatarIcon;

    private ImageView vipBadgeIcon;

    private TextView vipDaysText;

    private TextView usernameText;

    private TextView vipDetailDesc;

    private ConstraintLayout submitLayout;

    /**
     * Only read in this class; while it is false, the pay button goes through verifyPayment
     * instead of the exchange confirmation.
     */
    private boolean needsExchange;

    private TextView payButton;

    /**
     * Tier whose product id, type, price and billing product feed order creation, exchange and
     * analytics; written by updateVipCard and also inside the product-match loop.
     */
    private VipResponse.PriceList selectedPrice;

    /**
     * Starting tier index from the intent extra "position", -1 when absent; getValidPriceIndex
     * checks it against the list size.
     */
    private int selectedPosition = -1;

    /**
     * Last index applied by selectPrice; once it is 0 or more it outranks the intent position, so
     * a reload keeps the card the user swiped to.
     */
    private int pendingPosition = -1;

    private TextView vipPriceText, tipText;

    private String vipType;

    private TextView message1Text, message2Text, message3Text;

    private String successMessage;

    private String exchangeMessage;
    /**
     * At most one error dialog exists at a time: showErrorDialog builds one only when this is
     * null, and its dismiss listener sets it back to null.
     */
    GooglePayTipDialog tipDialog = null;

    private PayCountdownDialog payProgressDialog;
    /**
     * Set from PayManager2's onFinished and cleared when the countdown times out; while true,
     * verifyPayment shows the countdown instead of creating an order.
     */
    private boolean payInProgress;

    /**
     * Reports the purchase of selectedPrice to Facebook app events and Firebase; does nothing when
     * no tier is selected.
     */
    private void logPurchaseEvents() {
        if (selectedPrice != null) {
            double priceAmount = selectedPrice.getPriceAmount();
            // new BigDecimal(double) keeps the exact binary value of the double, so 4.99 becomes
            // 4.99000000000000021316... rather than exactly 4.99.
            BigDecimal amount = new BigDecimal(priceAmount);
            Currency currency = Currency.getInstance(selectedPrice.getPriceCurrencyCode());

            AppEventsLogger.newLogger(this)
                    .logPurchase(amount, currency);
            Bundle bundle = new Bundle();
            // Play prices in micros are the amount times 1,000,000, so 4.99 is stored here as
            // 4990000.
            bundle.putDouble("amountmicros", selectedPrice.getPriceAmountMicros());
            bundle.putDouble("value", priceAmount);
            bundle.putString("currencycode", selectedPrice.getPriceCurrencyCode());
            bundle.putString("currency", selectedPrice.getPriceCurrencyCode());
            bundle.putString("productid", selectedPrice.getProduct_id());
            // The uid is concatenated onto an empty string so the bundle holds it as text.
            bundle.putString("userid", "" + UserLoginInfo.getInstance().getUid());
            FirebaseAnalytics object = FirebaseAnalytics.getInstance(AppContext.getContext());
            // The same bundle is logged under two event names.
            object.logEvent("analy_pay_payment_info", bundle);
            object.logEvent("analy_pay_buy_sucess", bundle);
        }
    }

    private void dismissTipDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    /**
     * Returns the intent position when it lies inside 0..size-1 of the current price list,
     * otherwise 0; for example, position 5 with 3 tiers gives 0, and with no response the count
     * stays 0 so the result is 0.
     */
    private int getValidPriceIndex() {
        int priceCount = 0;
        if (vipResponse != null && vipResponse.getData() != null && vipResponse.getData().getPrice_list() != null) {
            priceCount = vipResponse.getData().getPrice_list().size();
        }
        if (selectedPosition >= 0 && selectedPosition < priceCount) {
            return selectedPosition;
        }
        return 0;
    }

    /**
     * Reads the newest stored pay record on a background thread through TaskRunner, then picks the
     * next step in onPostExecute.
     */
    private void verifyPayment() {
        TaskRunner.run(new BackgroundTask<PayDao, PayValue>(PayValueStore.getDao()) {
            @Override
            public PayValue doInBackground(PayDao dao) {
                PayValueStore.setDao(dao);
                return PayValueStore.getLatest();
            }

            @Override
            public void onPostExecute(PayValue payValue) {

                // A stored record or the in-progress flag means an earlier purchase is still open,
                // so the cancelable countdown is shown with a restarted timer and no second order
                // is created.
                if (payInProgress || payValue != null) {
                    showPayProgress(true, true);
                } else {
                    createPayOrder();
                }
            }
        });
    }

    /**
     * Once any selection has been applied, that index wins; before that, the checked intent
     * position is used. For example, intent position 1, then a swipe to 2, makes every later
     * reload reselect 2.
     */
    private int getSelectedIndex() {
        return pendingPosition >= 0 ? pendingPosition : getValidPriceIndex();
    }

    /**
     * Posts the base params to the price list endpoint. When the result is 1 it fills the cards,
     * reapplies the selection with a scroll and queries Play; any other result toasts the server
     * message. The showProgress argument is not read.
     */
    private void loadPriceList(boolean showProgress) {
        // Shows the progress view that both callbacks below dismiss.
        loading();
        Map params = AppUtils.getBaseParams();
        String url = ApiDomains.buildApiUrl("/pay/vip_sub_price_list_v3");
        ApiClient.postWithBuvid(url, new RequestParams(params), new BaseJsonHandler(VipResponse.class) {

            @Override
            public void onFailure(Throwable arg0) {
                dismissProgressDialog();
                AppUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse arg0) {
                dismissProgressDialog();
                vipResponse = (VipResponse) arg0;
                if (vipResponse != null && vipResponse.getResult() == 1) {
                    // The cards first show the server values; queryBillingProducts later
                    // overwrites the prices with the values Play reports.
                    cardAdapter.setNewData(vipResponse.getData().getPrice_list());
                    selectPrice(getSelectedIndex(), true);
                    queryBillingProducts(vipResponse);
                } else {
                    AppUtils.showToast(arg0.getMsg());
                }
            }
        });
    }

    /**
     * Precondition: selectedPrice is set, since its type is read at once. Only a result of 1 gets
     * a reaction: a delayed reload, the consume event and the successMessage toast.
     */
    private void exchangeVip() {
        Map params = AppUtils.getBaseParams();
        params.put("type", selectedPrice.getType());
        String url = ApiDomains.buildApiUrl("/user/exchargeVip");
        ApiClient.postWithBuvid(url, new RequestParams(params), new BaseJsonHandler(VipResponse.class) {

            @Override
            public void onFailure(Throwable arg0) {
                dismissProgressDialog();
                AppUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse arg0) {
                dismissProgressDialog();
                if (arg0.getResult() == 1) {
                    reloadPriceListDelayed(true);
                    AnalyticsEvents.logSimpleEvent("analy_pay_consume");
                    Toast.makeText(VipActivity.this, successMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The card list pages one card at a time through PagerSnapHelper. Its item click listener is
     * empty, so a tier is chosen only by scrolling to it.
     */
    private void initRecyclerViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        cardList.setLayoutManager(layoutManager);
        final SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(cardList);
        cardAdapter = new VipAdapter();
        cardList.setAdapter(cardAdapter);
        cardAdapter.setOnItemClickListener((adapter, view, position) -> {
        });
        cardList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only once scrolling has stopped, the snapped card's adapter position is selected
                // with scroll false, so selectPrice does not start a new scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View view = snapHelper.findSnapView(recyclerView.getLayoutManager());
                    if (view != null) {
                        int position = recyclerView.getChildAdapterPosition(view);
                        if (position != RecyclerView.NO_POSITION) {
                            selectPrice(position, false);
                        }
                    }
                }
            }

        });
        // Despite the field name, this is the vertical manager for the perk list.
        cardLayoutManager = new LinearLayoutManager(this);
        cardLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        permissionList.setLayoutManager(cardLayoutManager);
        permissionAdapter = new VipListAdapter();
        permissionList.setAdapter(permissionAdapter);
    }

    /**
     * Tiers with no matched Play product have no billing product and get the error dialog instead
     * of an order. On success the server charge number ties the local pay record to the Play
     * purchase flow.
     */
    private void createPayOrder() {
        if (selectedPrice == null || selectedPrice.getBillingProduct() == null) {
            showErrorDialog();
            return;
        }
        AnalyticsEvents.logLabelPriceEvent("analy_pay_create", selectedPrice.getProduct_id(), selectedPrice.getPriceAmountMicros());
        loading();
        Map params = AppUtils.getBaseParams();
        params.put("product_id", selectedPrice.getProduct_id());
        // The amount goes to the server as the micros string, for example "4990000" for 4.99.
        params.put("channel", "google_iap");
        params.put("currency", selectedPrice.getPriceCurrencyCode());
        params.put("amount", "" + selectedPrice.getPriceAmountMicros());
        params.put("is_sandbox", "0");
        params.put("pay_source", "vip_page");
        String url = ApiDomains.buildApiUrl("/pay/create");
        ApiClient.postWithBuvid(url, new RequestParams(params), new BaseJsonHandler(PayCreateResponse.class) {
            @Override
            public void onFailure(Throwable arg0) {
                dismissProgressDialog();
                AppUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse arg0) {
                dismissProgressDialog();
                final PayCreateResponse r = (PayCreateResponse) arg0;
                // 根据 pay.create 返回的流水号启动购买流程
                if (r.getResult() == 1 && r.getData() != null
                        && !TextUtils.isEmpty(r.getData().getCharge_no())) {
                    // The local pay record is stored before the Play flow opens; this is the
                    // record verifyPayment later finds while a purchase is still open. The product
                    // name falls back to the product id.
                    PayManager2.getInstance().addPayValue(
                            selectedPrice.getProduct_id(),
                            r.getData().getCharge_no(),
                            selectedPrice
                                    .getBillingProduct() == null ? selectedPrice.getProduct_id() : selectedPrice
                                    .getBillingProduct().getProductName(),
                            selectedPrice.getPriceAmountMicros(),
                            selectedPrice.getPriceCurrencyCode(),
                            "vip_subscription");
                    // Marked just before the flow starts; onPause and onResume report the
                    // activity's own visibility to the same class.
                    AppVisibility.markPurchaseStarted();
                    PayManager2.getInstance().launchPurchaseFlow(
                            VipActivity.this,
                            selectedPrice.getBillingProduct(),
                            r.getData().getCharge_no(),
                            new PayManager2.PurchaseResultListener() {

                                @Override
                                public void onPurchaseSucceeded(PayData payData, Purchase acknowledgePurchaseResult) {
                                    // Acts only when payData is present: closes the countdown,
                                    // schedules a reload and shows the pay_success toast.
                                    if (payData != null) {
                                        dismissPayProgress();
                                        reloadPriceListDelayed(true);
                                        AnalyticsEvents.logSimpleEvent("analy_pay_consume");
                                        Toast.makeText(
                                                VipActivity.this,
                                                getString(R.string.pay_success),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onPurchaseVerified(Purchase acknowledgePurchaseResult) {
                                    // A verified purchase is logged to analytics, the list is
                                    // reloaded to show the new membership, and the success dialog
                                    // opens.
                                    logPurchaseEvents();
                                    reloadPriceListDelayed(true);
                                    showPayDialog();
                                }

                                @Override
                                public void onPurchaseCancelled() {
                                }
                            });
                }
            }
        });
    }

    /**
     * Closes any error dialog, then calls loadPriceList after 2500 ms; onDestroy removes this
     * pending call.
     */
    private void reloadPriceListDelayed(boolean showProgress) {
        dismissTipDialog();
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPriceList(showProgress);
            }
        }, 2500);
    }

    /**
     * Returns at once for an empty list. Only non-empty product ids are sent to Play, and entries
     * Play does not return keep their server values with no billing product.
     */
    private void queryBillingProducts(VipResponse response) {
        final List priceList = response.getData().getPrice_list();
        if (priceList == null || priceList.size() == 0) return;

        List<String> productIds = new ArrayList<String>();
        for (VipResponse.PriceList item : (List<VipResponse.PriceList>) priceList) {
            if (!TextUtils.isEmpty(item.getProduct_id()))
                productIds.add(item.getProduct_id());
        }

        PayManager2.getInstance().querySubsProducts(productIds, new PayManager2.ProductQueryListener() {

            @Override
            public void onProductsFetched(List products) {
                dismissProgressDialog();
                productList = new ArrayList<>();
                // Play products are indexed by product id so each server entry is found by its own
                // id.
                Map productIndex = BillingHelper.indexProductsById(products);
                for (VipResponse.PriceList item : (List<VipResponse.PriceList>) priceList) {
                    GoogleBillingProduct temp = (GoogleBillingProduct) productIndex.get(item.getProduct_id());
                    if (temp == null)
                        continue;
                    // Set for each match, so after the loop it holds the last matched entry until
                    // selectPrice below replaces it with the entry at the selected index.
                    selectedPrice = item;
                    item.setPrice(temp.getFormattedPrice());
                    item.setPriceAmountMicros(temp.getPriceAmountMicros());
                    item.setPriceCurrencyCode(temp.getPriceCurrencyCode());
                    item.setBillingProduct(temp);
                    productList.add(item);
                }
                if (cardAdapter != null) {
                    // The whole server list, unmatched entries included, is posted again so the
                    // cards show the Play prices.
                    cardAdapter.setNewData(priceList);
                }
                vipType = response.getData().getVip_type();
                // Reapplies the selection with a scroll now that prices and billing products are
                // filled in.
                selectPrice(getSelectedIndex(), true);
            }

            @Override
            public void onProductsFailed(int code, String message) {
                dismissProgressDialog();
                Log.e("PayManager", "getDataError  error  " + message);
                showErrorDialog();
            }
        });
    }

    /**
     * A missing or empty list leaves everything as it is. An out-of-range position falls back to
     * 0, so 4 with 3 tiers selects 0. Scroll is true after a load and false after a swipe.
     */
    private void selectPrice(int position, boolean scroll) {
        if (vipResponse == null || vipResponse.getData() == null || vipResponse.getData().getPrice_list() == null || vipResponse
                .getData().getPrice_list().size() == 0)
            return;

        int priceCount = vipResponse.getData().getPrice_list().size();
        if (position < 0 || position >= priceCount) {
            position = 0;
        }
        pendingPosition = position;
        // The perks come from getPriceList(), checked against its own size, while the range check
        // above uses getPrice_list().
        if (permissionAdapter != null
                && vipResponse.getData().getPriceList() != null
                && position < vipResponse.getData().getPriceList().size()) {
            permissionAdapter.setNewData(vipResponse.getData().getPriceList().get(position).getDetail_list());
        }
        updateVipCard(vipResponse, position);

        if (scroll && cardList != null) {
            final int targetPosition = position;
            // The scroll is posted so it runs after the layout pass for data that was just set; an
            // offset of 0 lines the card up with the list's start.
            cardList.post(() -> {
                RecyclerView.LayoutManager layoutManager = cardList.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager)
                            .scrollToPositionWithOffset(targetPosition, 0);
                } else {
                    cardList.scrollToPosition(targetPosition);
                }
            });
        }
    }

    /**
     * Sets selectedPrice and the button text and color for the tier, then switches the screen on
     * vip_type. 0 shows the tier cards and purchase texts; any other number shows the member card.
     */
    private void updateVipCard(VipResponse item, int position) {
        selectedPrice = item.getData().getPriceList().get(position);
        vipDetailDesc.setText(item.getData().getPrice_list().get(position).getTitle());
        payButton.setText(item.getData().getPrice_list().get(position).getBtnMsg());
        vipDesc.setText(item.getData().getVip_desc());
        // Only positions 0 to 2 have their own colors; a higher position keeps the colors set
        // last.
        if (position == 0) {
            payButton.setBackground(getResources().getDrawable(R.color.color_FF2E2A3F));
            payButton.setTextColor(getResources().getColor(R.color.color_55431F));
        } else if (1 == position) {
            payButton.setBackground(getResources().getDrawable(R.color.color_ECD097));
            payButton.setTextColor(getResources().getColor(R.color.color_2E2112));
        } else if (2 == position) {
            payButton.setBackground(getResources().getDrawable(R.color.color_4E4E4E));
            payButton.setTextColor(getResources().getColor(R.color.color_FFD87C));
        }
        if (!TextUtils.isEmpty(item.getData().getVip_type())) {

            // vip_type must be numeric here, or Integer.parseInt throws NumberFormatException.
            Integer.parseInt(item.getData().getVip_type());
            if (Integer.parseInt(item.getData().getVip_type()) == 0) {
                cardList.setVisibility(View.VISIBLE);
                vipUserLayout.setVisibility(View.GONE);
                submitLayout.setVisibility(View.VISIBLE);
                message1Text.setVisibility(View.VISIBLE);
                message3Text.setVisibility(View.VISIBLE);
                message2Text.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);
                vipDesc.setVisibility(View.VISIBLE);
            } else {

                // For a member, entry vip_type - 1 supplies the price, icon and title, so type 2
                // reads index 1; the list must hold at least that many entries.
                int n = Integer.parseInt(item.getData().getVip_type());
                if (1 == n) {
                    vipUserLayout.setBackground(getResources().getDrawable(R.drawable.ic_vip_card_bg1));
                    // The empty check reads entry vip_type - 1 while the text reads index 0; for
                    // type 1 both are index 0.
                    vipPriceText
                            .setText((TextUtils.isEmpty(
                                    item.getData().getPrice_list().get(Integer.parseInt(item.getData().getVip_type()) - 1)
                                            .getPrice()))
                                    ? ""
                                    : item.getData().getPrice_list().get(0).getPrice() + "/" + getString(
                                            R.string.vip_member_center));
                    permissionAdapter.setNewData(vipResponse.getData().getPriceList().get(0).getDetail_list());
                } else if (2 == Integer.parseInt(item.getData().getVip_type())) {
                    vipUserLayout.setBackground(getResources().getDrawable(R.drawable.ic_vip_card_bg2));
                    vipPriceText
                            .setText((TextUtils.isEmpty(
                                    item.getData().getPrice_list().get(Integer.parseInt(item.getData().getVip_type()) - 1)
                                            .getPrice()))
                                    ? ""
                                    : item.getData().getPrice_list().get(1).getPrice() + "/" + getString(
                                            R.string.vip_member_month));
                    permissionAdapter.setNewData(vipResponse.getData().getPriceList().get(1).getDetail_list());
                } else if (3 == Integer.parseInt(item.getData().getVip_type())) {
                    vipUserLayout.setBackground(getResources().getDrawable(R.drawable.ic_vip_card_bg3));
                    vipPriceText
                            .setText((TextUtils.isEmpty(
                                    item.getData().getPrice_list().get(Integer.parseInt(item.getData().getVip_type()) - 1)
                                            .getPrice()))
                                    ? ""
                                    : item.getData().getPrice_list().get(2).getPrice() + "/" + getString(
                                            R.string.vip_member_month));
                    permissionAdapter.setNewData(vipResponse.getData().getPriceList().get(2).getDetail_list());
                } else {
                    vipUserLayout.setBackground(getResources().getDrawable(R.drawable.ic_vip_card_bg1));
                    vipPriceText
                            .setText((TextUtils.isEmpty(
                                    item.getData().getPrice_list().get(Integer.parseInt(item.getData().getVip_type()) - 1)
                                            .getPrice()))
                                    ? ""
                                    : item.getData().getPrice_list().get(0).getPrice() + "/" + getString(
                                            R.string.vip_member_month));
                }
                // The member card shows the user's avatar, the tier icon, the vip_days text and
                // the nickname.
                ImageLoader.loadAvatar(vipAvatarIcon, UserLoginInfo.getInstance().getTalnevia());
                ImageLoader.loadAvatar(
                        vipBadgeIcon,
                        item.getData().getPrice_list().get(Integer.parseInt(item.getData().getVip_type()) - 1)
                                .getVip_icon());
                vipDaysText.setText(item.getData().getVip_days());
                usernameText.setText(UserLoginInfo.getInstance().getNickname());
                if (!TextUtils.isEmpty(item.getData().getVip_type())) {
                    if (Integer.parseInt(item.getData().getVip_type()) > 0) {
                        // Replaces the price text set above with entry vip_type - 1's price and
                        // the month suffix. For type 1 this turns the "/member center" suffix into
                        // the month suffix.
                        vipPriceText
                                .setText(!TextUtils.isEmpty(
                                        item.getData().getPrice_list()
                                                .get(Integer.parseInt(item.getData().getVip_type()) - 1)
                                                .getPrice())
                                        ? (item.getData().getPrice_list()
                                                .get(Integer.parseInt(item.getData().getVip_type()) - 1)
                                                .getPrice()) + "/" + getString(R.string.vip_member_month)
                                        : "");
                        vipDetailDesc
                                .setText(item.getData().getPrice_list()
                                        .get(Integer.parseInt(item.getData().getVip_type()) - 1)
                                        .getTitle());
                    }
                }

                // Hides the marketing texts with INVISIBLE, which keeps their space, and removes
                // the cards with GONE. The pay button is greyed, and onClick ignores it because
                // vip_type is not 0.
                vipDesc.setVisibility(View.INVISIBLE);
                message1Text.setVisibility(View.INVISIBLE);
                message3Text.setVisibility(View.INVISIBLE);
                message2Text.setVisibility(View.INVISIBLE);
                tipText.setVisibility(View.INVISIBLE);
                cardList.setVisibility(View.GONE);
                vipUserLayout.setVisibility(View.VISIBLE);
                submitLayout.setVisibility(View.VISIBLE);
                payButton.setBackground(getResources().getDrawable(R.color.color_grey_555555));
                payButton.setTextColor(getResources().getColor(R.color.white));
            }
        }

    }

    /**
     * Builds and shows the dialog only when none exists, and shows it only while the activity is
     * alive.
     */
    private void showErrorDialog() {
        if (tipDialog == null) {
            tipDialog = new GooglePayTipDialog(this);

            tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    tipDialog = null;

                }
            });
            if (!isFinishing() && !isDestroyed()) {
                tipDialog.show();
            }
        }

    }

    /**
     * OK runs exchangeVip and then closes the dialog; Cancel or a touch outside only closes it.
     */
    private void showExchangeConfirm() {
        DefaultDialog dialog = new DefaultDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage(exchangeMessage);
        dialog.setPositiveButton(AppUtils.getResString(R.string.ok3), v -> {
            exchangeVip();
            dialog.dismiss();
        });
        dialog.setNegativeButton(AppUtils.getResString(R.string.cancel), v -> dialog.dismiss());
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * Registers the purchase, status and failure callbacks with PayManager2. A purchase success
     * closes the countdown and reloads after a delay, onFinished stores the in-progress flag, and
     * onSuccess triggers the first price load.
     */
    private void initPayManager() {
        PayManager2.getInstance().init(
                this,
                new PayManager2.PurchaseCallback() {
                    @Override
                    public void onPurchaseSuccess(final PayData payData) {
                        dismissPayProgress();
                        reloadPriceListDelayed(false);
                    }

                    @Override
                    public void onInitFailed() {
                    }

                    @Override
                    public void onFinished(boolean inProgress) {
                        payInProgress = inProgress;
                    }

                    @Override
                    public void onSuccess() {
                        loadPriceList(false);
                    }
                },
                new PayManager2.PayFailedListener() {
                    @Override
                    public void onFailed(int result) {
                        // Any pay failure code shows the single error dialog, and the code is also
                        // logged.
                        showErrorDialog();
                        Log.e("PayManager", "PayManager  error  " + result);
                    }
                },
                1
        );
    }

    /**
     * Opens the success dialog with the price in micros as a string, for example "4990000"; it is
     * skipped when no tier is selected or the activity is closing.
     */
    private void showPayDialog() {
        if (selectedPrice != null) {
            final PaySuccessDialog dialog = new PaySuccessDialog(this, String.valueOf(selectedPrice.getPriceAmountMicros()));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog1) {
                    dialog.dismiss();
                }
            });
            if (!isFinishing() && !isDestroyed()) {
                dialog.show();
            }
        }
    }

    /**
     * Exceptions from dismiss are caught. The reference is then cleared so the next
     * showPayProgress builds a new dialog.
     */
    public void dismissPayProgress() {
        if (payProgressDialog != null) {
            try {
                if (payProgressDialog.isShowing()) {
                    payProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            payProgressDialog = null;
        }
    }

    /**
     * Must run after setContentView. Click listeners go on the back bar, the pay button, message1
     * and message3; message2 gets none.
     */
    public void bindViews() {
        topBackLayout = (RelativeLayout) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        avatarView = (SimpleDraweeView) findViewById(R.id.ivPhoto);
        vipDetailDesc = (TextView) findViewById(R.id.vip_detile_desc);
        payButton = (TextView) findViewById(R.id.tv_btnMsg);
        vipUserLayout = (ConstraintLayout) findViewById(R.id.activity_vip_user);

        vipAvatarIcon = (ImageView) findViewById(R.id.activity_vip_icon);

        vipBadgeIcon = (ImageView) findViewById(R.id.vip_icon);

        vipDaysText = (TextView) findViewById(R.id.activity_vip_days);

        usernameText = (TextView) findViewById(R.id.activity_vip_username);

        submitLayout = (ConstraintLayout) findViewById(R.id.vip_submit_layout);

        titleView.setText(AppUtils.getResString(R.string.vip_member_center));
        cardList = (RecyclerView) findViewById(R.id.vip_card_list);
        permissionList = (RecyclerView) findViewById(R.id.vip_primission_list);
        vipDesc = (TextView) findViewById(R.id.vip_desc);
        tipText = (TextView) findViewById(R.id.tip1);
        message3Text = (TextView) findViewById(R.id.vip_message3);
        message1Text = (TextView) findViewById(R.id.vip_message1);
        message2Text = (TextView) findViewById(R.id.vip_message2);
        message3Text.setOnClickListener(this);
        message1Text.setOnClickListener(this);
        vipPriceText = (TextView) findViewById(R.id.activity_vip_price);
        topBackLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    /**
     * Back returns RESULT_OK with an empty intent. The pay button works only when vip_type is
     * exactly 0 and the 2-second double-click guard allows it. Each message link opens its URL
     * from the response in the web view, guarded the same way.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.tv_btnMsg:
                // Already a member (or unknown type), or a repeated click: nothing to buy
                if ((vipResponse != null && (TextUtils.isEmpty(vipResponse.getData().getVip_type())
                        || Integer.parseInt(vipResponse.getData().getVip_type()) != 0))
                        || DoubleUtils.isFastDouble2sClick()) {
                    break;
                }
                if (needsExchange) {
                    showExchangeConfirm();
                } else {
                    verifyPayment();
                }

                break;
            case R.id.vip_message1:
                if (vipResponse != null && vipResponse.getData() != null && !DoubleUtils.isFastDouble2sClick()) {
                    Intent intent = new Intent(VipActivity.this, H5WebViewActivity.class);
                    intent.putExtra("hall_master_data", vipResponse.getData().getSub_url());
                    intent.putExtra("title", getResources().getString(R.string.vip_message_tips2));
                    startActivity(intent);
                }
                break;
            case R.id.vip_message3:
                if (vipResponse != null && vipResponse.getData() != null && !DoubleUtils.isFastDouble2sClick()) {
                    Intent intent = new Intent(VipActivity.this, H5WebViewActivity.class);
                    intent.putExtra("hall_master_data", vipResponse.getData().getService_url());
                    intent.putExtra("title", getResources().getString(R.string.vip_message_tips3));
                    startActivity(intent);

                }
                break;
        }
    }

    /**
     * bindViews must run before initRecyclerViews, which uses the list views it finds. The price
     * list itself is loaded later, from PayManager2's onSuccess.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_layout);
        selectedPosition = getIntent().getIntExtra("position", -1);
        initPayManager();
        bindViews();
        initRecyclerViews();
        loading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending callbacks stops a queued delayed reload from running after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Ends this screen's PayManager2 connection started in initPayManager.
        PayManager2.getInstance().disconnect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppVisibility.onActivityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppVisibility.onActivityResumed();
    }

    /**
     * Builds a new countdown dialog on every call and overwrites the field. When the countdown
     * times out, payInProgress is cleared so the next tap can create an order if no stored record
     * remains.
     */
    public void showPayProgress(boolean cancelable, boolean restart) {
        payProgressDialog = new PayCountdownDialog(this);
        payProgressDialog.setCancelable(cancelable);
        payProgressDialog.setCanceledOnTouchOutside(cancelable);
        payProgressDialog.setOnTimeoutListener(new PayCountdownDialog.OnTimeoutListener() {
            @Override
            public void onTimeout() {
                payInProgress = false;
            }
        });

        try {
            if (!isFinishing() && !isDestroyed()) {
                payProgressDialog.show();
            }
            // The countdown is restarted whenever restart is true, even when the dialog was not
            // shown because the activity is closing.
            if (restart) {
                payProgressDialog.restartCountdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
