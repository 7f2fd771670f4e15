/*
 * Maps an integer online status to a background drawable, text colour and label. applyOnlineStatus
 * sets the background and delegates the text to applyStatusText. applyStatusTextVisible is a
 * separate mapping that also accepts 4 and makes the text visible. Any other value changes
 * nothing, so a recycled view keeps its previous look.
 */
package app.util;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chat.moko.R;

/**
 * 在线状态着色。4 种状态：
 *   0 = 离线                → 灰
 *   1 = 在线空闲            → 绿
 *   2 = 忙线                → 蓝
 *   3 = 待接入              → 紫
 */
public abstract class OnlineStatusStyler {

    /**
     * 给一个“状态背景 View + 文本”一起按 status 着色。
     */
    public static void applyOnlineStatus(View viewRect, TextView tvStatus, int onlineStatus) {
        // Only 0–3 are handled here; any other value, including 4, leaves both views untouched.
        if (onlineStatus == 1) {                                // 在线空闲 - 绿
            viewRect.setBackgroundResource(R.drawable.shape_rect_corners_18ff86);
            // The text is set through applyStatusText, so the background mapping and the text
            // mapping use the same status rules.
            applyStatusText(tvStatus, onlineStatus);
        } else if (onlineStatus == 0) {                         // 离线 - 灰
            viewRect.setBackgroundResource(R.drawable.shape_rect_corners_999999);
            applyStatusText(tvStatus, onlineStatus);
        } else if (onlineStatus == 2) {                         // 忙线 - 蓝
            viewRect.setBackgroundResource(R.drawable.shape_rect_corners_4877e6);
            applyStatusText(tvStatus, onlineStatus);
        } else if (onlineStatus == 3) {                         // 待接入 - 紫
            viewRect.setBackgroundResource(R.drawable.shape_rect_corners_8a2be2);
            applyStatusText(tvStatus, onlineStatus);
        }
    }

    /**
     * 仅把文本着色 + 设文案（在线/离线/忙线/待接入）；不改文本可见性。
     */
    public static void applyStatusText(TextView tvStatus, int onlineStatus) {
        // Each status gets its own colour here. The label strings are the same resources that
        // applyStatusTextVisible uses.
        if (onlineStatus == 1) {
            tvStatus.setTextColor(ContextCompat.getColor(tvStatus.getContext(), R.color.color_006400));
            tvStatus.setText(tvStatus.getContext().getString(R.string.on_line));
        } else if (onlineStatus == 0) {
            tvStatus.setTextColor(ContextCompat.getColor(tvStatus.getContext(), R.color.gray_99));
            tvStatus.setText(tvStatus.getContext().getString(R.string.off_line));
        } else if (onlineStatus == 2) {
            tvStatus.setTextColor(ContextCompat.getColor(tvStatus.getContext(), R.color.gray_4877E6));
            tvStatus.setText(tvStatus.getContext().getString(R.string.on_line_busy));
        } else if (onlineStatus == 3) {
            tvStatus.setTextColor(ContextCompat.getColor(tvStatus.getContext(), R.color.gray_8A2BE2));
            tvStatus.setText(tvStatus.getContext().getString(R.string.on_line_waitfor));
        }
    }

    /**
     * 仅设文本（含可见性）：
     *   1 = 在线空闲 → 绿，文案 on_line
     *   4 = 直播中 → 绿，文案 live
     *   0 = 离线 → 灰，文案 off_line
     *   2 = 在线忙线 → 绿，文案 on_line_busy
     *   3 = 在线待接入 → 绿，文案 on_line_waitfor
     */
    public static void applyStatusTextVisible(TextView tvStatus, int onlineStatus) {
        // Statuses 1 and 4 share one colour and one branch and differ only in label: 1 shows
        // on_line, 4 shows live.
        if (onlineStatus == 1 || onlineStatus == 4) {
            tvStatus.setTextColor(ContextCompat.getColor(tvStatus.getContext(), R.color.color_green_4bc501));
            tvStatus.setText(onlineStatus == 1
                    ? tvStatus.getContext().getString(R.string.on_line)
                    : tvStatus.getContext().getString(R.string.live));
            tvStatus.setVisibility(View.VISIBLE);
        } else if (onlineStatus == 0) {
            tvStatus.setTextColor(ContextCompat.getColor(tvStatus.getContext(), R.color.gray_99));
            tvStatus.setText(tvStatus.getContext().getString(R.string.off_line));
            tvStatus.setVisibility(View.VISIBLE);
        } else if (onlineStatus == 2) {
            // In this mapping, 2 and 3 use the same green as 1, whereas applyStatusText gives them
            // blue and purple.
            tvStatus.setTextColor(ContextCompat.getColor(tvStatus.getContext(), R.color.color_green_4bc501));
            tvStatus.setText(tvStatus.getContext().getString(R.string.on_line_busy));
            tvStatus.setVisibility(View.VISIBLE);
        } else if (onlineStatus == 3) {
            tvStatus.setTextColor(ContextCompat.getColor(tvStatus.getContext(), R.color.color_green_4bc501));
            tvStatus.setText(tvStatus.getContext().getString(R.string.on_line_waitfor));
            // Visibility is only ever set to VISIBLE. An unhandled status does not hide the view,
            // which keeps its old label.
            tvStatus.setVisibility(View.VISIBLE);
        }
    }
}
