/*
 * Base adapter for single-layout RecyclerView lists: every holder is inflated from layoutId
 * through CardViewHolder.create. On each bind it installs click and long-click listeners, then
 * passes the item to the subclass's bindItem. Listeners look up the holder's current adapter
 * position when tapped, not the position it was bound at, so taps after inserts or removals report
 * the current item. Taps on holders with no position are dropped. The OnItemEventListener receives
 * the first parent the adapter inflated into.
 */
package com.qy.viso.find.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 基于{@link RecyclerView}的一个简单实现的，
 * 可复用的列表适配器，完成Item的view绑定和事件的传递，使用时对指定的layoutItemId视图进行bind赋值即可。<br/>
 *
 */
public abstract class UniversalRecyclerAdapter extends RecyclerView.Adapter<CardViewHolder> {

    protected ViewGroup parentGroup;
    /**
     * Overwritten by every onCreateViewHolder call, so it only ever refers to the most recently
     * created holder.
     */
    protected CardViewHolder lastViewHolder;
    private OnItemEventListener itemListener;
    /**
     * getItem and getItemCount accept a null list and report no items.
     */
    protected List items;
    protected LayoutInflater inflater;
    protected int layoutId;
    protected Context context;

    public UniversalRecyclerAdapter(Context context, List items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.items = items;
    }

    /**
     * 绑定item视图中的数据
     *
     * @param holder 实例视图缓存对象
     * @param item   item数据对象
     */
    public abstract void bindItem(CardViewHolder holder, Object item);

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        bindItemView(holder, position);
    }

    protected final int getPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }

    /**
     * Subclasses return false to skip installing click listeners for a position.
     */
    protected boolean isItemClickable(int position) {
        return true;
    }

    public void bindItemView(CardViewHolder holder, int position) {
        Log.d("RecyclerViewUniversal", "onBindViewHolder");
        // Listeners are installed before bindItem runs, so a subclass can set its own listeners on
        // itemView and override them.
        setItemListeners(position, holder);
        bindItem(holder, items.get(position));
    }


    @Override
    public final CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("RecyclerViewUniversal", "onCreateViewHolder");
        lastViewHolder = CardViewHolder.create(context, null, parent, layoutId);
        // Keeps the first parent seen; later calls never replace it.
        if (parentGroup == null) {
            parentGroup = parent;
        }
        return lastViewHolder;
    }

    protected void setItemListeners(final int position, final CardViewHolder holder) {
        if (isItemClickable(position)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        // Read at tap time because the position captured at bind time goes stale
                        // after items move.
                        final int position = getPosition(holder);
                        if (position != RecyclerView.NO_POSITION) {
                            itemListener.onItemClick(parentGroup, v, items.get(position), position);
                        }
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemListener != null) {
                        final int position = getPosition(holder);
                        if (position == RecyclerView.NO_POSITION) {
                            return false;
                        }
                        // The listener's result decides whether the long press is consumed. With
                        // no listener or no position, false lets the system treat the press as
                        // unhandled.
                        return itemListener.onItemLongClick(parentGroup, v, items.get(position), position);
                    } else {
                        return false;
                    }
                }
            });
        }

    }

    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing: position 3 on a three-item list
        // gives null.
        if (position > -1 && items != null && items.size() > position) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * The listener can be set or replaced at any time, since the click handlers read this field
     * only when tapped. It returns the adapter so calls can be chained.
     */
    public final UniversalRecyclerAdapter setItemListener(OnItemEventListener listener) {
        this.itemListener = listener;
        return this;
    }

    /**
     * RecyclerView的Item事件监听对象，完成android Item的点击，以及长按事件的传递
     */
    public interface OnItemEventListener {

        void onItemClick(ViewGroup parentView, View clickedView, Object data, int position);

        boolean onItemLongClick(ViewGroup parentView, View clickedView, Object data, int position);
    }
}
