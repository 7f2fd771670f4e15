/*
 * Builds and shows a bottom-sheet picker on each call to show: a title, a close button, an
 * optional search box and a RecyclerView of FilterOption rows. OptionAdapter keeps the caller's
 * full list and a filtered copy, and typing refilters that copy. Tapping a row dismisses the
 * dialog before the option is passed to the caller's listener. The row whose code equals
 * initialCode is drawn as selected. The list height is capped at 60% of the screen, and the list
 * scrolls to that row when it sits past index 3. countryFlag turns two-letter country codes into
 * flag emoji for the badges.
 */
package com.qy.viso.find.home;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 首页筛选条按钮点击后弹出的底部面板：标题 + 关闭按钮 + 可搜索的选项列表。
 */
public abstract class HomeFilterSheet {

    public interface OptionSelectListener {
        void onSelected(FilterOption option);
    }

    public static void show(Context ctx, String title, List<FilterOption> options, String initialCode,
                            boolean showSearch, OptionSelectListener onSelect) {
        // A new dialog and view tree are built on every call; nothing is kept between openings.
        BottomSheetDialog dialog = new BottomSheetDialog(ctx);
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.sheet_home_filter, null, false);

        TextView titleView = contentView.findViewById(R.id.home_filter_sheet_title);
        titleView.setText(title);
        contentView.findViewById(R.id.home_filter_sheet_close).setOnClickListener(v -> dialog.dismiss());

        RecyclerView rv = contentView.findViewById(R.id.home_filter_sheet_list);
        rv.setLayoutManager(new LinearLayoutManager(ctx));
        OptionAdapter adapter = new OptionAdapter(options,
                initialCode == null ? "" : initialCode, option -> {
            dialog.dismiss();
            if (onSelect != null) onSelect.onSelected(option);
        });
        rv.setAdapter(adapter);

        // 内容高度超过屏幕 60% 时限制列表高度。
        int maxHeight = (int) (ctx.getResources().getDisplayMetrics().heightPixels * 0.6f);
        // Each row is estimated at 58 dp; e.g. on a 2000 px tall screen at density 3, maxHeight is
        // 1200 px and a row 174 px, so seven or more options (1218 px) cap the list.
        int rowHeight = (int) (ctx.getResources().getDisplayMetrics().density * 58);
        if (options.size() * rowHeight > maxHeight) {
            ViewGroup.LayoutParams lp = rv.getLayoutParams();
            lp.height = maxHeight;
            rv.setLayoutParams(lp);
        }

        if (showSearch) {
            contentView.findViewById(R.id.home_filter_sheet_search_box).setVisibility(View.VISIBLE);
            EditText search = contentView.findViewById(R.id.home_filter_sheet_search);
            search.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke rebuilds the shown list from the full source.
                    adapter.filter(s == null ? "" : s.toString());
                }
                @Override public void afterTextChanged(Editable s) {}
            });
        }

        dialog.setContentView(contentView);
        // 去掉外层容器背景，只显示内容自身的背景。
        View parentBg = (View) contentView.getParent();
        if (parentBg != null) parentBg.setBackgroundColor(Color.TRANSPARENT);
        // Expanded on show with skipCollapsed set, so the sheet does not rest half open and a
        // downward drag hides it.
        dialog.setOnShowListener(d -> {
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<View> bs = BottomSheetBehavior.from(bottomSheet);
                bs.setState(BottomSheetBehavior.STATE_EXPANDED);
                bs.setSkipCollapsed(true);
            }
        });
        dialog.show();

        // The lookup runs before any text is typed, so it covers every option; -1 or an index of 3
        // or less leaves the list at the top.
        int idx = adapter.indexOfCode(initialCode == null ? "" : initialCode);
        if (idx > 3) rv.scrollToPosition(idx);
    }

    /**
     * 两位国家代码转 emoji 国旗，不合法时返回空串。
     */
    public static String countryFlag(String code) {
        // Only two ASCII letters qualify; e.g. "us" becomes the regional indicators at base
        // 0x1F1E6 plus 20 and plus 18, while "u1" or "usa" return "".
        if (code == null || code.length() != 2) return "";
        String upper = code.toUpperCase(Locale.ROOT);
        char c0 = upper.charAt(0), c1 = upper.charAt(1);
        if (c0 < 'A' || c0 > 'Z' || c1 < 'A' || c1 > 'Z') return "";
        int base = 0x1F1E6;
        return new String(Character.toChars(base + (c0 - 'A'))) + new String(Character.toChars(base + (c1 - 'A')));
    }

    private static final class OptionAdapter extends RecyclerView.Adapter<OptionViewHolder> {

        /**
         * source is the caller's list and is only read here; items is the filtered copy the
         * RecyclerView shows.
         */
        private final List<FilterOption> source;
        private final List<FilterOption> items = new ArrayList<>();
        /**
         * Fixed at construction, so the check mark stays put while the dialog is open; a pick
         * closes the dialog anyway.
         */
        private final String selectedCode;
        private final OptionSelectListener listener;

        OptionAdapter(List<FilterOption> options, String selectedCode, OptionSelectListener listener) {
            this.source = options;
            this.selectedCode = selectedCode;
            this.listener = listener;
            this.items.addAll(options);
        }

        void filter(String query) {
            String q = query.trim().toLowerCase(Locale.ROOT);
            items.clear();
            for (FilterOption option : source) {
                // An empty query shows everything, and the All row (empty code) always stays;
                // otherwise the trimmed, lower-cased query must occur in searchText, e.g. "fr"
                // keeps a row named "France".
                if (q.isEmpty() || option.code.isEmpty() || option.searchText.contains(q)) {
                    items.add(option);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Position in the currently shown list, or -1 when absent.
         */
        int indexOfCode(String code) {
            for (int i = 0; i < items.size(); i++) {
                if (TextUtils.equals(items.get(i).code, code)) return i;
            }
            return -1;
        }

        @NonNull
        @Override
        public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_filter_option, parent, false);
            return new OptionViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
            FilterOption option = items.get(position);
            boolean selected = TextUtils.equals(option.code, selectedCode);
            holder.itemView.setSelected(selected);
            holder.badge.setText(option.flag == null ? "" : option.flag);
            // country flag 是两个 regional indicator codepoints（非 BMP，length=4 chars），
            // 所以用 codePointCount 判断，别用 length。
            boolean isFlag = option.flag != null
                    && option.flag.codePointCount(0, option.flag.length()) == 2
                    && option.flag.codePointAt(0) >= 0x1F1E6;
            // Flags get 20sp and text badges such as "EN" get 13sp.
            holder.badge.setTextSize(isFlag ? 20f : 13f);
            holder.name.setText(option.name);
            holder.name.setTextColor(selected ? 0xFF5B38CD : 0xFF151A27);
            holder.name.getPaint().setFakeBoldText(selected);
            // The subtitle is hidden when missing or equal to the name ignoring case, so such rows
            // show a single line.
            boolean hasSub = !TextUtils.isEmpty(option.subtitle) && !option.subtitle.equalsIgnoreCase(option.name);
            holder.sub.setVisibility(hasSub ? View.VISIBLE : View.GONE);
            holder.sub.setText(hasSub ? option.subtitle : "");
            // INVISIBLE keeps the check's space, so selected and unselected rows line up.
            holder.check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(v -> {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // listener here is the wrapper from show, which dismisses the dialog before
                // calling the caller's callback.
                listener.onSelected(option);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static final class OptionViewHolder extends RecyclerView.ViewHolder {
        final TextView badge;
        final TextView name;
        final TextView sub;
        final ImageView check;

        OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            badge = itemView.findViewById(R.id.home_filter_option_badge);
            name = itemView.findViewById(R.id.home_filter_option_name);
            sub = itemView.findViewById(R.id.home_filter_option_sub);
            check = itemView.findViewById(R.id.home_filter_option_check);
        }
    }

    public static final class FilterOption {
        public final String code;   // "" means "All"
        public final String flag;
        public final String name;
        public final String subtitle;
        public final int count;
        /**
         * Lower-cased code, name and subtitle joined by spaces, built once so filtering does no
         * per-keystroke string building per row.
         */
        final String searchText;

        public FilterOption(String code, String flag, String name, String subtitle, int count) {
            // A null code is stored as "", so the row behaves as All in filtering and selection.
            this.code = code == null ? "" : code;
            this.flag = flag;
            this.name = name;
            this.subtitle = subtitle;
            this.count = count;
            this.searchText = (this.code + " " + name + " " + (subtitle == null ? "" : subtitle)).toLowerCase(Locale.ROOT);
        }
    }
}
