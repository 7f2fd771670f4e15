/*
 * Serves fragments from one list and page titles from a parallel list of TabItemModel, both read
 * with the same index. The page count comes only from the fragment list, so the title list needs
 * at least as many entries.
 */
package app.cards;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qy.viso.utils.protocols.TabItemModel;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List fragments;
    private List tabModels;

    /**
     * The first list holds the tab models and the second the fragments.
     */
    public TabPagerAdapter(FragmentManager fragmentManager, List list, List list2) {
        super(fragmentManager);
        this.tabModels = list;
        this.fragments = list2;
    }

    @Override
    public Fragment getItem(int i) {
        return (Fragment) this.fragments.get(i);
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        super.destroyItem(viewGroup, i, obj);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return ((TabItemModel) this.tabModels.get(i)).getTabTitle();
    }
}
