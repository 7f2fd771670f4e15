/*
 * Binds feature rows to item_userinfo_features, putting each FeatureItem's content text into its
 * text view.
 */
package com.qy.viso.me.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;

import java.util.List;

/**
 * 个人资料-特征列表adapter
 */
public class FeaturesAdapter extends BaseQuickAdapter<FeaturesAdapter.FeatureItem, BaseViewHolder> {

    /**
     * Rows need only getContent, so any type that exposes text can be listed.
     */
    public interface FeatureItem {
         String getContent();

    }
    public FeaturesAdapter(List data) {
        super(R.layout.item_userinfo_features,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FeatureItem item) {

        helper.setText(R.id.item_userinfo_features, item.getContent());
    }
}
