// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView):
// wraps a tab title and places a badge view (a dot or count) against an edge of the title or its
// text, offset as its x and y rules say. The rules are the app's app.badge.BadgeOffset, the type it
// keeps for this library's badge rule. With auto-cancel on, selecting the tab removes the badge.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import app.badge.BadgeOffset;

public class BadgePagerTitleView extends FrameLayout implements IMeasurablePagerTitleView {

    private IPagerTitleView mInnerPagerTitleView;
    private View mBadgeView;
    private boolean mAutoCancelBadge = true;
    private BadgeOffset mXBadgeRule;
    private BadgeOffset mYBadgeRule;

    public BadgePagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (mInnerPagerTitleView != null) {
            mInnerPagerTitleView.onSelected(index, totalCount);
        }
        if (mAutoCancelBadge) {
            setBadgeView(null);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (mInnerPagerTitleView != null) {
            mInnerPagerTitleView.onDeselected(index, totalCount);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if (mInnerPagerTitleView != null) {
            mInnerPagerTitleView.onLeave(index, totalCount, leavePercent, leftToRight);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (mInnerPagerTitleView != null) {
            mInnerPagerTitleView.onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!(mInnerPagerTitleView instanceof View) || mBadgeView == null) {
            return;
        }
        View inner = (View) mInnerPagerTitleView;
        int contentLeft = inner.getLeft();
        int contentRight = inner.getRight();
        if (mInnerPagerTitleView instanceof IMeasurablePagerTitleView) {
            contentLeft = ((IMeasurablePagerTitleView) mInnerPagerTitleView).getContentLeft();
            contentRight = ((IMeasurablePagerTitleView) mInnerPagerTitleView).getContentRight();
        }
        int contentTop = inner.getTop();
        int contentBottom = inner.getBottom();
        // For a TextView the stub centres one line height in the inner view as content top and
        // bottom; the library instead reads getContentTop and getContentBottom of a measurable
        // inner title.
        if (inner instanceof TextView) {
            int lineHeight = ((TextView) inner).getLineHeight();
            contentTop = inner.getTop() + (inner.getHeight() - lineHeight) / 2;
            contentBottom = contentTop + lineHeight;
        }
        int x = mXBadgeRule == null ? mBadgeView.getLeft()
                : edge(mXBadgeRule.getAnchor(), inner, contentLeft, contentTop, contentRight, contentBottom) + mXBadgeRule.getOffset();
        int y = mYBadgeRule == null ? mBadgeView.getTop()
                : edge(mYBadgeRule.getAnchor(), inner, contentLeft, contentTop, contentRight, contentBottom) + mYBadgeRule.getOffset();
        mBadgeView.offsetLeftAndRight(x - mBadgeView.getLeft());
        mBadgeView.offsetTopAndBottom(y - mBadgeView.getTop());
    }

    private static int edge(BadgeAnchor anchor, View inner, int cl, int ct, int cr, int cb) {
        switch (anchor) {
            case LEFT: return inner.getLeft();
            case TOP: return inner.getTop();
            case RIGHT: return inner.getRight();
            case BOTTOM: return inner.getBottom();
            case CONTENT_LEFT: return cl;
            case CONTENT_TOP: return ct;
            case CONTENT_RIGHT: return cr;
            case CONTENT_BOTTOM: return cb;
            case CENTER_X: return inner.getLeft() + inner.getWidth() / 2;
            default: return inner.getTop() + inner.getHeight() / 2;
        }
    }

    @Override
    public int getContentLeft() {
        if (mInnerPagerTitleView instanceof IMeasurablePagerTitleView) {
            return getLeft() + ((IMeasurablePagerTitleView) mInnerPagerTitleView).getContentLeft();
        }
        return getLeft();
    }

    @Override
    public int getContentRight() {
        if (mInnerPagerTitleView instanceof IMeasurablePagerTitleView) {
            return getLeft() + ((IMeasurablePagerTitleView) mInnerPagerTitleView).getContentRight();
        }
        return getRight();
    }

    public IPagerTitleView getInnerPagerTitleView() {
        return mInnerPagerTitleView;
    }

    public void setInnerPagerTitleView(IPagerTitleView innerPagerTitleView) {
        if (mInnerPagerTitleView == innerPagerTitleView) {
            return;
        }
        mInnerPagerTitleView = innerPagerTitleView;
        rebuild();
    }

    public View getBadgeView() {
        return mBadgeView;
    }

    public void setBadgeView(View badgeView) {
        if (mBadgeView == badgeView) {
            return;
        }
        mBadgeView = badgeView;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        if (mInnerPagerTitleView instanceof View) {
            addView((View) mInnerPagerTitleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mBadgeView != null) {
            addView(mBadgeView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public boolean isAutoCancelBadge() {
        return mAutoCancelBadge;
    }

    public void setAutoCancelBadge(boolean autoCancelBadge) {
        mAutoCancelBadge = autoCancelBadge;
    }

    public BadgeOffset getXBadgeRule() {
        return mXBadgeRule;
    }

    /**
     * The library throws IllegalArgumentException when an x rule's anchor is not a horizontal one;
     * this stub accepts any anchor.
     */
    public void setXBadgeRule(BadgeOffset badgeRule) {
        mXBadgeRule = badgeRule;
        requestLayout();
    }

    public BadgeOffset getYBadgeRule() {
        return mYBadgeRule;
    }

    /**
     * Likewise the library rejects a y rule with a horizontal anchor by throwing
     * IllegalArgumentException; this stub takes any.
     */
    public void setYBadgeRule(BadgeOffset badgeRule) {
        mYBadgeRule = badgeRule;
        requestLayout();
    }
}
