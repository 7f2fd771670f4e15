/*
 * Binds home-list users into rows with a nickname, a flag image loaded by Glide and a star-host
 * badge.
 */
package com.qy.viso.find.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.qy.viso.common.bean.HomeUserListBean;

public class HomeAdapter extends BaseQuickAdapter<HomeUserListBean.DataBean, BaseViewHolder> {

    protected HomeAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeUserListBean.DataBean item) {
        helper.setText(R.id.item_nickname, item.getNickname());
        Glide.with(mContext).load(item.getFlag())
                .into((ImageView) helper.getView(R.id.item_flag));
        // 是否是明星主播
        helper.getView(R.id.ivStarHost).setVisibility(item.isStarHostUser() ? View.VISIBLE : View.GONE);
    }
}
