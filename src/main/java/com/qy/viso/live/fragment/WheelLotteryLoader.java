/*
 * Requests the daily lottery prize list and, when the result is 1 and the list is non-empty,
 * preloads each prize icon as a bitmap on the top activity through Glide. A one-element counter
 * shared by all the icon listeners counts settled prizes. Prizes without an icon are counted up
 * front, and loaded or failed icons are counted as their callbacks arrive. When the count reaches
 * the list size, the message type is stored on the bean and the wheel dialog is shown, unless the
 * summary view is showing. Request failures are ignored and exceptions raised while starting the
 * loads are logged.
 */
package com.qy.viso.live.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.loopj.android.http.RequestParams;
import com.qy.viso.agora.summary.AgoraSummaryManager;
import com.qy.viso.base.dialog.BaseDialogFragment;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.live.bean.LiveWheellotteryDataBean;
import com.qy.viso.live.bean.LiveWheellotteryListBean;

import java.util.HashMap;

import app.util.AppUtils;

import logging.Logger2;

import lifecycle.ActivityStack;

public abstract class WheelLotteryLoader {
    /**
     * Not used by loadLotteryPrizes; each call keeps its own count of settled icons.
     */
    static int pendingLoads = 0;

    /**
     * msgType is only attached to the bean once every icon has settled, just before the dialog is
     * built.
     */
    public static void loadLotteryPrizes(final String msgType) {
        HashMap<String, String> uMap = AppUtils.buildBaseParams();
        RequestParams params = new RequestParams(uMap);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/DailyLottery/getList"), params, new BaseJsonHandler(LiveWheellotteryDataBean.class) {
            // A failed request is dropped silently, so no dialog appears and no retry is made.
            @Override
            public void onFailure(Throwable throwable) {
            }

            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                final LiveWheellotteryDataBean bean = (LiveWheellotteryDataBean) baseResponse;
                if (bean.getResult() == 1) {
                    if (bean.getData() != null && bean.getData().getPrizeList().size() > 0) {
                        try {
                            // The dialog host is whatever activity is on top when the response
                            // arrives; with none, no icon load starts.
                            final Activity host = ActivityStack.getTopActivity();
                            if (host != null) {
                                // A one-element array lets the anonymous listeners change a count
                                // they all share. For example, with 6 prizes of which 2 have empty
                                // icons, the count starts at 2 and the four icon callbacks raise
                                // it to 6.
                                final int[] loaded = {0};
                                for (int i = 0; i < bean.getData().getPrizeList().size(); i++) {
                                    if (TextUtils.isEmpty(bean.getData().getPrizeList().get(i).getIcon())) {
                                        loaded[0]++;
                                    }
                                }
                                for (int i = 0; i < bean.getData().getPrizeList().size(); i++) {
                                    // Prizes with an empty icon start no load; they were counted
                                    // above.
                                    if (!TextUtils.isEmpty(bean.getData().getPrizeList().get(i).getIcon())) {
                                        Glide.with(host)
                                            .asBitmap()
                                            .load(bean.getData().getPrizeList().get(i).getIcon())
                                            .listener(new RequestListener<Bitmap>() {
                                                // A failed icon load is counted as settled.
                                                // Returning false leaves Glide's normal failure
                                                // handling in place.
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                    // Failure reuses the success path with a null
                                                    // bitmap, so a broken icon still moves the count
                                                    // forward.
                                                    onResourceReady(null, model, target, null, isFirstResource);
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                    // For example, with 6 prizes the dialog opens on the
                                                    // sixth settled prize, and the counter restarts at
                                                    // 0.
                                                    loaded[0]++;
                                                    // 所有项目都已经加载完成, 弹出转盘弹窗
                                                    if (loaded[0] == bean.getData().getPrizeList().size()) {
                                                        // The reset happens before the summary check, so if
                                                        // the summary view is showing, this response never
                                                        // opens a dialog.
                                                        loaded[0] = 0;
                                                        bean.setMsgType(msgType);
                                                        if (AgoraSummaryManager.getInstance().isShowing()) {
                                                            return false;
                                                        }
                                                        // The dialog is built only after every icon has
                                                        // settled, so the icons are already loaded when the
                                                        // wheel appears.
                                                        BaseDialogFragment dialogFragment = WheelLotteryDialog.Companion.newInstance(bean);
                                                        // If the host is not a FragmentActivity, the dialog
                                                        // is built but never shown.
                                                        if (host instanceof FragmentActivity) {
                                                            dialogFragment.show(((FragmentActivity) host).getSupportFragmentManager(), "");
                                                        }
                                                    }
                                                    return false;
                                                }
                                            }).preload();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Only exceptions thrown while the loads are being started reach here;
                            // listener callbacks run later, outside this try.
                            Logger2.getInstance().logError(e);
                        }
                    }
                }
            }
        });
    }
}
