/*
 * Adapts a content view to a pull-to-refresh host. It finds the inner scrollable view, decides
 * whether a pull down or up is allowed, moves views by the pull offset, and scrolls the inner view
 * while a host animation runs. setUp resolves the scroll target and, when a header or footer is
 * given, wraps the content in a FrameLayout, moves those views into it and leaves Space
 * placeholders where they stood. updateTouch retargets the scroll view under the finger and stores
 * the touch point in the ScrollGate that canPullDown and canPullUp consult.
 * getScrollUpdateListener and onAnimationUpdate share currentOffset as the baseline that turns
 * each animated value into a scroll delta.
 */
package app.scroll;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingChild;
import androidx.legacy.widget.Space;
import androidx.viewpager.widget.ViewPager;

import app.listener.OffsetListener;
import app.refresh.PromptDialogHelper;
import app.refresh.RefreshHost;
import app.refresh.ScrollBoundary;
import app.viewutil.ScrollCheck;
import app.viewutil.ScrollListenerBinder;
import app.viewutil.ViewHelper;

import java.util.LinkedList;

public class OffsetBehavior implements PromptDialogHelper, OffsetListener, ValueAnimator.AnimatorUpdateListener {

	/**
	 * After setUp with a header or footer this is the wrapping FrameLayout, while root stays the
	 * original view.
	 */
	protected View contentView;

	protected View root;

	protected View scrollTarget;

	protected View headerView;

	protected View footerView;

	/**
	 * The last animated value already applied as scroll; each update scrolls by the difference
	 * from it.
	 */
	protected int currentOffset = 0;

	protected boolean topEnabled = true;

	protected boolean bottomEnabled = true;

	protected ScrollGate state = new ScrollGate();

	public OffsetBehavior(View view) {
		scrollTarget = view;
		root = view;
		contentView = view;
	}

	@Override
	public void setAllowNested(boolean enable) {
		state.allowNested = enable;
	}

	@Override
	public View getScrollableView() {
		return scrollTarget;
	}

	@Override
	public void updateTouch(MotionEvent event) {
		PointF touchPoint = new PointF(event.getX(), event.getY());
		// The point is shifted from event coordinates into coordinates local to contentView.
		touchPoint.offset(-contentView.getLeft(), -contentView.getTop());

		View view0 = scrollTarget;
		if (view0 != contentView) {
			// If no scrollable child is under the point, findTargetAt returns the previous target
			// unchanged.
			scrollTarget = findTargetAt(contentView, touchPoint, view0);
		}
		// The point is kept only when the target is a view inside the content.
		if (scrollTarget == contentView) {
			state.touchPoint = null;
		} else {
			state.touchPoint = touchPoint;
		}
	}

	/**
	 * A ScrollGate replaces the whole state, dropping the old touch point and allowNested; any
	 * other boundary becomes the delegate that ScrollGate then consults in place of ScrollCheck.
	 */
	@Override
	public void setScrollBoundary(ScrollBoundary scrollState) {
		if (scrollState instanceof ScrollGate) {
			state = (ScrollGate) scrollState;
		} else {
			state.delegate = scrollState;
		}
	}

	@Override
	public ValueAnimator.AnimatorUpdateListener getScrollUpdateListener(int offset) {
		// Returns a listener only if the target can still scroll toward the offset: negative needs
		// canScrollDown, positive needs canScrollUp. currentOffset becomes the baseline.
		if (scrollTarget != null && offset != 0) {
			// Example: offset -120 on a list that can still scroll down returns this and sets
			// currentOffset to -120; a null target or zero offset gets null.
			if (offset >= 0 || !ScrollCheck.canScrollDown(scrollTarget)) {
				if (offset > 0 && ScrollCheck.canScrollUp(scrollTarget)) {
					currentOffset = offset;
					return this;
				}
				return null;
			} else {
				currentOffset = offset;
				return this;
			}
		} else {
			return null;
		}
	}

	@Override
	public void setUp(RefreshHost client, View headerView0, View footerView0) {
		// The scroll target is resolved even when no header or footer is given.
		resolveScrollTarget(contentView, client);
		if (headerView0 == null && footerView0 == null) {
			return;
		}
		headerView = headerView0;
		footerView = footerView0;
		FrameLayout decorView = new FrameLayout(contentView.getContext());
		View oldView = contentView;
		// The content must leave its parent before it can be added to decorView; decorView then
		// takes its place using the content's own layout params.
		client.getRefreshLayout().getLayout().removeView(oldView);
		ViewGroup.LayoutParams params = oldView.getLayoutParams();
		// The content fills the wrapper, since -1 is MATCH_PARENT.
		decorView.addView(oldView, -1, -1);
		client.getRefreshLayout().getLayout().addView(decorView, params);
		contentView = decorView;
		if (headerView0 != null) {
			headerView0.setClickable(true);
			ViewGroup.LayoutParams headerParams = headerView0.getLayoutParams();
			ViewGroup parent = (ViewGroup) headerView0.getParent();
			int index = parent.indexOfChild(headerView0);
			parent.removeView(headerView0);
			// The placeholder takes the header's measured height so the original layout keeps its
			// gap.
			headerParams.height = ViewHelper.measureHeight(headerView0);
			Space space = new Space(contentView.getContext());
			parent.addView(space, index, headerParams);
			decorView.addView(headerView0);
		}
		if (footerView0 != null) {
			footerView0.setClickable(true);
			ViewGroup.LayoutParams footerParams = footerView0.getLayoutParams();
			ViewGroup parent = (ViewGroup) footerView0.getParent();
			int index = parent.indexOfChild(footerView0);
			parent.removeView(footerView0);
			// The params are copied before the height changes, so the footer keeps its own height
			// setting inside the wrapper.
			FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(footerParams);
			footerParams.height = ViewHelper.measureHeight(footerView0);
			Space space = new Space(contentView.getContext());
			parent.addView(space, index, footerParams);
			// 80 is Gravity.BOTTOM, which pins the footer to the bottom of the wrapper.
			params0.gravity = 80;
			decorView.addView(footerView0, params0);
		}
	}

	@Override
	public boolean canPullDown() {
		return topEnabled && state.canPullDown(contentView);
	}

	@Override
	public View getView() {
		return contentView;
	}

	/**
	 * A positive offset moves the top view and a negative one moves the bottom view; if neither
	 * applies, the whole root moves instead, otherwise root resets to 0. An id of -1 means no such
	 * view. Example: offset 50 with the top view found puts the top view and header at 50 and
	 * leaves root and footer at 0.
	 */
	@Override
	public void moveOffset(int offset, int topId, int bottomId) {
		boolean done = false;
		if (topId != -1) {
			View topView = root.findViewById(topId);
			if (topView != null) {
				if (offset > 0) {
					topView.setTranslationY(offset);
					done = true;
				} else if (topView.getTranslationY() > 0.0f) {
					topView.setTranslationY(0.0f);
				}
			}
		}
		if (bottomId != -1) {
			View bottomView = root.findViewById(bottomId);
			if (bottomView != null) {
				if (offset < 0) {
					bottomView.setTranslationY(offset);
					done = true;
				} else if (bottomView.getTranslationY() < 0f) {
					bottomView.setTranslationY(0.0f);
				}
			}
		}
		if (!done) {
			root.setTranslationY(offset);
		} else {
			root.setTranslationY(0.0f);
		}
		if (headerView != null) {
			headerView.setTranslationY(Math.max(0, offset));
		}
		if (footerView != null) {
			footerView.setTranslationY(Math.min(0, offset));
		}
	}

	@Override
	public boolean canPullUp() {
		return bottomEnabled && state.canPullUp(contentView);
	}

	@Override
	public void setPullEnabled(boolean enableTop, boolean enableBottom) {
		topEnabled = enableTop;
		bottomEnabled = enableBottom;
	}

	protected void resolveScrollTarget(View view0, RefreshHost host) {
		View lastTarget;
		View currentView = view0;
		// In edit mode listeners are not bound, but the target is still resolved.
		boolean isEditMode = contentView.isInEditMode();
		// Descends while the found view is a NestedScrollingParent but not a NestedScrollingChild,
		// binding scroll listeners at each level. The first pass may match view0 itself.
		for (lastTarget = null; lastTarget == null || ((lastTarget instanceof NestedScrollingParent) && !(lastTarget instanceof NestedScrollingChild));
				lastTarget = currentView) {
			currentView = findScrollableChild(currentView, lastTarget == null);
			// The same view coming back means it has no deeper scrollable child, so the descent
			// ends.
			if (currentView == lastTarget) {
				break;
			}
			if (!isEditMode) {
				ScrollListenerBinder.bind(currentView, host, this);
			}
		}

		View finalView = lastTarget;
		if (finalView != null) {
			scrollTarget = finalView;
		}
	}

	/**
	 * Children are checked from last to first, so the topmost drawn child under the point wins.
	 * ViewPagers and non-scrollable children are searched recursively, with the point shifted into
	 * child coordinates and shifted back afterwards. The first child hit ends the search, even if
	 * its subtree yields only bestMatch.
	 */
	protected View findTargetAt(View root, PointF point, View bestMatch) {
		if (root instanceof ViewGroup && point != null) {
			ViewGroup rootAsViewGroup = (ViewGroup) root;
			int childCount = rootAsViewGroup.getChildCount();
			PointF offset = new PointF();

			// childIndex = [childCount, 1]
			int childIndex = childCount;
			while (childIndex > 0) {
				View child = rootAsViewGroup.getChildAt(childIndex - 1);
				if (ScrollCheck.isTouchInChild(rootAsViewGroup, child, point.x, point.y, offset)) {
					if ((child instanceof ViewPager) || !ViewHelper.isScrollable(child)) {
						point.offset(offset.x, offset.y);
						View newBestMatch = findTargetAt(child, point, bestMatch);
						point.offset(-offset.x, -offset.y);
						return newBestMatch;
					} else {
						return child;
					}
				}
				childIndex --;
			}
		}
		return bestMatch;
	}

	/**
	 * Breadth-first, so the shallowest scrollable view is returned; root itself counts only when
	 * matchRoot is set, and root is returned when nothing matches.
	 */
	protected View findScrollableChild(View root, boolean matchRoot) {
		LinkedList searchList = new LinkedList();
		searchList.add(root);
		View bestMatch = null;

		while (searchList.size() > 0 && bestMatch == null) {
			View fromList = (View) searchList.poll();
			if (fromList != null) {
				if ((matchRoot || fromList != root) && ViewHelper.isScrollable(fromList)) {
					bestMatch = fromList;
				} else if (fromList instanceof ViewGroup) {
					ViewGroup group = (ViewGroup) fromList;

					for (int index = 0; index < group.getChildCount(); index ++) {
						searchList.add(group.getChildAt(index));
					}
				}
			}
		}

		if (bestMatch == null) {
			bestMatch = root;
		}

		return bestMatch;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Example: with currentOffset -120 and an animated value of -80, the target scrolls by 40.
		int value = (Integer) animation.getAnimatedValue();
		try {
			if (scrollTarget instanceof AbsListView) {
				ViewHelper.scrollListBy((AbsListView) scrollTarget, value - currentOffset);
			} else {
				scrollTarget.scrollBy(0, value - currentOffset);
			}
		} catch (Throwable ignored) {}

		// The baseline advances even if the scroll threw, so one failed update does not add its
		// delta to the next.
		currentOffset = value;
	}

}
