package com.qy.viso.me.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.viso.me.adapter.FeaturesAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A short, non-scrolling grid of profile labels (skills or hobby tags), three to a row, each
 * shown through FeaturesAdapter.
 */
public class UserInfoRecyclerView extends RecyclerView {
    private static final int SPAN = 3;
    private final FeaturesAdapter adapter;

    public UserInfoRecyclerView(Context context) {
        this(context, null);
    }

    public UserInfoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, SPAN) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        setNestedScrollingEnabled(false);
        adapter = new FeaturesAdapter(new ArrayList());
        setAdapter(adapter);
    }

    /** Shows the labels (FeaturesAdapter.FeatureItem each) and makes the view visible. */
    public void setData(List items) {
        adapter.setNewData(new ArrayList(items));
        setVisibility(VISIBLE);
    }

    /** No labels: the grid is emptied and hidden. */
    public void showEmpty() {
        adapter.setNewData(new ArrayList());
        setVisibility(GONE);
    }
}
