/*
 * Decides whether a view may be pulled down or up. A delegate, when set, answers alone; otherwise
 * ScrollCheck decides using the stored touch point, plus allowNested for pull-up.
 */
package app.scroll;

import android.graphics.PointF;
import android.view.View;

import app.refresh.ScrollBoundary;
import app.viewutil.ScrollCheck;

public class ScrollGate implements ScrollBoundary {

	public ScrollBoundary delegate;

	public PointF touchPoint;

	public boolean allowNested = true;

	@Override
	public boolean canPullDown(View view) {
		if (delegate != null) {
			return delegate.canPullDown(view);
		}
		return ScrollCheck.canPullDown(view, touchPoint);
	}

	@Override
	public boolean canPullUp(View view) {
		if (delegate != null) {
			return delegate.canPullUp(view);
		}
		return ScrollCheck.canPullUp(view, touchPoint, allowNested);
	}

}
