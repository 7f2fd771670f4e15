/*
 * Builds one heading and one RadioGroup per filter group of the server config, checks each row's
 * saved value, and on confirm posts the checked values to one of two paths chosen by matchFilter.
 * The groups and rows lists stay index-aligned, and chosen and save rely on that. The saving flag
 * blocks a second post while one is in flight, and filterChanged is set only after the backend
 * answers with result 1.
 */
package com.qy.viso.find.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.bean.http.FilterResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.AppUtils;
import app.util.DensityUtil;

/**
 * The match filter: one row of choices per condition of the server's filter config, preset to the
 * user's current choice. Confirm saves changed choices (/v1-1/match/setCfg for the find and home
 * lists, /live/videopa/setCfg for the video match) and closes; isFilterChanged then tells the
 * caller to reload. Cancel closes without saving.
 */
public class FilterDialog extends Dialog {

    private final boolean matchFilter;
    /**
     * Filled only in the constructor and never changed afterwards, so groups.get(i) always pairs
     * with rows.get(i).
     */
    private final List<FilterResponse.FilterGroup> groups = new ArrayList<>();
    private final List<RadioGroup> rows = new ArrayList<>();
    private boolean filterChanged;
    private boolean saving;

    public FilterDialog(Context context, boolean matchFilter, FilterResponse.FilterData data) {
        super(context, R.style.DialogStyleBottom);
        this.matchFilter = matchFilter;
        // With null data or a null list no rows are built; confirm then finds nothing changed and
        // simply closes.
        if (data != null && data.getList() != null) {
            groups.addAll(data.getList());
        }
        setContentView(R.layout.dialog_match_filter);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        LinearLayout container = findViewById(R.id.filter_groups);
        for (FilterResponse.FilterGroup group : groups) {
            TextView title = new TextView(context);
            title.setText(group.getTitle());
            title.setPadding(0, DensityUtil.dpToPx(context, 12), 0, DensityUtil.dpToPx(context, 4));
            container.addView(title);
            RadioGroup row = new RadioGroup(context);
            row.setOrientation(RadioGroup.HORIZONTAL);
            List<FilterResponse.FilterOption> options = group.getOptions();
            // A group with a null options list still gets an empty row, which keeps the two lists
            // aligned.
            for (int i = 0; options != null && i < options.size(); i++) {
                RadioButton button = new RadioButton(context);
                button.setId(View.generateViewId());
                button.setText(options.get(i).getName());
                button.setTag(options.get(i).getValue());
                row.addView(button);
                // Checks the option equal to the saved value, or the first one when nothing was
                // saved. With options 0, 1, 2 and saved 1, the second is checked; with an empty
                // saved value, the first is checked; a saved value matching none leaves the row
                // unchecked.
                if (TextUtils.equals(options.get(i).getValue(), group.getSelected()) || (i == 0 && TextUtils.isEmpty(group.getSelected()))) {
                    row.check(button.getId());
                }
            }
            container.addView(row);
            rows.add(row);
        }
        findViewById(R.id.filter_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.filter_confirm).setOnClickListener(v -> save());
    }

    /** The value picked in a row, or null when nothing is checked. */
    private String chosen(int index) {
        RadioGroup row = rows.get(index);
        // With nothing checked the id is -1 (View.NO_ID), and findViewById then returns null.
        View checked = row.findViewById(row.getCheckedRadioButtonId());
        return checked == null ? null : (String) checked.getTag();
    }

    private void save() {
        if (saving) {
            return;
        }
        Map<String, String> params = AppUtils.newParamMap();
        boolean changed = false;
        for (int i = 0; i < groups.size(); i++) {
            String value = chosen(i);
            if (value == null) {
                continue;
            }
            // Every checked row goes into the request, not only the changed ones.
            params.put(groups.get(i).getKey(), value);
            // A row that opened with no saved value counts as changed even when untouched, because
            // its preset first value differs from the empty one, unless that first value is itself
            // empty.
            if (!TextUtils.equals(value, groups.get(i).getSelected())) {
                changed = true;
            }
        }
        if (!changed) {
            dismiss();
            return;
        }
        saving = true;
        String path = matchFilter ? "/v1-1/match/setCfg" : "/live/videopa/setCfg";
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl(path), new RequestParams(params),
                new BaseJsonHandler<HttpBaseResponse>(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        saving = false;
                        // A reply other than result 1 leaves the dialog open and filterChanged
                        // false, so confirm can be pressed again.
                        if (response.getResult() != 1) {
                            AppUtils.showToast(response.getMsg());
                            return;
                        }
                        filterChanged = true;
                        dismiss();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Clearing saving here as well lets the user retry after any network, HTTP
                        // or parse failure.
                        saving = false;
                        AppUtils.showToastRes(R.string.fail_to_net);
                    }
                });
    }

    /** Whether confirm saved a choice different from the one the dialog opened with. */
    public boolean isFilterChanged() {
        return filterChanged;
    }
}
