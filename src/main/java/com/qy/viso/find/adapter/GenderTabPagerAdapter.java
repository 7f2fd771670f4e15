/*
 * Builds the pages of a pager whose first page depends on the logged-in user's sex. Sex value 2
 * gives a FindChildFragment for the first tab's sid, and any other value gives a WaitFragment.
 * Later positions get a FindChildFragment for their tab's sid. Fragments are cached per position
 * in soft references and reused until cleared. The page count comes from the constructor, not from
 * the tab list.
 */
package com.qy.viso.find.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.home2.FindChildFragment;
import app.home2.WaitFragment;

import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.pay.CountryTab;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenderTabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Page count reported by getCount; it can differ from tabs.size(), which is why later
     * positions are bounds-checked.
     */
    private int tabCount;
    private Map fragmentCache = new HashMap();
    private List<CountryTab> tabs;


    public GenderTabPagerAdapter(FragmentManager fm, int npages, List<CountryTab> tabs) {
        super(fm);
        this.tabCount = npages;
        this.tabs = tabs;

    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        // The sex is read on every call, but a cached page built for an earlier sex is returned
        // until its soft reference is cleared.
        Log.d("xdf", "xdf getItem " + position + " gender " + UserLoginInfo.getInstance().getSex());
        if (fragmentCache.containsKey(position)) {
            SoftReference<Fragment> ref = (SoftReference<Fragment>) fragmentCache.get(position);
            if (ref != null) {
                Fragment fragment = ref.get();
                f = fragment;
                Log.d("xdf", "xdf find fragment " + f);
            }
        }

        if (f == null) {
            switch (position) {
                case 0:
                    if (UserLoginInfo.getInstance().getSex() == 2) {
                        // Position 0 does no bounds check, so when the sex is 2 the tab list must
                        // hold at least one entry or get throws.
                        f = FindChildFragment.newInstance(tabs.get(position).getSid());
                    } else {
                        f = WaitFragment.newInstance();
                    }
                    break;
                default:
                    if (position < tabs.size()) {
                        f = FindChildFragment.newInstance(tabs.get(position).getSid());

                    }
                    break;
            }
            // Also runs when f is null (a position past the tab list), which caches a reference to
            // null; the next call then sees a null referent and tries again.
            fragmentCache.put(position, new SoftReference<Fragment>(f));
        }

        return f;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // pages are intentionally never destroyed
    }
}
