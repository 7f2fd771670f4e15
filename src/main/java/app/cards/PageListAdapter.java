/*
 * Shows a fixed list of pre-built Views as ViewPager pages. On instantiation each page's View is
 * added to the container and returned as its own key. isViewFromObject matches that key by
 * identity, and destroyItem removes the View again.
 */
package app.cards;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import androidx.viewpager.widget.PagerAdapter;

public class PageListAdapter extends PagerAdapter {
    private ArrayList views;

    public PageListAdapter(ArrayList arrayList) {
        this.views = arrayList;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) this.views.get(i));
    }

    @Override
    public int getCount() {
        return this.views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        viewGroup.addView((View) this.views.get(i));
        return this.views.get(i);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
