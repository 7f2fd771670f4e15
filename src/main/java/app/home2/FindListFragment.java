package app.home2;

import androidx.fragment.app.Fragment;

import com.qy.viso.main.fragment.BaseFragment;

/**
 * A home tab page that hosts a FindChildFragment (a list of recommended users) as its child.
 * When its tab is selected the hosted list loads, if it has not loaded yet.
 */
public abstract class FindListFragment extends BaseFragment {

    /** The hosted list, or null before it is added. */
    protected FindChildFragment getListFragment() {
        if (!isAdded()) {
            return null;
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof FindChildFragment) {
                return (FindChildFragment) child;
            }
        }
        return null;
    }

    public void onSelected() {
        FindChildFragment list = getListFragment();
        if (list != null) {
            list.onLazyLoad();
        }
    }

    @Override
    public void scrollToTop() {
        FindChildFragment list = getListFragment();
        if (list != null) {
            list.scrollToTop();
        }
    }
}
