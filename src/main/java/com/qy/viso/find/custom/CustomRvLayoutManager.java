/*
 * Piles the last few adapter items as centered cards, with the last item on top at full size. Each
 * card beneath shrinks by CardInitializer.scaleStep and moves down by translateStep per level, and
 * the bottom card copies the level of the one above it so the two overlap exactly.
 */
package com.qy.viso.find.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.card.CardInitializer;

public class CustomRvLayoutManager extends RecyclerView.LayoutManager {

    private Context context;

    public CustomRvLayoutManager(Context context) {
        this.context = context;
    }

    /**
     * 子 View 默认宽高均为 wrap_content
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 居中叠放末尾的卡片，层级越深缩放越小并向下平移
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Each layout pass scraps every child and rebuilds the pile, so card placement depends
        // only on the item count.
        detachAndScrapAttachedViews(recycler);
        int itemCount = getItemCount();
        //少于4个时全部摆放，否则只摆放最后 visibleCount 个。
        int beginIndex = itemCount - (itemCount < 4 ? itemCount : CardInitializer.visibleCount);
        for (int i = beginIndex; i < itemCount; i++) {
            View view = recycler.getViewForPosition(i);
            if (view != null) {
                addView(view);
                measureChildWithMargins(view, 0, 0);
                int width = getDecoratedMeasuredWidth(view);
                int height = getDecoratedMeasuredHeight(view);
                int left = (getWidth() - width) / 2;
                int top = (getHeight() - height) / 2;
                //传入摆放view
                layoutDecoratedWithMargins(view, left, top, left + width, top + height);
                // Level 0 is the last item and stays unscaled; any level at or above
                // visibleCount-1 drops by one, so the bottom two cards both get scale 1 -
                // scaleStep*(visibleCount-2) and the same downward offset.
                int level = itemCount - i - 1;
                if (level > 0) {
                    //最底层与上一层保持相同的缩放和偏移
                    if (level >= CardInitializer.visibleCount - 1) {
                        level = level - 1;
                    }
                    float scale = 1 - CardInitializer.scaleStep * level;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setTranslationY(CardInitializer.translateStep * level);
                }
            }
        }
    }
}
