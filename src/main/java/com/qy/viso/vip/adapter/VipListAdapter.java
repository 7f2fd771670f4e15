/*
 * Binds each detail entry of the VIP list to a row from item_vip_list_item, loading its icon and
 * showing its title and subtitle.
 */
package com.qy.viso.vip.adapter;

import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.qy.viso.common.bean.http.VipResponse;

import app.util.ImageLoader;

public class VipListAdapter extends BaseQuickAdapter<VipResponse.DetailListBean, BaseViewHolder> {

    public VipListAdapter() {
        super(R.layout.item_vip_list_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, VipResponse.DetailListBean item) {
        ImageView ivUserIcon = holder.getView(R.id.iv_photo);

        TextView tv_nickname = (TextView) holder.getView(R.id.tv_nickname);
        TextView tvSign = (TextView) holder.getView(R.id.tvSign);
        ImageLoader.loadDefaultImage(ivUserIcon, item.getIcon());
        // Html.fromHtml turns markup in the title and subtitle into styled text, so the server can
        // send formatting tags in these fields.
        tv_nickname.setText(Html.fromHtml(item.getTitle()));
        tvSign.setText(Html.fromHtml(item.getSub_title()));
        ImageLoader.loadDefaultImage(ivUserIcon, item.getIcon());
    }


}
