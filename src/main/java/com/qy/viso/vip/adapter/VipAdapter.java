/*
 * Fills the VIP price cards in a list: each card gets a name, moniker, description, price text and
 * optional icon from one price entry. The first three positions also get their own text colour and
 * background image. The card layout comes from item_vip_item.
 */
package com.qy.viso.vip.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.qy.viso.common.bean.http.VipResponse;

import app.util.ImageLoader;

public class VipAdapter extends BaseQuickAdapter<VipResponse.PriceList, BaseViewHolder> {

    public VipAdapter() {
        super(R.layout.item_vip_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, VipResponse.PriceList item) {
        TextView tvName = holder.getView(R.id.vip_desc);
        TextView tvPrice = holder.getView(R.id.vip_price);
        ImageView ivUserIcon = holder.getView(R.id.vip_icon);
        ImageView ivBg = holder.getView(R.id.vip_bg);
        // BaseQuickAdapter's setGone shows the view when the flag is true, so the unit label is
        // hidden only on the first card when its unit is empty.
        holder.setGone(R.id.vip_moniker_unit, holder.getAdapterPosition() != 0 || !TextUtils.isEmpty(item.getVip_moniker_unit())).setText(R.id.vip_moniker_unit, item.getVip_moniker_unit());
        holder.setText(R.id.vip_moniker, item.getVip_moniker());
        holder.setText(R.id.vip_desc, item.getDesc());
        // Card colours and background depend on the position in the list
        if (holder.getAdapterPosition() == 0) {
            holder.setTextColor(R.id.vip_desc, mContext.getColor(R.color.color_55431F));
            holder.setTextColor(R.id.vip_price, mContext.getColor(R.color.color_55431F));
            holder.setTextColor(R.id.vip_moniker, mContext.getColor(R.color.color_55431F));
            ivBg.setImageResource(R.drawable.ic_vip_card_bg1);
        } else if (1 == holder.getAdapterPosition()) {
            holder.setTextColor(R.id.vip_desc, mContext.getColor(R.color.color_2E2112));
            holder.setTextColor(R.id.vip_price, mContext.getColor(R.color.color_2E2112));
            holder.setTextColor(R.id.vip_moniker, mContext.getColor(R.color.color_2E2112));
            ivBg.setImageResource(R.drawable.ic_vip_card_bg2);
        } else if (2 == holder.getAdapterPosition()) {
            holder.setTextColor(R.id.vip_desc, mContext.getColor(R.color.color_FFD87C));
            holder.setTextColor(R.id.vip_price, mContext.getColor(R.color.color_FFD87C));
            holder.setTextColor(R.id.vip_moniker, mContext.getColor(R.color.color_FFD87C));
            ivBg.setImageResource(R.drawable.ic_vip_card_bg3);
        }

        // Without a tag, the price reads as a monthly rate, for example "30" becomes "30/"
        // followed by the month string, and an empty price leaves the text unchanged. With a tag,
        // the price and unit are joined directly, for example "98" and "/yr" give "98/yr".
        if (TextUtils.isEmpty(item.getTag())) {
            String priceStr = item.getPrice();
            if (!TextUtils.isEmpty(priceStr)) {
                tvPrice.setText(priceStr + "/" + tvPrice.getContext().getString(R.string.vip_member_month));
            }

        } else {
            tvPrice.setText(item.getPrice() + item.getUnit());
        }
        // The icon is hidden when its URL is empty, but the loader is still called with that empty
        // value.
        ivUserIcon.setVisibility(TextUtils.isEmpty(item.getVip_icon()) ? View.GONE : View.VISIBLE);
        ImageLoader.loadDefaultImage(ivUserIcon, item.getVip_icon());
    }

}
