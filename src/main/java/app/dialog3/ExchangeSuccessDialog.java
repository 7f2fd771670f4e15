/*
 * Shows a result dialog after an exchange: a detail line with amount and total, a large number
 * that counts up from 0 to bonus when bonus is positive, and a scale-and-fade entrance. The
 * constructor is private, so showExchangeSuccess is the way to create one. The play button
 * dismisses the dialog and calls openGameList, which finishes the current activity when the game
 * list lies directly below it instead of opening another copy.
 */
package app.dialog3;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.game.activity.FullScreenGameListActivity;

import java.lang.ref.WeakReference;

import app.util.AppUtils;
import app.util.GameUtil;

import lifecycle.ActivityStack;

/**
 * 兑换成功弹层：到账明细 + 数字跳动 + 入场动画，可选跳转游戏列表。
 */
public class ExchangeSuccessDialog extends Dialog {

    /**
     * Holds the most recently shown dialog weakly, so this static field does not keep it or its
     * activity reachable.
     */
    private static WeakReference<Dialog> dialogRef;

    private final Activity activity;
    private final long amount;
    private final long bonus;
    private final long total;

    /**
     * The values are only stored here; onCreate builds and fills the views from them.
     */
    private ExchangeSuccessDialog(Activity activity, long amount, long bonus, long total) {
        super(activity, R.style.DialogStyleBottom);
        this.activity = activity;
        this.amount = amount;
        this.bonus = bonus;
        this.total = total;
    }

    /** 打开游戏列表：已在游戏列表则不处理；下层是游戏列表则 finish 返回；否则新开。 */
    static void openGameList(Activity activity) {
        // A finishing activity cannot start or finish anything useful, so navigation is skipped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity instanceof FullScreenGameListActivity) {
            return;
        }
        if (ActivityStack.getPrevious(activity) instanceof FullScreenGameListActivity) {
            activity.finish();
            return;
        }
        activity.startActivity(new Intent(activity, FullScreenGameListActivity.class));
    }

    /**
     * 展示兑换成功弹层
     *
     * @param amount 明细中的兑换数额
     * @param bonus  大于 0 时播放数字跳动动画到该值
     * @param total  明细中的总额；bonus ≤ 0 时作为主数字展示
     */
    public static void showExchangeSuccess(Activity activity, long amount, long bonus, long total) {
        // Returns silently for a finishing or destroyed activity, since the dialog needs its live
        // window.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Any exception from building or showing is swallowed, so the caller gets no signal that
        // nothing appeared.
        try {
            ExchangeSuccessDialog dialog = new ExchangeSuccessDialog(activity, amount, bonus, total);
            dialogRef = new WeakReference<>(dialog);
            dialog.show();
        } catch (Exception ignored) {
            // 弹层异常时不弹，不影响调用方
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exchange_success);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Window animations are turned off so only the root view's custom entrance below
            // plays.
            window.setWindowAnimations(0);
        }
        View root = findViewById(R.id.exchange_success_root);
        TextView amountView = findViewById(R.id.exchange_success_amount);
        TextView unitView = findViewById(R.id.exchange_success_unit);
        TextView detailView = findViewById(R.id.exchange_success_detail);
        TextView primaryBtn = findViewById(R.id.exchange_success_play);
        TextView cancelBtn = findViewById(R.id.exchange_success_ok);

        unitView.setText(R.string.app_coin);
        // total is clamped to 0 for display, e.g. -5 shows as "0".
        detailView.setText(getContext().getString(R.string.exchange_success_detail,
                ExchangeUtils.formatCoins(amount), ExchangeUtils.formatCoins(Math.max(0L, total))));

        if (bonus > 0) {
            amountView.setText("+0");
            // The animator runs a fraction from 0 to 1 over 900 ms after a 250 ms delay; each
            // frame shows round(bonus × fraction), e.g. bonus 3000 at fraction 0.5 shows "+1,500"
            // and the end shows "+3,000".
            ValueAnimator numAnim = ValueAnimator.ofFloat(0f, 1f);
            numAnim.setDuration(900);
            numAnim.setStartDelay(250);
            numAnim.setInterpolator(new DecelerateInterpolator());
            numAnim.addUpdateListener(a -> amountView.setText("+" + ExchangeUtils.formatCoins(
                    Math.round(bonus * (float) a.getAnimatedValue()))));
            numAnim.start();
        } else {
            amountView.setText(ExchangeUtils.formatCoins(Math.max(0L, total)));
        }

        cancelBtn.setText(AppUtils.getString(R.string.iknow));
        cancelBtn.setOnClickListener(v -> dismiss());

        // 游戏不可玩时隐藏去玩按钮
        primaryBtn.setVisibility(GameUtil.canPlayGame() ? View.VISIBLE : View.GONE);
        primaryBtn.setOnClickListener(v -> {
            dismiss();
            // Navigation uses the activity stored at construction, after the dialog is already
            // dismissed.
            openGameList(activity);
        });

        // 入场：缩放回弹 + 淡入
        root.setScaleX(0.7f);
        root.setScaleY(0.7f);
        root.setAlpha(0f);
        // The overshoot tension of 1.5 makes the scale pass 1 briefly before settling, over 380
        // ms.
        root.animate().scaleX(1f).scaleY(1f).alpha(1f)
                .setDuration(380).setInterpolator(new OvershootInterpolator(1.5f)).start();
    }
}
