/*
 * Routes the app to its screens from banners, system messages, action keys and direct calls by
 * building an Intent with named extras and starting it, either from the context in a WeakReference
 * or from the top activity of ActivityStack. jumpByAction is the hub: jumpFromBanner and
 * handleSystemMessage fall back to it, and some of its keys call it again or call private helpers.
 * Those helpers first post to the server and open a screen only from the response callback.
 * canEnterRoom checks call and floating-view state before a room is entered and toasts the reason
 * when it refuses. Screens that return results are started with request codes 100 and 101.
 */
package app.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.DoubleUtils;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.auth.PersonAuthResultActivity;
import com.qy.viso.auth.RePersonAuthActivity;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.Banner;
import com.qy.viso.common.bean.dynamic.Dynamic;
import com.qy.viso.common.bean.dynamic.DynamicLoveMsg;
import com.qy.viso.common.bean.http.HomePageVideoResponse;
import com.qy.viso.common.bean.http.MsgSystemOfficiResponse;
import com.qy.viso.common.bean.http.VerifyResponse;
import com.qy.viso.common.bean.http.like.ToUserRoomInfoResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.constant.AppConstants;
import com.qy.viso.common.constant.UserSession;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.DataJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.dynamic.activity.DynamicDetailActivity;
import com.qy.viso.dynamic.activity.DynamicListActivity;
import com.qy.viso.dynamic.activity.PictureSelectActivity;
import com.qy.viso.game.activity.FullScreenGameListActivity;
import com.qy.viso.h5.activity.H5WebViewActivity;
import com.qy.viso.live.activity.LiveRoomActivity;
import com.qy.viso.login.activity.RegisteredActivity;
import com.qy.viso.main.activity.LiveAndPartyPrepareActivity;
import com.qy.viso.main.activity.MainActivity;
import com.qy.viso.main.activity.RankActivity;
import com.qy.viso.me.activity.AllDetailActivity;
import com.qy.viso.me.activity.AvatarFrameListActivity;
import com.qy.viso.me.activity.EditUserActivity;
import com.qy.viso.me.activity.HomePageVideoActivity;
import com.qy.viso.me.activity.ReportActivity;
import com.qy.viso.me.activity.TaskScheduleActivity;
import com.qy.viso.me.activity.UserInfoActivity;
import com.qy.viso.mission.activity.MissionApplyActivity;
import com.qy.viso.msg.activity.ContactListActivity;
import com.qy.viso.msg.session.SessionHelper;
import com.qy.viso.pay.activity.PayActivity;
import com.qy.viso.pay.activity.PayDialogActivity;
import com.qy.viso.settings.activity.AddMassActivity;
import com.qy.viso.vip.VipActivity;

import lifecycle.AppVisibility;
import io.agora.vlive.protocol.model.response.GetSealResponse;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;
import app.util.GameUtil;
import prefs.SpUtils;
import lifecycle.ActivityStack;
import com.qy.viso.login.activity.LoginActivity;
import call.CallManager;

/**
 * Holds only static methods and keeps no state of its own.
 */
public abstract class JumpRouter {
    /**
     * Picks the screen from the banner's type code. Type 3 opens banner.getValue() as a web page
     * titled with the banner title. Type 4 joins the live room whose name and id are both
     * banner.getValue(), as a non-owner. Type 5 opens the VIP screen at position 1, and type 7
     * opens the pay screen. Type 8 goes through jumpByAction's gameCenter key, but only while
     * GameUtil reports games as enabled. Any other type does nothing.
     */
    public static void jumpFromBanner(WeakReference<Context> reference, Banner banner, int type) {
        Intent intent;
        if (type == 3) {
            intent = new Intent(reference.get(), H5WebViewActivity.class);
            intent.putExtra("title", banner.getTitle());
            intent.putExtra("hall_master_data", banner.getValue());
            reference.get().startActivity(intent);
        } else if (type == 4) {
            intent = new Intent(reference.get(), LiveRoomActivity.class);
            intent.putExtra("is-room-owner", false);
            intent.putExtra("room-name", banner.getValue());
            intent.putExtra("room-id", banner.getValue());
            reference.get().startActivity(intent);
        } else if (type == 5) {
            intent = new Intent(reference.get(), VipActivity.class);
            intent.putExtra("position", 1);
            reference.get().startActivity(intent);
        } else if (type == 7) {
            intent = new Intent(reference.get(), PayActivity.class);
            reference.get().startActivity(intent);
        } else if (type == 8 && GameUtil.isGameEnabled()) {
            JumpRouter.jumpByAction(reference, "gameCenter", null);
        }
    }

    /**
     * Returns whether a room of the given type may be entered now, and toasts why when it may not.
     * Types 0 and 2, and any value outside 0 to 4, need both no floating view and no active
     * CallManager call; types 1 and 3 only need no floating view. In all of these, an active
     * AgoraAVChatManager call also blocks entry and switches the message to chat_msg. Type 4 is
     * blocked only by an active CallManager call or by a video call that has a floating view, and
     * it never checks isCallActive.
     */
    public static boolean canEnterRoom(int roomType) {
        boolean canEnter = false;
        // Default refusal message, kept when a floating view or a CallManager call causes the
        // block. For example, type 1 while a floating view is showing returns false and toasts
        // float_window_msg.
        String text = AppUtils.getString(R.string.float_window_msg);
        String text2 = AppUtils.getString(R.string.chat_msg);
        if (roomType == 0) {
            if (AgoraAVChatManager.getInstance().getFloatingView() == null
                    && CallManager.getInstance().getActiveCall() == null) {
                if (!AgoraAVChatManager.getInstance().isCallActive()) {
                    canEnter = true;
                } else {
                    text = text2;
                }
            }
        } else {
            if (roomType == 1) {
                if (AgoraAVChatManager.getInstance().getFloatingView() == null) {
                    if (!AgoraAVChatManager.getInstance().isCallActive()) {
                        canEnter = true;
                    } else {
                        text = text2;
                    }
                }
            } else {
                if (roomType == 2) {
                    if (AgoraAVChatManager.getInstance().getFloatingView() == null
                            && CallManager.getInstance().getActiveCall() == null) {
                        if (!AgoraAVChatManager.getInstance().isCallActive()) {
                            canEnter = true;
                        } else {
                            text = text2;
                        }
                    }
                } else {
                    if (roomType == 3) {
                        if (AgoraAVChatManager.getInstance().getFloatingView() == null) {
                            if (!AgoraAVChatManager.getInstance().isCallActive()) {
                                canEnter = true;
                            } else {
                                text = text2;
                            }
                        }
                    } else {
                        if (roomType == 4) {
                            if ((!AgoraAVChatManager.getInstance().isVideoCall() || AgoraAVChatManager.getInstance().getFloatingView() == null)
                                    && CallManager.getInstance().getActiveCall() == null) {
                                canEnter = true;
                            }
                        } else {
                            if (AgoraAVChatManager.getInstance().getFloatingView() == null
                                    && CallManager.getInstance().getActiveCall() == null) {
                                if (!AgoraAVChatManager.getInstance().isCallActive()) {
                                    canEnter = true;
                                } else {
                                    text = text2;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only a refusal shows a toast; a true result is silent.
        if (!canEnter) {
            AppUtils.showToast(text);
        }
        return canEnter;
    }

    /**
     * Opens the detail screen for a dynamic from the activity on top of the stack. It does nothing
     * when that activity is already a DynamicDetailActivity.
     */
    public static void openDynamicDetail(int type, Dynamic dynamic, int position) {
        Activity activity = ActivityStack.getTopActivity();
        if (activity.getClass().equals(DynamicDetailActivity.class)) {
            return;
        }
        // Copies id, uid, type, video and images into a new base Dynamic, so the extra carries a
        // plain Dynamic rather than the subclass; every other field of the message is dropped.
        if (dynamic instanceof DynamicLoveMsg) {
            Dynamic dynamic1 = new Dynamic();
            dynamic1.setDynamic_id(dynamic.getDynamic_id());
            dynamic1.setUid(dynamic.getUid());
            dynamic1.setType(dynamic.getType());
            dynamic1.setVideo(dynamic.getVideo());
            dynamic1.setImgs(dynamic.getImgs());
            dynamic = dynamic1;
        }
        Intent intent = new Intent(activity, DynamicDetailActivity.class);
        intent.putExtra("dynamic", dynamic);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        // A negative request code makes startActivityForResult behave like startActivity, so no
        // result comes back; openDynamicDetailForResult is the variant that uses code 100.
        activity.startActivityForResult(intent, -1);
        // Called right after starting, so the slide-in from the right animates this switch.
        ActivityTransitions.enterFromRight(activity);
    }

    public static Intent getMainIntent(Context ctx) {
        return new Intent(ctx, MainActivity.class);
    }

    /**
     * Posts to /account/homePageVideo and, on result 1 with data, opens HomePageVideoActivity with
     * that data. A fast repeat tap is dropped by the DoubleUtils check before any request is sent.
     */
    private static void openHomePageVideo(WeakReference<Context> reference) {
        if(DoubleUtils.isFastDoubleClick()){
            return;
        }
        HashMap params = AppUtils.getBaseParams();
        RequestParams requestParams = new RequestParams(params);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/account/homePageVideo"), requestParams, new BaseJsonHandler(HomePageVideoResponse.class) {
            @Override
            public void onFailure(Throwable th) {
                AppUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                final HomePageVideoResponse response =  (HomePageVideoResponse)httpBaseResponse;
                if (httpBaseResponse.getResult() == 1 && response.getData() != null) {
                    Intent intent = new Intent(reference.get(), HomePageVideoActivity.class);
                    intent.putExtra("data", response.getData());
                    reference.get().startActivity(intent);
                } else if (response.getResult() == 400041){
                    DefaultDialog dialog = new DefaultDialog(reference.get());
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessage(response.getMsg());
                    dialog.setPositiveButton(AppUtils.getString(R.string.to_verify), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (response.getData().getRealpersonverify() == 2) {
                                Intent intent = new Intent(reference.get(), PersonAuthResultActivity.class);
                                reference.get().startActivity(intent);
                            } else {
                                Intent intent = new Intent(reference.get(), RePersonAuthActivity.class);
                                intent.putExtra("realpersoncomplete", response.getData().getRealpersoncomplete());
                                intent.putExtra("realpersonverify", response.getData().getRealpersonverify());
                                reference.get().startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton(AppUtils.getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    AppUtils.showToast(httpBaseResponse.getMsg());
                }
            }
        });
    }

    /**
     * Looks up the other user's space through /v1-1/user/space with touid set, then starts a chat
     * session with that uid and the returned nickname. A non-1 result or missing data opens
     * nothing and shows no message.
     */
    private static void openChatWithUser(WeakReference<Context> reference, String toUid) {
        HashMap params = AppUtils.getBaseParams();
        params.put("touid", toUid);
        RequestParams requestParams = new RequestParams(params);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/v1-1/user/space"), requestParams, new BaseJsonHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onFailure(Throwable th) {
                AppUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                if (httpBaseResponse.getResult() == 1) {
                    ToUserRoomInfoResponse userRoomInfoResponse = (ToUserRoomInfoResponse) httpBaseResponse;
                    if (userRoomInfoResponse.getData() != null) {
                        SessionHelper.startChat(reference.get(), toUid, null, userRoomInfoResponse.getData().getNickname());
                    }
                }
            }
        });
    }

    /**
     * Fetches the current verification state from /v1-1/user/verify and stores realpersoncomplete
     * in UserSession before choosing a screen. Fast repeat taps are ignored.
     */
    private static void openRealPersonAuth(WeakReference<Context> reference) {
        if(DoubleUtils.isFastDoubleClick()){
            return;
        }
        HashMap params = AppUtils.getBaseParams();
        RequestParams requestParams = new RequestParams(params);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/v1-1/user/verify"), requestParams, new BaseJsonHandler(VerifyResponse.class) {
            @Override
            public void onFailure(Throwable th) {
                AppUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                if (httpBaseResponse.getResult() == 1) {
                    VerifyResponse httpBaseResponse1 = (VerifyResponse) httpBaseResponse;
                    if (httpBaseResponse1.getData() != null) {
                        UserSession.getInstance().setRealPersonComplete(httpBaseResponse1.getData().getRealpersoncomplete());
                        int realpersonverify = httpBaseResponse1.getData().getRealpersonverify();
                        // A realpersonverify of 1 or 2 goes to the result screen; any other value
                        // falls through to the re-auth screen, which receives both fields.
                        if (realpersonverify == 1 || realpersonverify == 2) {
                            Intent intent = new Intent(reference.get(), PersonAuthResultActivity.class);
                            reference.get().startActivity(intent);
                            return;
                        }
                        Intent intent = new Intent(reference.get(), RePersonAuthActivity.class);
                        intent.putExtra("realpersoncomplete", httpBaseResponse1.getData().getRealpersoncomplete());
                        intent.putExtra("realpersonverify", httpBaseResponse1.getData().getRealpersonverify());
                        reference.get().startActivity(intent);
                    }
                } else {
                    AppUtils.showToast(httpBaseResponse.getMsg());
                }
            }
        });
    }

    /**
     * Routes a system message; a null message or an empty url does nothing. Category 300 treats
     * the url as an app key. Five known keys are handled here, with app_task forwarded to
     * jumpByAction's task key; any other key goes to jumpByAction with the message value as its
     * argument. Category 302 opens the url as a web page titled with the message title, and other
     * categories are ignored.
     */
    public static void handleSystemMessage(WeakReference<Context> reference, MsgSystemOfficiResponse.MsgSystem msgSystem) {
        if (msgSystem != null && !TextUtils.isEmpty(msgSystem.getUrl())) {
            Intent intent = null;
            if (msgSystem.getCat() == 300) {
                if (msgSystem.getUrl().equals("app_faceEdit")) {
                    intent = new Intent(reference.get(), EditUserActivity.class);
                } else if (msgSystem.getUrl().equals("app_task")) {
                    jumpByAction(reference, "task", null);
                } else if (msgSystem.getUrl().equals("app_walletRecord")) {
                    intent = new Intent(reference.get(), AllDetailActivity.class);
                }  else if (msgSystem.getUrl().equals("app_shoolCenter")) { // 我的等级
                    intent = new Intent(reference.get(), H5WebViewActivity.class);
                    intent.putExtra("title", AppUtils.getString(R.string.my_level));
                    intent.putExtra("hall_master_data", ApiDomains.buildApiUrl("/event/jump/mylevel"));
                } else if (msgSystem.getUrl().equals("sweet_circle")) {
                    intent = new Intent(reference.get(), DynamicListActivity.class);
                    // Opening the dynamic list clears the stored dynamic_point_talnevia value in
                    // file_settings.
                    SpUtils.getInstance(reference.get(), "file_settings").put("dynamic_point_talnevia", "");
                } else {
                    jumpByAction(reference, msgSystem.getUrl(), msgSystem.getValue());
                }
            } else if (msgSystem.getCat() == 302) {
                intent = new Intent(reference.get(), H5WebViewActivity.class);
                intent.putExtra("hall_master_data", msgSystem.getUrl());
                intent.putExtra("title", msgSystem.getTitle());
            }
            // Stays null for keys handed to jumpByAction, which starts its own screen, and for
            // categories other than 300 and 302.
            if (intent != null) {
                reference.get().startActivity(intent);
            }
        }
    }

    /**
     * Routes an action key to a screen; arg is the action's argument. An empty or null key is
     * ignored, and an unknown key is loaded as a URL in the web view.
     */
    public static void jumpByAction(WeakReference<Context> reference, String action, String arg) {
        if (!TextUtils.isEmpty(action)) {
            Intent intent;
            // Uses arg as the URL and sets extra_force_stay_in_webview, unlike the fallback for
            // unknown keys, which uses the key itself and sets no such flag.
            if ("webview".equals(action)) {
                intent = new Intent(reference.get(), H5WebViewActivity.class);
                intent.putExtra("hall_master_data", arg);
                intent.putExtra("title", AppUtils.getString(R.string.details));
                intent.putExtra("extra_force_stay_in_webview", true);
                reference.get().startActivity(intent);
            } else if ("usercenter".equals(action)) {
                // usercenter, recommend and an imchat without an argument all open MainActivity
                // and differ only in the jump_key extra: my, recommend or msg.
                intent = new Intent(reference.get(), MainActivity.class);
                intent.putExtra("jump_key", "my");
                reference.get().startActivity(intent);
            } else if ("match".equals(action)) {
                intent = new Intent(reference.get(), MissionApplyActivity.class);
                reference.get().startActivity(intent);
            } else if ("gmatch".equals(action)) {
                // Opens no screen here; CallManager.startMatch handles the rest.
                CallManager.getInstance().startMatch();
            } else if ("recommend".equals(action)) {
                intent = new Intent(reference.get(), MainActivity.class);
                intent.putExtra("jump_key", "recommend");
                reference.get().startActivity(intent);
            } else if ("imchat".equals(action)) {
                // With a uid argument, the chat opens only after the server lookup in
                // openChatWithUser succeeds.
                if (TextUtils.isEmpty(arg)) {
                    intent = new Intent(reference.get(), MainActivity.class);
                    intent.putExtra("jump_key", "msg");
                    reference.get().startActivity(intent);
                } else {
                    JumpRouter.openChatWithUser(reference, arg);
                }
            } else if ("rank".equals(action)) {
                intent = new Intent(reference.get(), RankActivity.class);
                reference.get().startActivity(intent);
            } else if ("userinfo".equals(action)) {
                // arg must be a decimal integer here; Integer.valueOf throws
                // NumberFormatException on anything else, including null.
                JumpRouter.openUserInfo(reference.get(), Integer.valueOf(arg), null);
            } else if ("walletrecord".equals(action)) {
                reference.get().startActivity(new Intent(reference.get(), AllDetailActivity.class));
            } else if ("pay".equals(action) || "app_pay".equals(action)) {
                intent = new Intent(reference.get(), PayActivity.class);
                // An empty arg keeps the pay screen's default tab. Only emptiness is checked, so
                // Integer.valueOf still needs a decimal number here.
                if (!TextUtils.isEmpty(arg)) {
                    intent.putExtra("tab", Integer.valueOf(arg));
                }
                reference.get().startActivity(intent);
            } else if ("vip".equals(action) || "app_vip".equals(action)) {
                intent = new Intent(reference.get(), VipActivity.class);
                // The VIP position is set only when arg is all digits, so an arg like 2a is
                // skipped rather than parsed.
                if (!TextUtils.isEmpty(arg) && TextUtils.isDigitsOnly(arg)) {
                    intent.putExtra("position", Integer.valueOf(arg));
                }
                reference.get().startActivity(intent);
            } else if ("task".equals(action)) {
                // Opens the task page with the top bar shown and whiteBack false, the same flags
                // openWebPage uses.
                JumpRouter.openWebView(
                    reference.get(), 
                    AppUtils.getString(R.string.task), 
                    ApiDomains.buildApiUrl("/event/jump/task"), 
                    true, 
                    false
                );
            } else if ("useredit".equals(action)) {
                intent = new Intent(reference.get(), EditUserActivity.class);
                reference.get().startActivity(intent);
            } else if ("bind_phone".equals(action)) {
                intent = new Intent(reference.get(), RegisteredActivity.class);
                intent.putExtra("bind", true);
                reference.get().startActivity(intent);
            } else if ("ext_browser".equals(action)) {
                // Hands arg, parsed as a URI, to whichever app handles ACTION_VIEW for it.
                Uri uri = Uri.parse(arg);
                reference.get().startActivity(new Intent("android.intent.action.VIEW", uri));
            } else if ("ext_market".equals(action)) {
                // arg is the package id appended to the market details URI. When no app can
                // handle market: links, a toast is shown instead of throwing.
                Uri uri = Uri.parse("market://details?id=" + arg);
                Intent marketIntent = new Intent("android.intent.action.VIEW", uri);
                try {
                    reference.get().startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToastRes(R.string.market_not_installed);
                }
            } else if ("dynamic".equals(action)) {
                // An alias that re-enters this method with the recommend key, so it lands on
                // MainActivity with jump_key recommend.
                JumpRouter.jumpByAction(reference, "recommend", null);
            } else if ("jump_contact".equals(action)) {
                intent = new Intent(reference.get(), ContactListActivity.class);
                reference.get().startActivity(intent);
            } else if ("pay_dialog".equals(action)) {
                // Goes through showPayDialog, so nothing opens while the app is in the background.
                JumpRouter.showPayDialog("user_tap");
            } else if ("talnevia_auth".equals(action)) {
                // A non-empty arg opens the re-auth screen directly, with arg parsed as
                // realpersoncomplete; an empty one asks the server first through
                // openRealPersonAuth.
                if (!TextUtils.isEmpty(arg)) {
                    intent = new Intent(reference.get(), RePersonAuthActivity.class);
                    intent.putExtra("realpersoncomplete", Integer.valueOf(arg));
                    reference.get().startActivity(intent);
                } else {
                    JumpRouter.openRealPersonAuth(reference);
                }
            } else if ("baseInfo".equals(action)) {
                intent = new Intent(reference.get(), TaskScheduleActivity.class);
                reference.get().startActivity(intent);
            } else if ("talnevia_auth_check".equals(action)) {
                intent = new Intent(reference.get(), PersonAuthResultActivity.class);
                reference.get().startActivity(intent);
            }  else if ("report".equals(action)) {
                intent = new Intent(reference.get(), ReportActivity.class);
                // The uid is passed on as the raw string here, while the userinfo key converts its
                // argument to an int.
                intent.putExtra("touid", arg);
                reference.get().startActivity(intent);
            } else if ("homepage_video".equals(action)) {
                JumpRouter.openHomePageVideo(reference);
            } else if ("gameCenter".equals(action)) {
                intent = new Intent(reference.get(), FullScreenGameListActivity.class);
                reference.get().startActivity(intent);
            } else if ("msgTmp".equals(action)) {
                reference.get().startActivity(new Intent(reference.get(), AddMassActivity.class));
            } else if (TextUtils.equals(action, "my_bag")) {
                reference.get().startActivity(new Intent(reference.get(), AvatarFrameListActivity.class));
            } else if ("pk".equals(action)) {
                // The top activity is checked first. The caller's context then replaces it when
                // that context is an Activity, and the result is checked again, so a party join
                // starts only from an activity that is not a LiveRoomActivity.
                Activity currentActivity = ActivityStack.getTopActivity();
                if (currentActivity instanceof LiveRoomActivity) {
                    AppUtils.showToastRes(R.string.live_room_already_in);
                    return;
                }
                Context cxt = null;
                if (reference != null) {
                    cxt = reference.get();
                }
                if (cxt != null && cxt instanceof Activity) {
                    currentActivity = (Activity)cxt;
                }
                // Returns silently when neither the stack nor the reference supplies an activity.
                if (currentActivity == null) {
                    return;
                }
                if (currentActivity instanceof LiveRoomActivity) {
                    AppUtils.showToastRes(R.string.live_room_already_in);
                } else {
                    JumpRouter.joinParty(currentActivity);
                }
            } else {
                // Any other key is itself used as the URL, with the details title and without the
                // force-stay flag.
                intent = new Intent(reference.get(), H5WebViewActivity.class);
                intent.putExtra("hall_master_data", action);
                intent.putExtra("title", AppUtils.getString(R.string.details));
                reference.get().startActivity(intent);
            }
        }
    }

    /**
     * Asks /live/party/get_seal_v2 whether the user may start a party; nothing is sent for a null
     * or finishing activity. The response callback starts screens from this same activity.
     */
    public static void joinParty(Activity activity) {                
        if (activity != null && !activity.isFinishing()) {
                HashMap params = AppUtils.getBaseParams();
                String url = ApiDomains.buildApiUrl("/live/party/get_seal_v2");
                RequestParams requestParams = new RequestParams(params);
                ApiClient.postWithBuvid(url, requestParams, new DataJsonHandler<GetSealResponse>(GetSealResponse.class) {
                    @Override
                    public void onFailure(Throwable th) {
                        AppUtils.showToastRes(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(GetSealResponse getSealResponse) {
                        // A null parsed body toasts the network failure. Result -2 shows any
                        // server message and opens TaskScheduleActivity. Any other non-1 result
                        // only shows the message, if there is one. Result 1 opens the prepare
                        // screen on tab 2.
                        if (getSealResponse == null) {
                            AppUtils.showToastRes(R.string.fail_to_net);
                        } else if (getSealResponse.result == -2) {
                            if (!TextUtils.isEmpty(getSealResponse.msg)) {
                                AppUtils.showToast(getSealResponse.msg);
                            }
                            Intent intent = new Intent(activity, TaskScheduleActivity.class);
                            activity.startActivity(intent);
                        } else if (getSealResponse.result != 1) {
                            if (!TextUtils.isEmpty(getSealResponse.msg)) {
                                AppUtils.showToast(getSealResponse.msg);
                            }
                        } else {
                            LiveAndPartyPrepareActivity.startWithTab(activity, 2);
                        }
                    }
                });
            } 
    }

    /**
     * Same as openDynamicDetail, but uses request code 100, so the top activity receives the
     * result in onActivityResult.
     */
    public static void openDynamicDetailForResult(int type, Dynamic dynamic, int position) {
        Activity activity = ActivityStack.getTopActivity();
        if (activity.getClass().equals(DynamicDetailActivity.class)) {
            return;
        }
        if (dynamic instanceof DynamicLoveMsg) {
            Dynamic dynamic1 = new Dynamic();
            dynamic1.setDynamic_id(dynamic.getDynamic_id());
            dynamic1.setUid(dynamic.getUid());
            dynamic1.setType(dynamic.getType());
            dynamic1.setVideo(dynamic.getVideo());
            dynamic1.setImgs(dynamic.getImgs());
            dynamic = dynamic1;
        }
        Intent intent = new Intent(activity, DynamicDetailActivity.class);
        intent.putExtra("dynamic", dynamic);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 100);
        ActivityTransitions.enterFromRight(activity);
    }

    /**
     * Shortcut for openWebView with the top bar shown and whiteBack false.
     */
    public static void openWebPage(Context context, String title, String url) {
        openWebView(context, title, url, true, false);
    }

    /**
     * Every H5WebViewActivity intent in this class carries the URL in the hall_master_data extra;
     * this one also sets showTop and whiteBack.
     */
    public static void openWebView(Context context, String title, String url, boolean showTop, boolean whiteBack) {
        Intent intent = new Intent(context, H5WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hall_master_data", url);
        intent.putExtra("showTop", showTop);
        intent.putExtra("whiteBack", whiteBack);
        context.startActivity(intent);
    }

    /** Opens the log-in screen over the top activity (a reply said the action needs signing in). */
    public static void jumpToLogin() {
        Activity activity = ActivityStack.getTopActivity();
        // Nothing happens when no activity is on the stack.
        if (activity != null) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    /**
     * Opens the same dialog as the pay_dialog action, tagged with reason insufficient_coin instead
     * of user_tap.
     */
    public static void showInsufficientCoinDialog() {
        showPayDialog("insufficient_coin");
    }

    public static void showPayDialog(String reason) {
        // While the app is in the background, the call is dropped entirely; the dialog is not
        // queued for later.
        if (AppVisibility.isInBackground()) {
            return;
        }
        Activity activity = ActivityStack.getTopActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, PayDialogActivity.class);
            intent.putExtra("pay_dialog_reason", reason);
            activity.startActivity(intent);
            // Pairs with the dialog screen sliding up from the bottom while the current page stays
            // still.
            ActivityTransitions.enterFromBottom(activity);
        }
    }
  
    /**
     * Starts the picture picker from the top activity with request code 101. The list is cast to
     * Serializable, so a non-null list must be a serializable implementation such as ArrayList, or
     * the cast throws ClassCastException.
     */
    public static void openPictureSelect(boolean fromPublic, int type, List list) {
        Activity activity = ActivityStack.getTopActivity();
        Intent intent = new Intent(activity, PictureSelectActivity.class);
        intent.putExtra("fromPublic", fromPublic);
        intent.putExtra("type", type);
        intent.putExtra("media_list", (Serializable) list);
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Passes no tracking type, so no uinfo_tracking extra is added.
     */
    public static void openUserInfo(Context context, int toUid, String webappface) {
        JumpRouter.openUserInfoWithTracking(context, toUid, webappface, null);
    }

    /**
     * touid always goes in as an int. The tracking value and webappface are added only when
     * present, so the receiver finds them absent rather than null or empty.
     */
    public static void openUserInfoWithTracking(Context context, int toUid, String webappface, AppConstants.UserInfoTrackingType userInfoTrackingType) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("touid", toUid);
        if (userInfoTrackingType != null) {
            intent.putExtra("uinfo_tracking", userInfoTrackingType.getValue());
        }
        if (!TextUtils.isEmpty(webappface)) {
            intent.putExtra("webappface", webappface);
        }
        context.startActivity(intent);
    }
}
