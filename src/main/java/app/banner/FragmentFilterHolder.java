/*
 * A FilterHolder that also builds its view for a parent fragment and handles visibility and
 * refresh.
 */
package app.banner;

import android.view.View;

import androidx.fragment.app.Fragment;

public interface FragmentFilterHolder extends FilterHolder {
    View createView(Fragment parent);

    void setUserVisible(Fragment parent, boolean visible);

    void refresh();
}
