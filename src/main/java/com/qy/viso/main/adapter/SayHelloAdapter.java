/*
 * Binds each SkillGirlBean to an item that shows its image and a selected or unselected mark, and
 * gathers the uids of selected items into one string.
 */
package com.qy.viso.main.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.qy.viso.common.bean.http.SkillGirlResponse;

import java.util.ArrayList;
import java.util.List;

import app.util.ImageLoader;

public class SayHelloAdapter extends BaseQuickAdapter<SkillGirlResponse.SkillGirlBean, BaseViewHolder> {
    public SayHelloAdapter() {
        super(R.layout.item_sayhello_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, SkillGirlResponse.SkillGirlBean item) {
        ImageLoader.loadDefaultImage((ImageView) holder.getView(R.id.image), item.getTalnevia());
        holder.setImageResource(R.id.imageSelect, item.isSelect() ? R.drawable.icon_popup_select_sel : R.drawable.icon_popup_select_nor);
    }

    /**
     * Joins the uids of selected items in list order with commas and no trailing comma; for
     * example selected uids 5 and 9 give "5,9", and no selection gives an empty string.
     */
    public String getSelectedUids() {
        List<SkillGirlResponse.SkillGirlBean> datas = getData();
        List<String> uids = new ArrayList<>();
        StringBuilder uidss = new StringBuilder();
        for (SkillGirlResponse.SkillGirlBean data : datas) {
            if (data.isSelect()) uids.add(data.getUid() + "");
        }
        for (int i = 0; i < uids.size(); i++) {
            if (i < (uids.size() - 1)) uidss.append(uids.get(i)).append(",");
            else uidss.append(uids.get(i));
        }
        return uidss.toString();
    }
}
