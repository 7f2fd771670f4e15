/*
 * Splits one list of gifts into pages of PAGE_SIZE for a ViewPager. Each page is a GridView built
 * in instantiateItem over a PageAdapter for that page's sub-list, and it is removed again in
 * destroyItem; the grid itself serves as the page's key. All pages share the one item listener,
 * which receives the tapped grid as parent and so reads the gift from that page's adapter.
 * setPrimaryItem records the page now shown, for getPrimaryItem.
 */
package com.netease.nim.uikit.business.session.module.gift;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.viso.common.bean.GiftModel;
import com.qy.viso.common.bean.http.BackpackGetResponse;

import java.util.List;

/**
 * Pages of gifts for a ViewPager: each page is a GridView of up to eight gifts (four columns)
 * showing picture, name and price (or, for a backpack gift, the count held). A tap on a gift goes
 * to the listener, whose parent's adapter holds that page's gifts.
 */
public class GiftPagerAdapter extends PagerAdapter {
    static final int PAGE_SIZE = 8;
    private static final int COLUMNS = 4;

    private final Context context;
    private final List<GiftModel> gifts;
    private final AdapterView.OnItemClickListener listener;
    private View primaryItem;

    public GiftPagerAdapter(ViewPager pager, List<GiftModel> gifts, AdapterView.OnItemClickListener listener) {
        this.context = pager.getContext();
        this.gifts = gifts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Rounds up: 17 gifts give (17 + 7) / 8 = 3 pages, 8 gifts give 1, and an empty or null
        // list gives 0.
        return gifts == null ? 0 : (gifts.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the GridView itself, so a page's view and its key are the same
        // object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        // For 17 gifts, page 2 starts at from = 16 and ends at min(24, 17) = 17, holding one gift;
        // only the last page can be short.
        int from = position * PAGE_SIZE;
        grid.setAdapter(new PageAdapter(gifts.subList(from, Math.min(from + PAGE_SIZE, gifts.size()))));
        grid.setOnItemClickListener(listener);
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // Updated on each call so getPrimaryItem returns the grid the pager shows now; it is null
        // until the pager first sets a page.
        primaryItem = (View) object;
    }

    /** The page now shown. */
    public View getPrimaryItem() {
        return primaryItem;
    }

    private final class PageAdapter extends BaseAdapter {
        private final List<GiftModel> page;

        PageAdapter(List<GiftModel> page) {
            this.page = page;
        }

        @Override
        public int getCount() {
            return page.size();
        }

        @Override
        public Object getItem(int position) {
            return page.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position within this page, not within the whole gift list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is built on each call: a 48 dp picture loaded by Glide, then the name,
            // then a price line.
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(0, ScreenUtil.dip2px(6), 0, ScreenUtil.dip2px(6));
            GiftModel gift = page.get(position);
            ImageView picture = new ImageView(context);
            int size = ScreenUtil.dip2px(48);
            cell.addView(picture, new LinearLayout.LayoutParams(size, size));
            Glide.with(context).load(gift.getGiftUrl()).into(picture);
            TextView name = new TextView(context);
            name.setText(gift.getName());
            cell.addView(name);
            TextView price = new TextView(context);
            // Backpack gifts show the count held, prefixed with ×; all other gifts show their coin
            // price.
            if (gift instanceof BackpackGetResponse.BackpackGet) {
                price.setText("×" + ((BackpackGetResponse.BackpackGet) gift).getNum());
            } else {
                price.setText(String.valueOf(gift.getCoin()));
            }
            cell.addView(price);
            return cell;
        }
    }
}
