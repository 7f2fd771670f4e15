/*
 * Binds tool or game entries to rows, each with a name and an icon, preferring server-given text
 * and image URL and falling back to local resource ids.
 */
package com.qy.viso.agora.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.qy.viso.common.bean.GameInfo;

public class ToolAdapter extends BaseQuickAdapter<GameInfo, BaseViewHolder> {

    public ToolAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, GameInfo item) {
        // A null item leaves the row with whatever it showed before.
        if(item == null) return;
        HeadImageView icon = holder.getView(R.id.live_room_action_sheet_tool_item_icon);
        // The name is item.name when non-empty, otherwise the titleResId string, otherwise an
        // empty string.
        holder.setText(R.id.live_room_action_sheet_tool_item_name, !StringUtil.isEmpty(item.name) ? item.name :  getTitleText(holder.itemView.getContext(),item));
        // Icon order is URL, then iconResId; with neither, the image is cleared so a recycled row
        // does not keep an old icon.
        if (!StringUtil.isEmpty(item.icon)) {
            icon.loadAvatar(item.icon);
        } else if (item.iconResId != 0) {
            icon.setImageResource(item.iconResId);
        } else {
            icon.setImageDrawable(null);
        }
    }

    /**
     * A titleResId of 0 means no title resource, giving an empty string.
     */
    private String getTitleText(Context context, GameInfo item) {
        if (item.titleResId != 0) {
            return context.getString(item.titleResId);
        } else {
            return "";
        }
    }
}
