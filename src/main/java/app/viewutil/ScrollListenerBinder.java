package app.viewutil;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import app.listener.OffsetListener;
import app.refresh.RefreshHost;

/**
 * Links a refresh content to an app bar inside it: pulling down is allowed only while the bar is
 * fully expanded, and pulling up only while it is fully collapsed.
 */
public class ScrollListenerBinder {

    public static void bind(View content, RefreshHost host, final OffsetListener listener) {
        if (!(content instanceof CoordinatorLayout)) {
            return;
        }
        ViewGroup layout = (ViewGroup) content;
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            View child = layout.getChildAt(i);
            if (child instanceof AppBarLayout) {
                ((AppBarLayout) child).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        listener.setPullEnabled(verticalOffset >= 0,
                                appBarLayout.getTotalScrollRange() + verticalOffset <= 0);
                    }
                });
            }
        }
    }
}
