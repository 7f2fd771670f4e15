/*
 * Adapter that reports Integer.MAX_VALUE items and folds each position onto its copied list with a
 * modulo, so the list repeats across positions. Binding loads the item's getTalnevia() value
 * through loadImage. It also wires a click that hands the raw adapter position, not the list
 * index, to the listener. Holders expose setActive, which CarouselView uses to dim every item
 * except the centred one.
 */
package com.qy.viso.find.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.chat.moko.R;
import com.qy.viso.common.bean.HomeUserListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图适配器
 * 用于可复用图片的无限轮播显示
 */
public class CarouselAdapter extends RecyclerView.Adapter {
    
    /**
     * Holds HomeUserListBean.DataBean elements; bindItem casts each one, so any other element type
     * fails with ClassCastException when bound.
     */
    private List items = new ArrayList();

    private OnItemClickListener itemClickListener;
    
    /**
     * 项目点击回调接口
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    
    public static class CarouselViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private View container;

        
        public CarouselViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_carousel_image);
            container = itemView.findViewById(R.id.container_carousel);
        }


        /**
         * Glide loads a String as a path or URL and an Integer as a resource id, both with CircleCrop.
         * Anything else, null included, shows a fixed drawable.
         */
        public void loadImage(Object image) {
            if (image instanceof String) {
                String urlString = (String) image;
                Glide.with(itemView.getContext())
                        .load(urlString)
                        .transform(new CircleCrop())
                        .into(imageView);
            } else if (image instanceof Integer) {
                Integer resourceId = (Integer) image;
                Glide.with(itemView.getContext())
                        .load(resourceId)
                        .transform(new CircleCrop())
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.ic_animal_bg);
            }
        }
        

        public void setActive(boolean active) {
            // Fades the whole container, with inactive items at 0.3.
            float alpha = active ? 1.0f : 0.3f;
            container.setAlpha(alpha);

        }


        public void setHighlighted(boolean highlighted) {
        }
    }
    
    public void bindItem(CarouselViewHolder holder, final int position) {
        if (items.isEmpty()) return;

        int itemCount = items.size();
        // Example: 3 items and position 1000 give index 1. An empty list binds nothing.
        int index = position % itemCount;

        HomeUserListBean.DataBean dataBean = (HomeUserListBean.DataBean) items.get(index);
        holder.loadImage(dataBean.getTalnevia());

        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // Passes the unbounded position captured at bind time; CarouselView reduces it
                // with % list size.
                itemClickListener.onItemClick(position);
            }
        });
    }
    
    @Override
    public CarouselViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_carousel, parent, false);
        return new CarouselViewHolder(itemView);
    }
    
    public void setItems(List items) {
        // Copies the given list, with null becoming empty, then rebinds every visible holder.
        this.items = (items != null) ? new ArrayList(items) : new ArrayList();
        notifyDataSetChanged();
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
    
    @Override
    public int getItemCount() {
        // The count does not depend on the list, even when it is empty, so positions run far
        // beyond the list size and bindItem's modulo maps them back.
        return Integer.MAX_VALUE;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates CarouselViewHolder.
        bindItem((CarouselViewHolder) holder, position);
    }
}
