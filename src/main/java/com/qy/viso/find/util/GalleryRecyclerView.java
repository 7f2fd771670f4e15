/*
 * RecyclerView that scales and fades each child just before drawing it, based on how far its left
 * edge sits from the left edge a centred item would have, which gives a gallery look. Scale rises
 * from minScale when an item just touches an edge to 1 in the centre. Alpha drops by 0.6 for each
 * centred-left distance of offset.
 */
package com.qy.viso.find.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GalleryRecyclerView extends RecyclerView {

    //缩放间隔
    private int intervalDistance = 0;
    //item最小缩放比例
    private float minScale = 0.5f;

    public GalleryRecyclerView(Context context) {
        super(context);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 控制item的缩放，实现画廊效果
     * item离中心越远，缩放越小
     */
    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        /**
         * 当前item去掉内边距后的宽度
         */
        int childWidth = child.getWidth() - child.getPaddingLeft() - child.getPaddingRight();
        /**
         * 当前item去掉内边距后的高度
         */
        int childHeight = child.getHeight() - child.getPaddingTop() - child.getPaddingBottom();
        //item不比RecyclerView窄时不做变换
        if (getWidth() <= child.getWidth()) {
            // Children at least as wide as the RecyclerView are drawn with whatever scale and
            // alpha they already have.
            return super.drawChild(canvas, child, drawingTime);
        }
        /**
         * 当前居中item的左边点到屏幕左面的距离
         */
        int oldChildLeft = (getWidth() - childWidth) / 2;
        /**
         * 需要加载的View，在RecyclerView中的左上角,x轴的距离
         */
        int childLeft = child.getLeft();
        /**
         * 当前item的缩放率
         */
        float newScale;
        /**
         * alpha也动画
         */
        float curAppa;
        /**
         * 用于计算缩放率的距离
         */
        float newScaleDx;
        /**
         * 当前item左边与居中item左边的偏移
         */
        int dx = childLeft - oldChildLeft;
        //越偏离居中位置越透明
        curAppa = 1.0f - Math.abs(dx) * 0.6f / oldChildLeft;
        // getLeft is the layout position, which setScaleX does not change, so the result does not
        // feed back on itself. Example: width 1080, childWidth 600 and minScale 0.5 give
        // oldChildLeft 240. At left 240 (centred), both branches give 0.5*2*840/1680+0.5 = 1.0. At
        // left -600 or 1080 the scale is 0.5. At left 0, alpha is 1 - 240*0.6/240 = 0.4.
        if (childLeft <= oldChildLeft) {//左侧取值范围为 0.5 - 1
            newScaleDx = childLeft + childWidth;
            newScale = (1.0f - minScale) * 2 * newScaleDx / (getWidth() + childWidth) + minScale;
        } else {//右侧取值范围 1 - 0.5
            newScaleDx = getWidth() - childLeft;
            newScale = (1.0f - minScale) * 2 * newScaleDx / (getWidth() + childWidth) + minScale;
        }
        /**
         * 以自身中心为缩放中心
         */
        child.setPivotX(child.getWidth() / 2);
        child.setPivotY((child.getHeight() / 2));
        //缩放
        child.setScaleX(newScale);
        child.setScaleY(newScale);
        //透明
        child.setAlpha(curAppa);
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * 获取默认缩放间隔
     */
    public int getIntervalDistance() {
        return intervalDistance;
    }
}
