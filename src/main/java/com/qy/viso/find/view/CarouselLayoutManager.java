/*
 * Horizontal linear layout manager that restyles every attached child after each layout pass and
 * each horizontal scroll step. The styling depends on the distance from the child's centre to the
 * RecyclerView's centre. Scale and alpha stay at 1 within a twelfth of the width, then ease along
 * a cosine curve down to 0.8 and 0.3 at half the width away. The child at full scale is raised and
 * reported as highlighted to its holder.
 */
package com.qy.viso.find.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 按與中心的距離縮放子項的橫向 LayoutManager
 */
public class CarouselLayoutManager extends LinearLayoutManager {
    private static final float MIN_SCALE = 0.8f;
    private static final float SCALE_RANGE = 1.0f - MIN_SCALE;

    
    /**
     * Set by setItemSize; computeScale and computeAlpha derive their widths from getWidth()
     * instead of reading these.
     */
    private int itemWidth = 120;
    private int itemHeight = 120;
    
    public CarouselLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }
    
    
    /**
     * 計算居中項目的縮放比例
     */
    private float computeScale(int distanceToCenter) {
        int itemWidth = getWidth() / 3;
        int halfItemWidth = itemWidth / 4;
        if (distanceToCenter <= halfItemWidth) {
            return 1.0f;
        }
        
        // Example at width 1080: itemWidth is 360 and scale stays full up to 90 px. At 270 px,
        // progress is 0.5, so scale is 1 - 0.2 * (1 - cos(pi/4)) = 0.941. From 540 px on, it stays
        // at 0.8.
        float progress = Math.min((float) distanceToCenter / (itemWidth * 1.5f), 1.0f);
        return 1.0f - (SCALE_RANGE * (float) (1.0 - Math.cos(progress * Math.PI / 2.0)));
    }
    
    /**
     * 計算項目的 Alpha 值
     */
    private float computeAlpha(int distanceToCenter) {
        int itemWidth = getWidth() / 3;
        int halfItemWidth = itemWidth / 4;
        if (distanceToCenter <= halfItemWidth) {
            return 1.0f;
        }
        
        float progress = Math.min((float) distanceToCenter / (itemWidth * 1.5f), 1.0f);
        float alphaRange = 0.7f; // 最小 alpha 0.3
        // Same curve as computeScale but with range 0.7, so 270 px at width 1080 gives 1 - 0.7 *
        // 0.293 = 0.795.
        return 1.0f - (alphaRange * (float) (1.0 - Math.cos(progress * Math.PI / 2.0)));
    }
    
    private float computeElevation(int distanceToCenter, float scale) {
        if (scale == 1.0f) {
            return 20f;
        }
        float baseElevation = 15f;
        // Shrunken items get 15 times their scale, which is 12 at the minimum of 0.8, so they stay
        // below the centred item's 20.
        return baseElevation * scale;
    }
    
    
    private void updateChildTransforms() {
        if (getChildCount() == 0) return;
        
        int centerX = getWidth() / 2;
        
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) continue;
            
            // Decorated bounds include item decorations, and the integer division truncates the
            // centre.
            int childCenterX = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2;
            int distanceToCenter = Math.abs(centerX - childCenterX);
            
            float scale = computeScale(distanceToCenter);
            float alpha = computeAlpha(distanceToCenter);
            // Full scale comes from computeScale's dead band, so items within that band count as
            // selected.
            boolean selected = (scale == 1.0f);
            
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(alpha);
            
            // The centred item's higher elevation draws it over its neighbours; the child order
            // stays the adapter's, which the layout and this loop rely on.
            float elevation = computeElevation(distanceToCenter, scale);
            child.setTranslationZ(elevation);
            child.setElevation(elevation);
            
            notifyHolderSelected(child, selected);
        }
    }
    
    
    private void notifyHolderSelected(View view, boolean selected) {
        try {
            // Attached children have the RecyclerView as their parent. Any exception, such as a
            // failed cast, is caught so the restyling loop carries on.
            RecyclerView recyclerView = (RecyclerView) view.getParent();
            if (recyclerView == null) return;
            
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder instanceof CarouselAdapter.CarouselViewHolder) {
                ((CarouselAdapter.CarouselViewHolder) holder).setHighlighted(selected);
            }
        } catch (Exception e) {
            // 忽略任何异常
        }
    }
    
    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }
    
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Restyles only after super has positioned the children.
        updateChildTransforms();
    }
    
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        // super returns the pixels actually consumed, which are passed on unchanged.
        updateChildTransforms();
        return scrolled;
    }
}
