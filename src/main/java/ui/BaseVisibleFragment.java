/*
 * Tracks whether the fragment is visible to the user through the user-visible hint, and starts
 * activities through the host activity with a slide-in-from-right transition.
 */
package ui;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.chat.ActivityTransitions;

public abstract class BaseVisibleFragment extends Fragment {
    protected boolean visible;
    protected boolean initialized;

    /**
     * Hook for subclasses; markVisible calls it after setting visible to true.
     */
    public void onVisible() {
    }

    protected void onInvisible() {
        this.visible = false;
    }

    protected void markVisible() {
        this.visible = true;
        this.onVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint()) {
            this.markVisible();
        } else {
            this.onInvisible();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // When the fragment is not added or has no activity, the intent is not started and
        // super.startActivity is never called.
        if (isAdded()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.startActivity(intent);
                ActivityTransitions.enterFromRight(activity);
            }
        }
    }
}
