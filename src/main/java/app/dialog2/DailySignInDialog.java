/*
 * Shows a seven-day daily check-in dialog. The constructor inflates the layout and collects the
 * seven reward slots into parallel arrays. showSignInInfo then takes the server's check-in config
 * and fills in the day count, the reward slots and the description, and applies a VIP look when a
 * VIP marker is stored. bindRewards reads the config that showSignInInfo stores, so it must run
 * after that assignment. Pressing the sign-in button notifies the registered listener and then
 * closes the dialog.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.GetSignedCfgResponse;

import java.util.List;

import app.locale.LanguageManager;
import app.util.AppUtils;

public class DailySignInDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Window window;
    private View signInButton;
    private OnConfirmListener listener;
    /**
     * These are parallel arrays indexed by day slot 0 to 6, so index i in each one refers to the
     * same reward slot; initViews fills them in order.
     */
    private TextView[] rewardCounts = new TextView[7];
    private View[] rewardOkBgs = new View[7];
    private ImageView[] rewardIcons = new ImageView[7];
    private ImageView[] rewardOkIcons = new ImageView[7];
    private TextView dayView;
    /**
     * Set by showSignInInfo; bindRewards reads its signed-day count to decide which slots get a
     * done mark.
     */
    private GetSignedCfgResponse.GetSignedCfg signedCfg;
    private LinearLayout bgLayout;
    private ImageView vipFlag;
    /**
     * Read once from stored preferences in the constructor; any non-empty string switches this
     * instance to the VIP reward icons and styling for its whole lifetime.
     */
    private String vipShow;
    private TextView dailyCheckInTitle;
    private TextView awardDescView;


    public DailySignInDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        // Read before initViews so the value is ready when views are bound later; the empty
        // default gives the non-VIP look when nothing is stored.
        vipShow = (String) UserLoginInfo.getInstance().getSpUtils().get("vip_show", "");
        initViews();
    }

    /**
     * Sizes the window to wrap its content and caches every view used later; the findViewById
     * lookups only succeed after setContentView has run.
     */
    private void initViews() {
        window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_signin);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }

        dailyCheckInTitle = findViewById(R.id.tv_daily_check_in);
        dayView = findViewById(R.id.dialog_signin_day);
        awardDescView = findViewById(R.id.dialog_open_box_award_dec);
        bgLayout = findViewById(R.id.ll_check_in_dialog_bg);
        vipFlag = findViewById(R.id.iv_vip_flag);

        signInButton = findViewById(R.id.dialog_signin_btn);
        signInButton.setOnClickListener(this);

        // Each day's slot has four views stored at the same index: icon, count text, a done
        // background and a done mark.
        rewardIcons[0] = findViewById(R.id.dialog_signin_item_icon1);
        rewardCounts[0] = findViewById(R.id.dialog_signin_item_gold_num1);
        rewardOkBgs[0] = findViewById(R.id.dialog_signin_item_ok_bg1);
        rewardOkIcons[0] = findViewById(R.id.dialog_signin_item_ok1);

        rewardIcons[1] = findViewById(R.id.dialog_signin_item_icon2);
        rewardCounts[1] = findViewById(R.id.dialog_signin_item_gold_num2);
        rewardOkBgs[1] = findViewById(R.id.dialog_signin_item_ok_bg2);
        rewardOkIcons[1] = findViewById(R.id.dialog_signin_item_ok2);

        rewardIcons[2] = findViewById(R.id.dialog_signin_item_icon3);
        rewardCounts[2] = findViewById(R.id.dialog_signin_item_gold_num3);
        rewardOkBgs[2] = findViewById(R.id.dialog_signin_item_ok_bg3);
        rewardOkIcons[2] = findViewById(R.id.dialog_signin_item_ok3);

        rewardIcons[3] = findViewById(R.id.dialog_signin_item_icon4);
        rewardCounts[3] = findViewById(R.id.dialog_signin_item_gold_num4);
        rewardOkBgs[3] = findViewById(R.id.dialog_signin_item_ok_bg4);
        rewardOkIcons[3] = findViewById(R.id.dialog_signin_item_ok4);

        rewardIcons[4] = findViewById(R.id.dialog_signin_item_icon5);
        rewardCounts[4] = findViewById(R.id.dialog_signin_item_gold_num5);
        rewardOkBgs[4] = findViewById(R.id.dialog_signin_item_ok_bg5);
        rewardOkIcons[4] = findViewById(R.id.dialog_signin_item_ok5);

        rewardIcons[5] = findViewById(R.id.dialog_signin_item_icon6);
        rewardCounts[5] = findViewById(R.id.dialog_signin_item_gold_num6);
        rewardOkBgs[5] = findViewById(R.id.dialog_signin_item_ok_bg6);
        rewardOkIcons[5] = findViewById(R.id.dialog_signin_item_ok6);

        rewardIcons[6] = findViewById(R.id.dialog_signin_item_icon7);
        rewardCounts[6] = findViewById(R.id.dialog_signin_item_gold_num7);
        rewardOkBgs[6] = findViewById(R.id.dialog_signin_item_ok_bg7);
        rewardOkIcons[6] = findViewById(R.id.dialog_signin_item_ok7);
    }

    /**
     * Fills slot i from rewards.get(i), so a list of seven values covers every day. Slots 0, 1, 3
     * and 5 show a coin amount, for example "+20" for a value of 20, or a gift box for VIP users.
     * Slots 2 and 4 always show a gift box and slot 6 the big box, so their values are never
     * displayed.
     */
    private void bindRewards(List<Integer> rewards) {
        for (int i = 0; i < rewards.size(); i++) {
            Integer integer = rewards.get(i);
            if (i == 0 || i == 1 || i == 3 || i == 5) {
                if (!TextUtils.isEmpty(vipShow)) {
                    rewardIcons[i].setImageResource(R.drawable.dialog_signin_gift);
                    rewardCounts[i].setText(AppUtils.getString(R.string.daily_check_in_box));
                } else {
                    rewardIcons[i].setImageResource(R.drawable.ic_moko_coin);
                    rewardCounts[i].setText(String.valueOf("+" + integer));
                }
            } else if (i == 2 || i == 4) {
                rewardIcons[i].setImageResource(R.drawable.dialog_signin_gift);
                rewardCounts[i].setText(AppUtils.getString(R.string.daily_check_in_box));
            } else if (i == 6) {
                rewardIcons[i].setImageResource(R.drawable.dialog_signin_big_gift);
                rewardCounts[i].setText(AppUtils.getString(R.string.daily_check_in_big_box));
            }
            // Slots before the signed-day count are marked done: with my_signed = 3, slots 0, 1
            // and 2 show the mark and slots 3 to 6 hide it. Setting GONE explicitly lets a slot be
            // cleared when the dialog is bound again.
            if (i >= signedCfg.getMy_signed()) {
                rewardOkBgs[i].setVisibility(View.GONE);
                rewardOkIcons[i].setVisibility(View.GONE);
            } else {
                rewardOkBgs[i].setVisibility(View.VISIBLE);
                rewardOkIcons[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Call this after construction to fill the dialog. A null signedCfg changes nothing on screen,
     * but the field is still overwritten with null.
     */
    public void showSignInInfo(GetSignedCfgResponse.GetSignedCfg signedCfg) {
        // Assigned first because bindRewards below reads the field, not the parameter.
        this.signedCfg = signedCfg;
        if (dayView != null && signedCfg != null) {
            int my_signed = signedCfg.getMy_signed();
            String tips = String.format(AppUtils.getString(R.string.daily_check_in_tips), signedCfg.getMy_signed());
            if (LanguageManager.getInstance().isEnglish() && my_signed <= 1) { // 当为英文，且只签到一天时，去掉s
                // Removes exactly the final character of the formatted text, so it relies on the
                // English string ending in the plural letter; a count of 0 also takes this branch
                // because the test is <= 1.
                tips = tips.substring(0, tips.length() - 1);
            }
            dayView.setText(tips);
            bindRewards(signedCfg.getCfg());
            if (awardDescView != null) {
                awardDescView.setText(signedCfg.getDes());
            }

            // VIP styling is applied only in this branch and never reset, so a non-VIP instance
            // keeps the layout's default background, button and title.
            if (!TextUtils.isEmpty(vipShow)) {
                signInButton.setBackgroundResource(R.drawable.btn_vip_sign_bg_selector);
                bgLayout.setBackgroundResource(R.drawable.shape_rect_corners_10_black);
                vipFlag.setVisibility(View.VISIBLE);
                if (dailyCheckInTitle != null) {
                    dailyCheckInTitle.setText(signedCfg.getTitle());
                    dailyCheckInTitle.setTextColor(ContextCompat.getColor(context, R.color.color_DA9A55));
                }
            }
        }
    }

    /**
     * Callback for the sign-in button; it runs before the dialog is dismissed.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the sign-in button is registered with this listener, so clicks from any other id
        // have no effect.
        if (i == R.id.dialog_signin_btn) {
            if (listener != null) {
                listener.onConfirm();
            }
            // The dialog is dismissed even when no listener is set.
            dismiss();
        }
    }

}
