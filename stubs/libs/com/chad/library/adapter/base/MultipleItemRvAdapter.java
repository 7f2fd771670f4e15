// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.MultipleItemRvAdapter):
// a BaseQuickAdapter that hands each view type to a BaseItemProvider registered in
// registerItemProvider(); subclasses call finishInitialize() from their constructor.
package com.chad.library.adapter.base;

import android.view.ViewGroup;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.util.ProviderDelegate;

import java.util.List;

public abstract class MultipleItemRvAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {

    protected ProviderDelegate mProviderDelegate;

    public MultipleItemRvAdapter(List<T> data) {
        super(data);
    }

    /** Creates the delegate and lets the subclass register its providers. */
    public void finishInitialize() {
        mProviderDelegate = new ProviderDelegate();
        registerItemProvider();
    }

    protected abstract int getViewType(T t);

    public abstract void registerItemProvider();

    @Override
    protected int getDefItemViewType(int position) {
        return getViewType(mData.get(position));
    }

    private BaseItemProvider provider(int viewType) {
        BaseItemProvider provider = mProviderDelegate.getItemProviders().get(viewType);
        if (provider == null) {
            throw new IllegalStateException("no item provider for view type " + viewType);
        }
        return provider;
    }

    @Override
    protected V onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, provider(viewType).layout());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void convert(V helper, T item) {
        BaseItemProvider provider = provider(helper.getItemViewType());
        provider.mContext = helper.itemView.getContext();
        provider.mData = mData;
        // In this stub only the provider's convert is called, while the library also wires the
        // provider's onClick and onLongClick to the item view; this stub's BaseItemProvider has
        // neither.
        provider.convert(helper, item, helper.getLayoutPosition() - getHeaderLayoutCount());
    }
}
