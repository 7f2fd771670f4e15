/*
 * Lets the user pick one of three sharing ranges and returns the choice to the calling screen. The
 * incoming int extra "value" sets which row starts checked. An inner adapter draws the rows from
 * the options list, and tapping a row moves selectedIndex and redraws. The finish button returns
 * the chosen option's type under "value" and its title under "value_name" with RESULT_OK, while
 * the back button closes without a result. onCreate must call initViews before initOptions because
 * initOptions uses listView.
 */
package com.qy.viso.dynamic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.base.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

public class DynamicOptionsActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;

    /**
     * Wires the title bar so that the back view and the right-hand text button both go to onClick;
     * the right button is made visible because it acts as the finish action.
     */
    public void initViews() {
        TextView titleTxt = (TextView) findViewById(R.id.top_title);
        titleTxt.setText(AppUtils.getString(R.string.select_sharing_range));

        View topBackView = findViewById(R.id.top_back);
        topBackView.setOnClickListener(this);

        TextView complete = (TextView) findViewById(R.id.top_right_text_btn);
        complete.setVisibility(View.VISIBLE);
        complete.setText(AppUtils.getString(R.string.finish));
        complete.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.dynamic_options_listview);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.top_back) {
            finish();
        } else if (id == R.id.top_right_text_btn) {
            // selectedIndex only ever holds 0, 1 or 2 (set in initOptions or from a tapped
            // position), so this lookup stays within the three options.
            Intent data = new Intent();
            data.putExtra("value", options.get(selectedIndex).getType());
            data.putExtra("value_name", options.get(selectedIndex).getTitle());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Rows in display order; selectedIndex refers to a row's index here, not to its type.
     */
    private List<OptionItem> options = new ArrayList<>();
    private int selectedIndex;

    private void initOptions() {
        Intent intent = getIntent();
        int value = intent.getIntExtra("value", 0);
        // Maps the incoming type to a row: type 2 gives row 0, type 0 gives row 1, and any other
        // value, including 1, gives row 2. With no extra, the default 0 checks row 1.
        if (value == 2) {
            selectedIndex = 0;
        } else if (value == 0) {
            selectedIndex = 1;
        } else {
            selectedIndex = 2;
        }

        // The order of these adds must match the mapping above; reordering them would check the
        // wrong row and return the wrong type.
        options.add(new OptionItem(2, AppUtils.getString(R.string.publicity), AppUtils.getString(R.string.everyone_can_see)));
        options.add(new OptionItem(0, AppUtils.getString(R.string.close_friends_only), ""));
        options.add(new OptionItem(1, AppUtils.getString(R.string.myself_only), ""));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Tapping the row that is already checked does nothing; otherwise the new position
                // is stored and every row is redrawn so that only one row shows the choice icon.
                if (selectedIndex == arg2) {
                    return;
                }
                selectedIndex = arg2;
                ((OptionsAdapter)listView.getAdapter()).notifyDataSetChanged();
            }
        });
        // Set after the options and the listener are ready, so the first getView already sees the
        // initial selectedIndex.
        listView.setAdapter(new OptionsAdapter(this));
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    private class OptionViewHolder {
        TextView titleView;
        TextView tipView;
        ImageView iconView;
    }

    public class OptionsAdapter extends BaseAdapter {
        private Context context;

        public OptionsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionViewHolder holder;
            View view = null;
            if (convertView == null) {
                holder = new OptionViewHolder();
                // 创建Item布局
                view = LayoutInflater.from(context).inflate(R.layout.options_item_layout, null);
                holder.titleView = (TextView) view
                        .findViewById(R.id.options_item_title);
                holder.tipView = (TextView) view.findViewById(R.id.options_item_tips);
                holder.iconView = (ImageView) view
                        .findViewById(R.id.options_item_icon);
                view.setTag(holder);
            } else {
                // A recycled row reuses the holder stored in its tag when it was first inflated.
                view = convertView;
                holder = (OptionViewHolder) view.getTag();
            }

            OptionItem item = options.get(position);
            holder.titleView.setText(item.getTitle());
            // Only the public option has a tip. An empty tip hides the view so a recycled row does
            // not show a stale tip.
            if(!TextUtils.isEmpty(item.getTip())) {
                holder.tipView.setVisibility(View.VISIBLE);
                holder.tipView.setText(item.getTip());
            } else {
                holder.tipView.setVisibility(View.GONE);
            }
            // The checked row shows the choice icon and every other row shows the plain oval.
            if (position == selectedIndex) {
                holder.iconView.setImageResource(R.drawable.choice_icon);
            } else {
                holder.iconView.setImageResource(R.drawable.shape_oval_1_d8d8d8);
            }
            return view;
        }
    }

    /**
     * One option: the type sent back to the caller, its title, and an optional tip line.
     */
    private class OptionItem {
        private int type;

        OptionItem(int type, String title, String tip) {
            this.type = type;
            this.title = title;
            this.tip = tip;
        }

        public int getType() {
            return type;
        }

        private String title;

        public String getTitle() {
            return title;
        }

        private String tip;

        public String getTip() {
            return tip;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_options);
        initViews();
        initOptions();
    }
}
