package app.home2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.chat.moko.R;

import app.banner.FilterHolder;
import app.banner.FilterParams;

/**
 * Home page of the users nearby: hosts the "nearby" list of FindChildFragment, which lays itself
 * out in two columns under this host. The language/region filter of the enclosing home tab, when
 * it has one, applies to the list.
 */
public class NearbyTabFragment extends FindListFragment implements FilterHolder {
    private static final String LIST_TAG = "nearby_list";

    public static NearbyTabFragment newInstance() {
        return new NearbyTabFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(R.id.nearby_tab_container);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentByTag(LIST_TAG) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(view.getId(), FindChildFragment.newInstance("nearby"), LIST_TAG)
                    .commitNowAllowingStateLoss();
        }
    }

    @Override
    public FilterParams getFilter() {
        Fragment parent = getParentFragment();
        return parent instanceof FilterHolder ? ((FilterHolder) parent).getFilter() : null;
    }
}
