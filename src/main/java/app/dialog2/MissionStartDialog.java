/*
 * Drives a random-match prompt that both loads its own data and reacts to taps. The constructor
 * builds the views, then sends two requests whose handlers fill the shared talnevia field and the
 * freeText label. Tapping the match area closes the dialog and runs a camera and microphone check.
 * On success, PermissionCallback either calls applyMission or opens the apply screen directly.
 * Callers hand anchor data to showAnchorAvatars, which arranges avatar items in the container
 * according to how many faces arrive.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.http.MatchAnchorResponse;
import com.qy.viso.common.bean.http.MissionResponse;
import com.qy.viso.common.bean.http.pay.PayProportionResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.mission.activity.MissionApplyActivity;

import java.util.HashMap;

import app.chat.JumpRouter;
import app.prefs.LoveClubPrefs;
import app.util.AppUtils;

/**
 * Dialog that starts a random match. It loads the mission talnevia and the coupon/cost label when
 * it is built, and shows whatever anchor avatars it is given. All three network calls return
 * asynchronously, so their callbacks can touch views after the dialog has been dismissed.
 */
public class MissionStartDialog extends Dialog implements View.OnClickListener {
    /**
     * Filled from getWindow in initViews and sized to wrap the layout when it is not null.
     */
    private Window window;
    private RelativeLayout matchLayout;
    private TextView freeText;

    /**
     * Package-private so PermissionCallback can test it; null until loadMission succeeds with
     * data. applyMission forwards it as an extra, so an apply that runs before the load returns
     * passes null.
     */
    String talnevia;

    private RelativeLayout avatarContainer;
    private TextView startChatDesc;

    /**
     * Package-private because PermissionCallback uses it for the settings dialog and for starting
     * the apply screen.
     */
    Context context;

    public MissionStartDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        // The views must exist before the two requests go out, because their callbacks write to
        // freeText and talnevia.
        initViews();
        loadMission();
        loadCouponConfig();
    }

    /**
     * Asks the server to start a type 4 mission. Result 1 opens the apply screen with the loaded
     * talnevia. Result -10008 shows a dialog whose pay button leads to the coin top-up. Any other
     * result shows the server message as a toast.
     */
    void applyMission(){
        HashMap<String, String> param = AppUtils.getCommonParams();
        // The common request parameters plus a fixed type of "4" for the ask call.
        param.put("type", "4");

        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/mission/ask"), new RequestParams(param),
                new BaseJsonHandler(HttpBaseResponse.class) {

                    @Override
                    public void onFailure(Throwable throwable) {
                        // The base handling runs first, then a generic network-failure toast is
                        // shown.
                        super.onFailure(throwable);
                        AppUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse httpBaseResponse) {
                        if (httpBaseResponse.getResult() == 1) {
                            // The screen starts from the dialog's context, so it still opens after
                            // this dialog has been dismissed.
                            Intent i=new Intent(context, MissionApplyActivity.class);
                            i.putExtra("talnevia",talnevia);
                            context.startActivity(i);
                        } else if (httpBaseResponse.getResult() == -10008) {
                            DefaultDialog defaultDialogNotEnough = new DefaultDialog(context);
                            // The insufficient-balance prompt closes on an outside tap or on
                            // either button.
                            defaultDialogNotEnough.setCanceledOnTouchOutside(true);
                            defaultDialogNotEnough.setMessage(httpBaseResponse.getMsg());
                            defaultDialogNotEnough.setPositiveButton(AppUtils.getString(R.string.pay), view -> {
                                // The prompt closes before the coin dialog opens, so the two never
                                // stack.
                                defaultDialogNotEnough.dismiss();
                                JumpRouter.showInsufficientCoinDialog();
                            });
                            defaultDialogNotEnough.setNegativeButton(AppUtils.getString(R.string.cancel), view -> {
                                defaultDialogNotEnough.dismiss();
                            });
                            defaultDialogNotEnough.show();
                        } else {
                            AppUtils.showToast(httpBaseResponse.getMsg());
                        }
                    }
                });
    }
    /**
     * Posts the config request, saves the video coupon count to prefs and picks the label. A count
     * above zero shows the free text with the count, for example "3" gives the random_free string
     * followed by " x 3". A count of zero shows the mission cost if it is non-empty, and otherwise
     * the label is hidden.
     */
    private void loadCouponConfig() {
        HashMap<String, String> param = AppUtils.getCommonParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/cfg/initCfg"),
                new RequestParams(param), new BaseJsonHandler(PayProportionResponse.class) {

                    // Failures are ignored, so freeText keeps whatever visibility the layout gave
                    // it.
                    @Override
                    public void onFailure(Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse httpBaseResponse) {
                        if (httpBaseResponse.getResult() == 1) {
                            PayProportionResponse payProportionResponse = (PayProportionResponse) httpBaseResponse;
                            // Nothing is saved or shown unless both the data and its party config
                            // are present, even though only the coupon count and cost are read.
                            if (payProportionResponse.getData() != null && payProportionResponse.getData().getPartyConf() != null) {
                                String couponNum = payProportionResponse.getData().getVideoCouponNum();
                                // The raw string is stored before any defaulting or parsing, so an
                                // empty or non-numeric value is saved as it came.
                                LoveClubPrefs.setVideoCouponNum(couponNum);

                                int couponN = 0;
                                try {
                                    // An empty or null count becomes "0", which sends it to the
                                    // cost branch instead of failing to parse.
                                    couponNum = TextUtils.isEmpty(couponNum) ? "0" : couponNum;
                                    couponN = Integer.parseInt(couponNum);
                                    if (couponN > 0) {
                                        freeText.setVisibility(View.VISIBLE);
                                        freeText.setText(context.getString(R.string.random_free) + " x " + couponNum);
                                    } else {
                                        if (!TextUtils.isEmpty(payProportionResponse.getData().getMissionCost())) {
                                            freeText.setVisibility(View.VISIBLE);
                                            freeText.setText(payProportionResponse.getData().getMissionCost());
                                        } else {
                                            freeText.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception e) {
                                    // a malformed coupon count leaves the label unchanged
                                }
                            }
                        }
                    }
                });
    }
    /**
     * Loads the current mission; a successful result only keeps talnevia. Result -3 shows the
     * server message in a dialog, and any other result shows it as a toast.
     */
    private void loadMission() {
        // Common parameters only; a success with data goes through setTalnevia.
        HashMap<String, String> param = AppUtils.getCommonParams();
            ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/mission/"), new RequestParams(param),
                    new BaseJsonHandler(MissionResponse.class) {
                        @Override
                        public void onFailure(Throwable throwable) {
                            AppUtils.showToast(AppUtils.getString(R.string.fail_to_net));
                        }

                        @Override
                        public void onSuccess(HttpBaseResponse httpBaseResponse) {
                            if (httpBaseResponse.getResult() == 1) {
                                MissionResponse response = (MissionResponse) httpBaseResponse;
                                if (response.getData() != null) {
                                    setTalnevia(response.getData());
                                }
                            } else if (httpBaseResponse.getResult() == -3) {
                                // If creating or showing the dialog throws, the same server
                                // message falls back to a toast.
                                try {
                                    DefaultDialog dialog = new DefaultDialog(context);
                                    dialog.setMessage(httpBaseResponse.getMsg());
                                    dialog.setPositiveButton(AppUtils.getString(R.string.understood), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The only button just closes the message dialog.
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                } catch (Exception e) {
                                    AppUtils.showToast(httpBaseResponse.getMsg());
                                }
                            } else {
                                AppUtils.showToast(httpBaseResponse.getMsg());
                            }
                        }
                    });
    }
    /**
     * Puts the layout into the window, wires the match area and the close button, and caches the
     * avatar container and description text for showAnchorAvatars.
     */
    private void initViews() {
        window = this.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_main_start_chat);
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        matchLayout = (RelativeLayout) findViewById(R.id.rela_match);
        freeText = (TextView) findViewById(R.id.tv_free);

        MissionStartDialog _this = this;
        // The dialog closes before the camera and microphone check. The callback keeps a reference
        // to it so it can still reach context and talnevia afterwards.
        matchLayout.setOnClickListener((view)->{
            _this.dismiss();
            // Uses request code 200 and asks for both permissions in one call; the result arrives
            // in PermissionCallback.
            new AndPermissionCheck(new PermissionCallback(_this)).checkPermission(context,200, "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        });

        findViewById(R.id.imageCloce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the dialog; any requests still in flight keep running and their
                // callbacks still fire.
                MissionStartDialog.this.dismiss();
            }
        });


        avatarContainer=(RelativeLayout) findViewById(R.id.rl_avatar_container);
        startChatDesc=(TextView) findViewById(R.id.tv_start_chat_desc);
    }

    /**
     * Only the talnevia value is kept from the mission data.
     */
    private void setTalnevia(MissionResponse.MissionData data) {
        talnevia=data.getTalnevia();
    }

    /**
     * A null bean changes nothing. Otherwise the description is set and the container is emptied,
     * so a repeat call replaces the old avatars. A null or empty face list leaves the container
     * empty.
     */
    public void showAnchorAvatars(MatchAnchorResponse.MatchAnchorBean bean){
        if (bean != null) {
            startChatDesc.setText(bean.getDesc());
            avatarContainer.removeAllViews();
            if(bean.getGirlFace()!=null) {
                // Exactly five faces get a fixed symmetric layout; any other count gets an evenly
                // stepped row.
                if (bean.getGirlFace().size() == 5) {
                    for (int i = 0; i < bean.getGirlFace().size(); i++) {
                        // Inflated with no parent, so the item has no layout params until addView
                        // assigns the container's defaults; that is why the params are read only
                        // after the view is added.
                        View view = LayoutInflater.from(context).inflate(R.layout.dialog_main_start_chat_avatar_item, null);
                        RelativeLayout.LayoutParams layoutParams;

                        avatarContainer.addView(view);

                        HeadImageView headImageView=(HeadImageView) view.findViewById(R.id.my_avatar_photo);
                        headImageView.loadAvatar(bean.getGirlFace().get(i));


                        layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // The first two items are 60dp on the outer edges 10dp in, the next two
                        // are 70dp set 60dp in, and the fifth is 80dp in the centre. Because
                        // RelativeLayout draws children in the order they are added, the later,
                        // larger avatars overlap the earlier ones.
                        if (i == 0) {
                            layoutParams.width = ScreenUtil.dip2px(60f);
                            layoutParams.height = ScreenUtil.dip2px(60f);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            layoutParams.leftMargin = ScreenUtil.dip2px(10f);
                        } else if (i == 1) {
                            layoutParams.width = ScreenUtil.dip2px(60f);
                            layoutParams.height = ScreenUtil.dip2px(60f);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            layoutParams.rightMargin = ScreenUtil.dip2px(10f);
                        } else if (i == 2) {
                            layoutParams.width = ScreenUtil.dip2px(70f);
                            layoutParams.height = ScreenUtil.dip2px(70f);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            layoutParams.leftMargin = ScreenUtil.dip2px(60f);
                        } else if (i == 3) {
                            layoutParams.width = ScreenUtil.dip2px(70f);
                            layoutParams.height = ScreenUtil.dip2px(70f);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            layoutParams.rightMargin = ScreenUtil.dip2px(60f);
                        } else if (i == 4) {
                            layoutParams.width = ScreenUtil.dip2px(80f);
                            layoutParams.height = ScreenUtil.dip2px(80f);
                            // CENTER_IN_PARENT already centres vertically, so the extra vertical
                            // rule changes nothing.
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        }
                    }
                } else {
                    for (int i = 0; i < bean.getGirlFace().size(); i++) {
                        View view = LayoutInflater.from(context).inflate(R.layout.dialog_main_start_chat_avatar_item, null);
                        RelativeLayout.LayoutParams layoutParams;

                        avatarContainer.addView(view);

                        HeadImageView headImageView=(HeadImageView) view.findViewById(R.id.my_avatar_photo);
                        headImageView.loadAvatar(bean.getGirlFace().get(i));


                        layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.width = ScreenUtil.dip2px(80f);
                        layoutParams.height = ScreenUtil.dip2px(80f);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        // Each 80dp avatar starts 40dp further right, overlapping the one before
                        // by half: i=0 at 10dp, i=1 at 50dp, i=2 at 90dp.
                        layoutParams.leftMargin = ScreenUtil.dip2px(10 + i * 40f);
                    }
                }
            }
        }



    }

    @Override
    public void onClick(View v) {
        // Only the sign-in id is handled. The apply request goes out before the dismiss, and its
        // callback uses only context, so its result can still open screens after the dialog
        // closes.
        int vid=v.getId();
        if (vid == R.id.dialog_signin_btn){
            applyMission();
            dismiss();
        }
    }
}
