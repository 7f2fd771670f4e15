// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): the entity type
// a BaseMultiItemQuickAdapter picks its item layout by.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
