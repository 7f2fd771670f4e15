/*
 * Shows two countdown overlays over a container passed in by the caller: a pill-shaped tip near
 * the top and a full-size mask with a button. Each view is built on its first show, added to the
 * parent once, then hidden and reused, with its text views found again by tag. The tip ticks down
 * by itself on a main-looper Handler, one second per tick, and hides 30 seconds after it reaches
 * zero. The mask's number only changes when the caller calls setCountdownText, and dismissAll
 * cancels pending tasks and hides both.
 */
package com.qy.viso.agora.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 房间内的倒计时提示控件.
 */
public class CountdownTipOverlay {

    private final Context context;
    /**
     * Container that both overlays are added to; when it is null, showTip and showMask return
     * without building anything.
     */
    private final ViewGroup parent;

    /**
     * Built by the first showMask and kept afterwards; hideMask only sets GONE, so isMaskShowing
     * can read its visibility.
     */
    private FrameLayout mask;
    private LinearLayout tipLayout;
    /**
     * Seconds the tip is showing, clamped to at least 0 both by showTip and by each tick.
     */
    private int remainingSeconds;
    /**
     * 黑幕上的倒计时.
     */
    private TextView countdownView;

    /**
     * Assigned in the same block that builds tipLayout, so it is non-null whenever tipLayout is,
     * which the countdown task relies on.
     */
    private TextView tipCountdown;

    /**
     * Carries only the tip's tick and auto-hide runnables, posted on the main looper so every view
     * update runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    // 胶囊提示每秒递减倒计时，归零后30秒自动隐藏
    private final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Ends the chain once the tip is hidden or was never built, so a tick that is already
            // queued does nothing.
            if (tipLayout == null || tipLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            // Worked example: after showTip(..., 3) the ticks show 2s, 1s and 0s one second apart,
            // and then the else branch schedules the hide 30 seconds later.
            remainingSeconds = Math.max(0, remainingSeconds - 1);
            tipCountdown.setText(remainingSeconds + "s");
            if (remainingSeconds > 0) {
                handler.postDelayed(this, 1000L);
            } else {
                handler.postDelayed(dismissTask, 30000);
            }
        }
    };

    /**
     * Runs hideTip, which also removes any pending tick.
     */
    private final Runnable dismissTask = this::hideTip;

    public CountdownTipOverlay(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
    }

    /**
     * Converts using the screen density and truncates: at density 2.75, 14dp gives 38.5, which
     * becomes 38.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Full-size params of the parent's own type; a parent that is not a RelativeLayout gets
     * FrameLayout params.
     */
    private ViewGroup.LayoutParams createOverlayParams() {
        if (parent instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The size is given in sp, so the text follows the user's font scale.
     */
    private TextView createTextView(float spSize, int color, boolean bold) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, spSize);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        if (bold) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return tv;
    }

    /** 隐藏胶囊提示. */
    public void hideTip() {
        // Both tasks are removed so no queued tick or delayed hide runs after the tip is gone.
        handler.removeCallbacks(countdownTask);
        handler.removeCallbacks(dismissTask);
        if (tipLayout != null) {
            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only hides; the mask stays attached and the next showMask reuses it.
     */
    public void hideMask() {
        if (mask != null) {
            mask.setVisibility(View.GONE);
        }
    }
    public boolean isMaskShowing() {
        return mask != null && mask.getVisibility() == View.VISIBLE;
    }

    /** 停止倒计时并隐藏全部提示 */
    public void dismissAll() {
        // Drops every pending task on this handler, and this class posts only the tip's two
        // runnables to it.
        handler.removeCallbacksAndMessages(null);
        hideMask();
        hideTip();
    }

    /**
     * 显示胶囊式提示：标题、副标题、倒计时数字。
     */
    public void showTip(String title, String subtitle, int remainingSeconds)
    {
        if (parent == null) {
            return;
        }
        // The first call builds a horizontal row, with a column for title and subtitle on the left
        // and the countdown text on the right.
        if (tipLayout == null) {
            tipLayout = new LinearLayout(context);
            tipLayout.setOrientation(LinearLayout.HORIZONTAL);
            tipLayout.setGravity(Gravity.CENTER_VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xE61A0B22);
            bg.setCornerRadius(dpToPx(14));
            tipLayout.setBackground(bg);
            tipLayout.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));

            LinearLayout left = new LinearLayout(context);
            left.setOrientation(LinearLayout.VERTICAL);
            TextView mainTv = createTextView(14, 0xFFFFFFFF, true);
            mainTv.setGravity(Gravity.START);
            // The tags let later calls find these views again; the search runs inside tipLayout,
            // so the mask's views with the same tags are never matched.
            mainTv.setTag("title");
            TextView subTv = createTextView(12, 0xB3FFFFFF, false);
            subTv.setGravity(Gravity.START);
            subTv.setTag("sub");
            left.addView(mainTv);
            left.addView(subTv);

            tipCountdown = createTextView(20, 0xFFFF7A59, true);
            tipCountdown.setPadding(dpToPx(12), 0, 0, 0);

            // Width 0 with weight 1 gives the text column all the space the countdown text does
            // not use.
            tipLayout.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tipLayout.addView(tipCountdown, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ViewGroup.LayoutParams lp;
            // Places the tip 120dp from the top with 16dp side margins, using params of the
            // parent's layout type.
            if (parent instanceof RelativeLayout) {
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rlp.topMargin = dpToPx(120);
                rlp.leftMargin = dpToPx(16);
                rlp.rightMargin = dpToPx(16);
                lp = rlp;
            } else {
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP);
                flp.topMargin = dpToPx(120);
                flp.leftMargin = dpToPx(16);
                flp.rightMargin = dpToPx(16);
                lp = flp;
            }
            parent.addView(tipLayout, lp);
        }

        TextView titleTv = tipLayout.findViewWithTag("title");
        titleTv.setText(title != null ? title : "");

        TextView subTv = tipLayout.findViewWithTag("sub");
        subTv.setText(subtitle != null ? subtitle : "");
        // A null or empty subtitle removes the second line rather than leaving a blank row.
        subTv.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

        // Negative input is clamped: showTip(..., -5) shows 0s and goes straight to the 30-second
        // hide.
        this.remainingSeconds = Math.max(0, remainingSeconds);
        tipCountdown.setText(this.remainingSeconds + "s");

        // Raises the tip above sibling views, such as views added to the parent after it.
        tipLayout.bringToFront();
        tipLayout.setVisibility(View.VISIBLE);
        // Clearing both tasks before scheduling again means a repeated call restarts the
        // countdown, instead of leaving two chains that each subtract a second.
        handler.removeCallbacks(countdownTask);
        handler.removeCallbacks(dismissTask);
        if (this.remainingSeconds > 0) {
            handler.postDelayed(countdownTask, 1000L);
        } else {
            handler.postDelayed(dismissTask, 30000);
        }
    }

    /**
     * 在父容器上叠加全屏黑幕提示。
     */
    public void showMask(String title, String subtitle, String buttonText, int remainingSeconds,
                         View.OnClickListener closeListener) {
        if (parent == null) {
            return;
        }
        // The first call builds a full-size FrameLayout with a top-to-bottom gradient, holding a
        // vertical column of title, subtitle, large countdown and button.
        if (mask == null) {
            mask = new FrameLayout(context);
            GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0, 0, 0xCC1A0B22, 0xF21A0B22, 0xF21A0B22});
            mask.setBackground(bg);
            // Because it is not clickable and has no touch listener, the mask itself does not
            // consume taps, so touches outside the button can reach the views beneath it.
            mask.setClickable(false);

            LinearLayout inner = new LinearLayout(context);
            inner.setOrientation(LinearLayout.VERTICAL);
            inner.setGravity(Gravity.CENTER_HORIZONTAL);
            inner.setPadding(dpToPx(32), 0, dpToPx(32), 0);

            TextView titleTv = createTextView(18, 0xFFFFFFFF, true);
            titleTv.setTag("title");
            TextView subTv = createTextView(13, 0xB3FFFFFF, false);
            subTv.setTag("sub");
            subTv.setPadding(0, dpToPx(6), 0, 0);

            countdownView = createTextView(40, 0xFFFFFFFF, true);
            countdownView.setPadding(0, dpToPx(10), 0, dpToPx(14));

            TextView btn = createTextView(16, 0xFFFFFFFF, true);
            btn.setTag("btn");
            GradientDrawable btnBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{0xFFFF4D8D, 0xFFFF7A59});
            btnBg.setCornerRadius(dpToPx(24));
            btn.setBackground(btnBg);
            btn.setPadding(dpToPx(36), dpToPx(12), dpToPx(36), dpToPx(12));

            inner.addView(titleTv, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            inner.addView(subTv, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            inner.addView(countdownView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            inner.addView(btn, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            FrameLayout.LayoutParams innerLp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // The column starts at 48% of the screen height, e.g. 960px on a 2000px-tall display;
            // the height is read only when the mask is built.
            int screenH = context.getResources().getDisplayMetrics().heightPixels;
            innerLp.topMargin = (int) (screenH * 0.48f);
            mask.addView(inner, innerLp);

            parent.addView(mask, createOverlayParams());
        }

        TextView titleTv = mask.findViewWithTag("title");
        titleTv.setText(title != null ? title : "");

        TextView subTv = mask.findViewWithTag("sub");
        subTv.setText(subtitle != null ? subtitle : "");
        subTv.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

        TextView btn = mask.findViewWithTag("btn");
        // Null or empty button text falls back to "+".
        btn.setText(TextUtils.isEmpty(buttonText) ? "+" : buttonText);
        // The listener is replaced on every call, and this class never hides the mask on a click,
        // so what the button does is up to the caller.
        btn.setOnClickListener(closeListener);

        // Unlike the tip, the mask's number is not ticked here; the caller updates it through
        // setCountdownText.
        setCountdownText(remainingSeconds);
        mask.bringToFront();
        mask.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until showMask has built the mask; negative values are shown as 0s.
     */
    public void setCountdownText(int remainingSeconds) {
        if (countdownView != null) {
            countdownView.setText(Math.max(0, remainingSeconds) + "s");
        }
    }
}
