/*
 * Bottom sheet that lets the user switch the close-friend list between ordering by level and
 * ordering by time. byLevel holds the current choice, seeded from the constructor. Each option's
 * listener acts only when it would change that choice: it recolours both labels so the chosen one
 * is dark, reports the new value through SortListener and dismisses. Tapping the option already
 * chosen leaves the dialog open and reports nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chat.moko.R;

public class CloseFriendSortDialog extends Dialog {

    /**
     * true means order by level and false means order by time; only the two tap handlers change it
     * after construction.
     */
    private boolean byLevel = true;

    /**
     * Receives true when level ordering was picked and false when time ordering was picked.
     */
    public interface SortListener {
        void onSelected(boolean bySort);
    }

    /**
     * 底部弹出的排序方式选择框
     *
     * @param context
     * @param bySort  初始是否按等级排序
     */
    public CloseFriendSortDialog(Context context, boolean bySort, SortListener r) {
        // With the default dialog theme, the window background is replaced below by a transparent
        // drawable so only the layout's own drawing shows.
        super(context);
        final Window window = getWindow();
        this.byLevel = bySort;
        if (window != null) {
            // getIdentifier returns 0 when no such id exists; findViewById then finds nothing and
            // the null check below skips it.
            int key = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View v = findViewById(key);
            // Material dialogs have no title divider.
            if (v != null) {
                v.setBackgroundColor(0x00000000); // 标题分割线设为透明
            }
            window.setContentView(R.layout.dialog_close_friend_sort);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度满屏
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
            lp.gravity = Gravity.BOTTOM; // 底部对齐
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setAttributes(lp);

            final TextView level = findViewById(R.id.dialog_close_friend_sort_level);
            final TextView time = findViewById(R.id.dialog_close_friend_sort_time);

            // Guarded by !byLevel, so a repeat tap on the current option neither calls the
            // listener nor closes the dialog.
            level.setOnClickListener(view -> {
                if (!byLevel) {
                    level.setTextColor(ContextCompat.getColor(context, R.color.color_black_333333));
                    time.setTextColor(ContextCompat.getColor(context, R.color.color_black_ff999999));
                    byLevel = true;
                    r.onSelected(true);
                    dismiss();
                }
            });
            time.setOnClickListener(view -> {
                if (byLevel) {
                    time.setTextColor(ContextCompat.getColor(context, R.color.color_black_333333));
                    level.setTextColor(ContextCompat.getColor(context, R.color.color_black_ff999999));
                    byLevel = false;
                    r.onSelected(false);
                    dismiss();
                }
            });
            // Initial colours come from bySort before any tap: the current order dark, as a tap leaves it.
            if (this.byLevel) {
                level.setTextColor(ContextCompat.getColor(context, R.color.color_black_333333));
                time.setTextColor(ContextCompat.getColor(context, R.color.color_black_ff999999));
            } else {
                time.setTextColor(ContextCompat.getColor(context, R.color.color_black_333333));
                level.setTextColor(ContextCompat.getColor(context, R.color.color_black_ff999999));
            }
        }
    }
}
