/*
 * Shows one feed post with its comment thread, and lets the viewer send it a gift or open the
 * comment screen. The post from the launching intent becomes adapter item 0. loadDetail then
 * copies fresh counters and text into that same object and appends the server's comments after it.
 * Successful gifts and returned comments change item 0 locally and add rows. On back, item 0 goes
 * to the caller with its position, so the list can copy the new counters. The activity listens on
 * EventBus while alive, and uses those events to mark rows as shown.
 */
package com.qy.viso.dynamic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.bean.IMSendGiftNewBean;
import com.netease.nim.uikit.bean.IMSendGiftNewResponse;
import com.netease.nim.uikit.popuwindow.GiftDialog;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.dynamic.Dynamic;
import com.qy.viso.common.bean.dynamic.DynamicComment;
import com.qy.viso.common.bean.http.CoinResponse;
import com.qy.viso.common.bean.http.dynamic.DynamicDetailResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.dynamic.adapter.DynamicListAdapter;
import com.qy.viso.main.bean.EventDyamicBean;
import com.qy.viso.msg.session.SessionHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chat.ActivityTransitions;
import app.chat.JumpRouter;
import app.util.AppUtils;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener {
    private SmartRefreshLayout refreshLayout;
    private DynamicListAdapter adapter;

    /**
     * Backing list handed to the adapter; it starts with just the intent's post, or empty when
     * none was passed.
     */
    private List items = new ArrayList();
    /**
     * Starts as the intent's post and is replaced by the server copy once loadDetail succeeds; the
     * gift and comment actions read its uid from here.
     */
    private Dynamic dynamic;
    /**
     * Index of this post in the caller's list, sent back unchanged so the caller can find the row.
     */
    private int position;
    private GiftDialog giftDialog;

    /**
     * Result code -1 is Activity.RESULT_OK and type 0 asks the caller to refresh the row's
     * counters. The post is read from adapter item 0 rather than the dynamic field, so counts
     * raised here by gifts or comments are included.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("type", 0);
        intent.putExtra("position", this.position);
        intent.putExtra("dynamic", (Dynamic) this.adapter.getItem(0));
        setResult(-1, intent);
        finish();
    }

    /**
     * Does nothing without a starting post. On success it merges selected fields into the existing
     * item 0 rather than replacing it, so the row object the adapter already holds keeps its
     * identity.
     */
    private void loadDetail() {
        if (this.dynamic == null) {
            return;
        }
        HashMap object = AppUtils.newParamMap();
        object.put("dynamic_id",this.dynamic.getDynamic_id());
        ApiClient.postWithBuvid(
                ApiDomains.buildApiUrl("/feed/dynamic/detail"),
                new RequestParams(object),
                new BaseJsonHandler(DynamicDetailResponse.class) {
                    public void onFailure(Throwable th) {
                        AppUtils.showToast(DynamicDetailActivity.this.getString(R.string.fail_to_net));
                    }

                    public void onSuccess(HttpBaseResponse respones) {
                        DynamicDetailResponse res = (DynamicDetailResponse) respones;
                        if (res.getData() != null) {
                            // From here on, gift and comment actions use the server's post, not
                            // the intent's copy.
                            DynamicDetailActivity.this.dynamic = res.getData();
                            Dynamic item =
                                    (Dynamic) DynamicDetailActivity.this.adapter.getItem(0);
                            if (item != null) {
                                item.setZannum(DynamicDetailActivity.this.dynamic.getZannum());
                                item.setGiftnum(DynamicDetailActivity.this.dynamic.getGiftnum());
                                item.setCommentnum(DynamicDetailActivity.this.dynamic.getCommentnum
                                        ());
                                item.setTalnevia(DynamicDetailActivity.this.dynamic.getTalnevia());
                                item.setUname(DynamicDetailActivity.this.dynamic.getUname());
                                item.setContent(DynamicDetailActivity.this.dynamic.getContent());
                                item.setSex(DynamicDetailActivity.this.dynamic.getSex());
                                item.setLevel(DynamicDetailActivity.this.dynamic.getLevel());
                                item.setIs_show(DynamicDetailActivity.this.dynamic.getIs_show());
                                item.setShow_msg(DynamicDetailActivity.this.dynamic.getShow_msg());
                                DynamicDetailActivity.this.adapter.notifyItemChanged(0);
                            }
                            // Comments are appended only when the server returns at least one.
                            if (DynamicDetailActivity.this.dynamic.getComments() != null &&
                                    DynamicDetailActivity.this.dynamic.getComments().size() > 0) {
                                List<DynamicComment> comments =
                                        DynamicDetailActivity.this.dynamic.getComments();
                                // A blank comment is put at the head of the list so it lands right
                                // after the post. For example, three comments give adapter rows:
                                // post, blank, c1, c2, c3.
                                comments.add(0, new DynamicComment());
                                DynamicDetailActivity.this.adapter.addData(comments);
                            }
                        }
                    }
                });
    }

    /**
     * Builds the single-page list in Detail mode. Refresh and load-more are turned off because all
     * rows come from loadDetail and local actions.
     */
    private void initViews() {
        View backButton = findViewById(R.id.top_back);
        ((TextView) findViewById(R.id.top_title)).setText(AppUtils.getResString(R.string.moment_details));
        backButton.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (this.dynamic != null) {
            this.items.add(this.dynamic);
        }
        this.adapter = new DynamicListAdapter(this, this.items, DynamicListAdapter
                .DynamicSourceType.Detail, false);
        recyclerView.setAdapter(this.adapter);
        this.adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The gift area and the message area each refuse to act on the signed-in user's
                // own post and show a toast instead.
                if (view.getId() == R.id.dynamic_list_item_gift_parent) {
                    if (UserLoginInfo.getInstance().isSelf(DynamicDetailActivity.this.dynamic
                            .getUid())) {
                        AppUtils.showToastRes(R.string.do_not_support_gifting_to_yourself);
                        return;
                    } else {
                        DynamicDetailActivity.this.showGiftDialog();
                        return;
                    }
                }
                if (view.getId() == R.id.dynamic_list_item_msg_parent) {
                    if (UserLoginInfo.getInstance().isSelf(DynamicDetailActivity.this.dynamic
                            .getUid())) {

                        AppUtils.showToastRes(R.string.do_not_support_commenting_to_yourself);
                        return;
                    } else {

                        DynamicDetailActivity.this.openComment();
                        return;
                    }
                }
            }
        });

        this.refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        this.refreshLayout.setEnableRefresh(false);
        this.refreshLayout.setEnableLoadMore(false);
    }

    /**
     * When from is true, the request is marked as sent from the bag. A result of 1 means success,
     * -5 opens the insufficient-coin dialog, and any other result shows the server message.
     */
    private void sendGiftToDynamic(final Dynamic dynamic, String giftId, final int count, final
    String giftName, boolean from) {
        Map requestParams = AppUtils.newParamMap();

        requestParams.put("dynamic_id", dynamic.getDynamic_id());
        requestParams.put("giftid", giftId);
        requestParams.put("giftnum", count + "");
        if (from) {
            requestParams.put("from", "bag");
        }
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/feed/social/sendgift"), new RequestParams
                (requestParams), new BaseJsonHandler(IMSendGiftNewResponse.class) {
            public void onFailure(Throwable th) {
                AppUtils.showToast(AppUtils.getResString(R.string.fail_to_net));
            }

            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    AppUtils.showToastRes(R.string.gift_posted);
                    IMSendGiftNewResponse resp = (IMSendGiftNewResponse) response;
                    Dynamic item = (Dynamic) DynamicDetailActivity.this.adapter.getItem(0);
                    if (item != null) {
                        // Each successful send raises the gift counter by one, and also the
                        // comment counter, because the gift appears as a row in the comment
                        // thread.
                        item.setGiftnum(item.getGiftnum() + 1);
                        item.setCommentnum(item.getCommentnum() + 1);
                        DynamicDetailActivity.this.adapter.notifyItemChanged(0);
                    }
                    // The gift row is built locally from the signed-in user's data plus the gift
                    // id the server returned, so no reload is needed to show it.
                    DynamicComment comment = new DynamicComment();
                    comment.setType("gift");
                    comment.setTalnevia(UserLoginInfo.getInstance().getTalnevia());
                    comment.setUid(UserLoginInfo.getInstance().getUid() + "");
                    comment.setUname(UserLoginInfo.getInstance().getNickname());
                    comment.setGiftid(resp.getData().getGiftID());
                    comment.setGiftname(giftName);
                    comment.setGiftnum(count + "");
                    comment.setCtime(AppUtils.getResString(R.string.just_now));
                    comment.setSex(UserLoginInfo.getInstance().getSex());
                    int sex = UserLoginInfo.getInstance().getSex();
                    IMSendGiftNewBean data = resp.getData();
                    // A user with sex 1 shows the returned wealth level; any other value shows the
                    // charm level.
                    comment.setLevel(sex == 1 ? data.getWealthLevel() : data
                            .getCharmLevel());
                    DynamicDetailActivity.this.adapter.addData(comment);
                } else if (response.getResult() == -5) {
                    JumpRouter.showInsufficientCoinDialog();
                } else {
                    AppUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Request code 101 is the one onActivityResult handles when the comment screen returns.
     */
    private void openComment() {
        Intent intent = new Intent(this, DynamicCommentActivity.class);
        intent.putExtra("receiverId", this.dynamic.getUid());
        intent.putExtra("dynamic", this.dynamic);
        startActivityForResult(intent, 101);
        ActivityTransitions.enterFromBottom(this);
    }

    /**
     * The dialog is created once and reused. Its listener is reset on every call, so it always
     * acts on the current post.
     */
    private void showGiftDialog() {
        if (this.dynamic == null) {
            return;
        }
        if (this.giftDialog == null) {
            this.giftDialog = new GiftDialog(this, true);
        }
        this.giftDialog.setListener(new GiftDialog.GiftItemClickListener() {
            public void sendAVChatVideo() {
                SessionHelper.startAVChat(DynamicDetailActivity.this, DynamicDetailActivity.this
                        .dynamic.getUid(), null, null, AgoraAVChatType.VIDEO);
            }

            public void sendGift(String giftId, String giftName, int count, int giftUnitPrice,
                                 String giftResId, boolean hasFlg) {
                if (DynamicDetailActivity.this.giftDialog != null) {
                    // The dialog is dismissed before the gift request is made.
                    DynamicDetailActivity.this.giftDialog.dismiss();
                }
                DynamicDetailActivity.this.sendGiftToDynamic(DynamicDetailActivity.this.dynamic, giftId, count, giftName, hasFlg);
            }
        });
        this.giftDialog.showTop(this.dynamic.getUid(), this.dynamic.getTalnevia());
        this.giftDialog.show();
        // The wallet is fetched after the dialog is already visible. Coin and gold are filled in
        // only on result 1, and only while the dialog exists. No failure callback is overridden
        // for this request.
        Map requestParams = AppUtils.newParamMap();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/user/wallet"), new RequestParams
                (requestParams), new BaseJsonHandler(CoinResponse.class) {
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    CoinResponse response1 = (CoinResponse) response;
                    if (response1.getData() != null && DynamicDetailActivity.this.giftDialog != null) {
                        DynamicDetailActivity.this.giftDialog.updateCoin(response1.getData()
                                .getCoin(), response1.getData().getGold());
                    }
                }
            }
        });
    }

    /**
     * Sets is_show to 1 on the adapter row at index i. The passed item is only checked for null;
     * none of its fields are copied.
     */
    public void updateItemShown(int i, Dynamic item) {
        Dynamic item1;
        if (item != null && this.adapter != null && (item1 = (Dynamic) this.adapter.getItem(i)) != null) {
            item1.setIs_show(1);
            this.adapter.notifyItemChanged(i);
        }
    }

    /**
     * Reacts only to an OK result for request 101 that carries a post. It raises item 0's comment
     * count and appends the returned comment at the end of the list.
     */
    protected void onActivityResult(int i, int resultCode, Intent intent) {
        super.onActivityResult(i, resultCode, intent);
        if (resultCode == -1 && intent != null && i == 101) {
            Dynamic dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
            DynamicComment comment = (DynamicComment) intent.getSerializableExtra
                    ("dynamicComment");
            if (dynamic != null) {
                Dynamic item = (Dynamic) this.adapter.getItem(0);
                if (item != null) {
                    item.setCommentnum(item.getCommentnum() + 1);
                    this.adapter.notifyItemChanged(0);
                    this.adapter.addData(comment);
                }
            }
        }
    }

    /**
     * super is not called here; finishWithResult calls finish itself, so the result is set before
     * the activity closes.
     */
    public void onBackPressed() {
        finishWithResult();
    }

    public void onClick(View view) {
        if (view.getId() != R.id.top_back) {
            return;
        }
        finishWithResult();
    }

    /**
     * initViews must run before loadDetail, because the load callback reads the adapter. Intent
     * type 1 opens the gift dialog at once and type 2 opens the comment screen, but only for
     * another user's post.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_page);
        this.dynamic = (Dynamic) getIntent().getSerializableExtra("dynamic");
        this.position = getIntent().getIntExtra("position", 0);
        int intExtra = getIntent().getIntExtra("type", 0);
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        loadDetail();
        if (this.dynamic != null && !UserLoginInfo.getInstance().isSelf(this.dynamic.getUid())) {
            if (intExtra == 1) {
                showGiftDialog();
            } else if (intExtra == 2) {
                openComment();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * POSTING runs the handler on the thread that posted the event. Only events with a non-null
     * item reach updateItemShown, using the event's position.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void receiveMessageEvent(EventDyamicBean event) {
        try {
            if (event != null && event.getItem() != null) {
                updateItemShown(event.getPos(), event.getItem());
            }
        } catch (Exception e) {
        }
    }
}
