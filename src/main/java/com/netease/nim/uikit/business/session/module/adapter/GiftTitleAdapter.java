package com.netease.nim.uikit.business.session.module.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;

/**
 * The row of gift category titles above the gift pages. The selected title is dark, the others
 * grey; a tap is handed to the GiftOnclick. A selected position of -1 selects none.
 */
public class GiftTitleAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private int selectedPosition;
    private GiftOnclick giftOnclick;

    public GiftTitleAdapter(int layoutResId) {
        super(layoutResId);
    }

    public void setGiftOnclick(GiftOnclick giftOnclick) {
        this.giftOnclick = giftOnclick;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(final BaseViewHolder helper, String title) {
        TextView titleView = helper.getView(R.id.im_gift_title_text);
        titleView.setText(title);
        final int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        titleView.setTextColor(titleView.getResources().getColor(
                position == selectedPosition ? R.color.black_light_333333 : R.color.gray_99));
        helper.itemView.setOnClickListener(v -> {
            if (giftOnclick != null) {
                giftOnclick.onClick(helper.getLayoutPosition() - getHeaderLayoutCount());
            }
        });
    }
}
