/*
 * Leaves the splash screen for the default main screen when the skip button is tapped.
 */
package com.qy.viso.welcome;

import android.view.View;

class SkipClickListener implements View.OnClickListener {
    final AdImageTarget target;

    SkipClickListener(AdImageTarget tgt) {
        this.target = tgt;
    }

    @Override
    public void onClick(View v) {
        // The automatic jump is cancelled first, so goNext does not run twice.
        target.callback.activity.handler.removeCallbacks(target.callback.activity.jumpRunnable);
        target.callback.activity.goNext(null, null);
    }
}
