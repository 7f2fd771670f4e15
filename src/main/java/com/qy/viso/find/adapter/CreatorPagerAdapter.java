/*
 * Supplies pager pages by asking each tab's creator to build a fragment, and keeps each built
 * fragment in a soft reference keyed by its position. getItem reuses a cached fragment while the
 * reference is still alive and otherwise creates a new one. The page count follows the tab list
 * size.
 */
package com.qy.viso.find.adapter;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qy.viso.common.bean.http.pay.CountryTab;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreatorPagerAdapter extends FragmentPagerAdapter {
    private final List<CountryTab> tabs;
    /**
     * Maps an Integer position to a SoftReference of a Fragment; entries are written only when a
     * non-null fragment was built.
     */
    private final Map fragmentCache = new HashMap();

    public CreatorPagerAdapter(FragmentManager fm, List<CountryTab> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        if (fragmentCache.containsKey(position)) {
            SoftReference<Fragment> ref = (SoftReference<Fragment>) fragmentCache.get(position);
            if (ref != null) {
                Fragment fragment = ref.get();
                f = fragment;
                Log.d("xdf", "xdf find fragment " + f);
            }
        }

        // A cleared reference lands here again and rebuilds the page. A missing tab or creator
        // leaves the result null.
        if (f == null && position < tabs.size()) {
            CountryTab tab = tabs.get(position);
            if (tab != null && tab.getCreator() != null) {
                f = tab.getCreator().create(tab);
                Log.d("FindPagerAdapterV3", "xdf create fragment " + f);
                if (f != null) {
                    fragmentCache.put(position, new SoftReference<Fragment>(f));
                }
            }
        }

        return f;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }
}
