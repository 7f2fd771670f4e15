/*
 * Ties three fragment pages to three tab TextViews and keeps them in sync both ways. A tab tap
 * moves the pager, and a page change reruns selectTab, which bolds the matching tab and shows sort
 * only on page 0. The starting page is set without animation, and selectTab is called for it
 * directly. On a fresh pager, moving to page 0 fires no page-change event. Sorting reaches the
 * close-friends page by searching the fragment manager for its instance.
 */
package com.qy.viso.msg.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chat.moko.R;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.msg.fragment.CloseFragment;
import com.qy.viso.msg.fragment.FansFragment;
import com.qy.viso.msg.fragment.FollowFragment;

import app.dialog.CloseFriendSortDialog;

/**
 * The contacts screen: close friends, following and fans, one page each. The "fans" extra picks
 * the first page ("0" close friends, "1" following, "2" fans); without it the close friends show.
 * On the close friends page "sort" picks their order (by level or by time).
 */
public class ContactListActivity extends BaseActivity {

    private TextView[] tabs;
    private ViewPager pager;
    private TextView sortView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        findViewById(R.id.contact_list_back).setOnClickListener(v -> finish());
        tabs = new TextView[]{
                findViewById(R.id.contact_list_tab_close),
                findViewById(R.id.contact_list_tab_follow),
                findViewById(R.id.contact_list_tab_fans)};
        sortView = findViewById(R.id.contact_list_sort);
        sortView.setOnClickListener(v -> showSortDialog());
        pager = findViewById(R.id.contact_list_pager);
        // A limit of 2 keeps all three pages alive, so the close-friends fragment is there for the
        // sort search even while another page shows.
        pager.setOffscreenPageLimit(2);
        // With BEHAVIOR_SET_USER_VISIBLE_HINT, the pages get user-visible-hint calls rather than a
        // capped lifecycle.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Positions map 0 to close friends, 1 to following and 2 to fans, in the order of
                // the tabs array. Any other position falls back to close friends.
                if (position == 1) {
                    return new FollowFragment();
                }
                if (position == 2) {
                    return new FansFragment();
                }
                return new CloseFragment();
            }

            @Override
            public int getCount() {
                // The page count follows the tab count, so a new tab also needs a matching getItem
                // case.
                return tabs.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(v -> pager.setCurrentItem(index));
        }
        // e.g. "2" opens fans, while null or any unknown value gives page 0.
        int first = pageOf(getIntent().getStringExtra("fans"));
        pager.setCurrentItem(first, false);
        selectTab(first);
    }

    private static int pageOf(String fans) {
        if ("1".equals(fans)) {
            return 1;
        }
        if ("2".equals(fans)) {
            return 2;
        }
        return 0;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        // INVISIBLE rather than GONE keeps the sort button's space, so the header does not shift
        // between pages.
        sortView.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private void showSortDialog() {
        // The close-friends fragment is found by type among the manager's fragments. If none is
        // attached, the tap does nothing.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CloseFragment) {
                final CloseFragment close = (CloseFragment) fragment;
                // The dialog receives the current sort flag and writes the user's choice back
                // through setDefaultSort.
                new CloseFriendSortDialog(this, close.isDefaultSort(), close::setDefaultSort).show();
                return;
            }
        }
    }
}
