package com.qy.viso.find.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one card row of UniversalRecyclerAdapter. Views are looked up once by id and kept, so
 * rebinding a recycled card does not search the view tree again.
 */
public class CardViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final Context context;

    private CardViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    /**
     * Wraps the given view, or inflates layoutId into parent (not attached) when the view is null.
     */
    public static CardViewHolder create(Context context, View view, ViewGroup parent, int layoutId) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        return new CardViewHolder(context, view);
    }

    public Context getContext() {
        return context;
    }

    /**
     * The view with this id inside the card, or null when the card has none.
     */
    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return view;
    }

    /**
     * Sets the text of the TextView with this id; ids of other views or missing ids are skipped.
     */
    public CardViewHolder setText(int viewId, CharSequence text) {
        View view = getView(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }
}
