/*
 * Shows an unlock or level-up notice built from a NoticePayload: an illustration chosen by
 * mainCode, an "Lv." badge from subCode, text fields, and one or two buttons. The primary button
 * dismisses the dialog and, when an action exists, passes the payload to
 * NoticeRouter.dispatchNotice. Two endless animators, a button pulse and a ring rotation, start in
 * onCreate and are cancelled in dismiss. show and setOnDismissListener work together so that a
 * caller's dismiss listener still fires when the activity is already gone and nothing is
 * displayed.
 */
package app.dialog3;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.moko.R;

import java.util.Locale;

import app.util.AppUtils;

public class LevelUpDialog extends Dialog {
    private final Activity activity;
    private final NoticePayload info;
    private ObjectAnimator pulseAnimator;
    private ObjectAnimator ringAnimator;
    /**
     * Stored so show() can call it directly when the dialog is never displayed.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public LevelUpDialog(Activity activity, NoticePayload info) {
        super(activity, R.style.DialogStyleBottom);
        this.activity = activity;
        this.info = info;
    }

    private DialogInterface.OnDismissListener getDismissListener() {
        return dismissListener;
    }

    /** mainCode → 解锁插画 */
    static int unlockIconRes(int mainCode) {
        // Codes 1 and 4 share the game illustration; any code without a case, including 0, falls
        // back to the generic level illustration.
        switch (mainCode) {
            case 1:
            case 4:
                return R.drawable.ic_unlock_game;
            case 2:
                return R.drawable.ic_unlock_party;
            case 3:
                return R.drawable.ic_unlock_live;
            default:
                return R.drawable.ic_unlock_level;
        }
    }

    @Override
    public void dismiss() {
        // The infinite animators are stopped first so they no longer drive views of the closing
        // window.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        if (ringAnimator != null) {
            ringAnimator.cancel();
        }
        try {
            super.dismiss();
        } catch (Exception ignored) {
            // 窗口已脱离时 dismiss 可能抛异常，忽略
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_level_up_unlock);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(0);
        }
        // Outside touches do not close the dialog; the back key still cancels it since cancelable
        // keeps its default.
        setCanceledOnTouchOutside(false);

        View root = findViewById(R.id.level_up_root);
        ImageView iconView = findViewById(R.id.level_up_icon);
        View ringView = findViewById(R.id.level_up_ring);
        TextView levelView = findViewById(R.id.level_up_level);
        TextView titleView = findViewById(R.id.level_up_title);
        TextView messageView = findViewById(R.id.level_up_msg);
        TextView primaryBtn = findViewById(R.id.level_up_primary);
        TextView cancelBtn = findViewById(R.id.level_up_later);

        // 插画 + 等级角标 + 标题 + 文案（等级 ≤ 0 / 标题为空时隐藏对应 view）
        iconView.setImageResource(unlockIconRes(info.mainCode));
        // E.g. subCode 5 shows "Lv.5"; 0 or a negative value hides the badge.
        levelView.setText(String.format(Locale.US, "Lv.%d", info.subCode));
        levelView.setVisibility(info.subCode > 0 ? View.VISIBLE : View.GONE);
        // Field mapping used here: link fills the title, title the message, icon the primary label
        // and subtitle the cancel label.
        if (TextUtils.isEmpty(info.link)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(info.link);
        }
        messageView.setText(info.title == null ? "" : info.title);

        // CTA：type=515 固定可跳转；其余有 action 才可跳转，否则只保留一个关闭按钮
        boolean needRouteFrom925 = info.type == 515;
        // Type 515 counts as having an action even when action is empty.
        boolean hasAction = needRouteFrom925 || !TextUtils.isEmpty(info.action);
        // Label fallback: an empty icon gives the go_have_fun string for type 515 and the details
        // string for any other type.
        String primaryText = !TextUtils.isEmpty(info.icon)
                ? info.icon
                : AppUtils.getString(needRouteFrom925 ? R.string.go_have_fun : R.string.details);
        String cancelText = !TextUtils.isEmpty(info.subtitle) ? info.subtitle : AppUtils.getString(R.string.iknow);
        primaryBtn.setText(primaryText);
        cancelBtn.setText(cancelText);
        // With no action the primary button takes the cancel label and only closes, leaving a
        // single button.
        if (!hasAction) {
            primaryBtn.setText(cancelText);
            cancelBtn.setVisibility(View.GONE);
        }
        primaryBtn.setOnClickListener(v -> {
            // The dialog is dismissed before routing, so the animators are cancelled before
            // dispatch runs.
            dismiss();
            if (hasAction) {
                NoticeRouter.dispatchNotice(activity, info);
            }
        });
        cancelBtn.setOnClickListener(v -> dismiss());

        // 入场动效：回弹展开
        root.setScaleX(0.6f);
        root.setScaleY(0.6f);
        root.setAlpha(0f);
        root.animate().scaleX(1f).scaleY(1f).alpha(1f)
                .setDuration(420).setInterpolator(new OvershootInterpolator(1.6f)).start();
        // 主按钮呼吸脉冲，由 dismiss() 取消
        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(primaryBtn,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.06f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.06f, 1f));
        pulseAnimator.setDuration(1400);
        // The 600 ms delay lets the 420 ms entrance finish before pulsing; each cycle lasts 1.4 s.
        pulseAnimator.setStartDelay(600);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.start();
        // 光环慢速转动，由 dismiss() 取消
        ringAnimator = ObjectAnimator.ofFloat(ringView, "rotation", 0f, 360f);
        // One full turn every 9 s at constant speed.
        ringAnimator.setDuration(9000);
        ringAnimator.setInterpolator(new LinearInterpolator());
        ringAnimator.setRepeatCount(ValueAnimator.INFINITE);
        ringAnimator.start();
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        // Both stored locally and passed on, so the normal dismiss path still calls it.
        super.setOnDismissListener(listener);
    }

    @Override
    public void show() {
        // When the activity is gone, super.show() is skipped and the dismiss listener is called
        // with this dialog, so code waiting for dismissal still proceeds.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            DialogInterface.OnDismissListener l = getDismissListener();
            if (l != null) {
                l.onDismiss(LevelUpDialog.this);
            }
            return;
        }
        super.show();
    }
}
