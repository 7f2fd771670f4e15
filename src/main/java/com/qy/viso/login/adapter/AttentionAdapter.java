/*
 * Binds recommended profiles into item_attention rows and turns the ones marked as selected into a
 * comma-joined uid string. Selection lives on each item's isSelect flag, so the row's check
 * styling and getSelectedUids read the same state.
 */
package com.qy.viso.login.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.qy.viso.common.bean.http.SkillGirlResponse;

import java.util.ArrayList;
import java.util.List;

import app.util.ImageLoader;

/**
 * 关注推荐列表Adapter
 **/
public class AttentionAdapter extends BaseQuickAdapter<SkillGirlResponse.SkillGirlBean, BaseViewHolder> {

    public AttentionAdapter(List<SkillGirlResponse.SkillGirlBean> data) {
        super(R.layout.item_attention, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkillGirlResponse.SkillGirlBean item) {
        ImageView ivCircular = helper.getView(R.id.item_attention_iv_circular);
        ImageLoader.loadAvatar(ivCircular, item.getTalnevia());
        // Concatenating the age with an empty string turns it into text before it is set on the
        // age view.
        helper.setText(R.id.item_attention_tv_nickname, item.getNickname())
                .setText(R.id.item_attention_tv_features, item.getSkill())
                .setText(R.id.item_attention_tv_age, item.getAge()+"")
                .setBackgroundRes(R.id.item_attention_iv_status, item.isSelect() ? R.drawable.shape_circle_check : R.drawable.shape_circle_uncheck)
                .setImageResource(R.id.item_attention_iv_status,item.isSelect() ? R.drawable.dialog_signin_ok:0);
    }

    public String getSelectedUids() {
        List<SkillGirlResponse.SkillGirlBean> girlsBeans = this.getData();
        List<String> stringList = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        // Walks the whole data list, so the uids come out in list order.
        for(SkillGirlResponse.SkillGirlBean girlsBean : girlsBeans){
           if(girlsBean.isSelect()){
               stringList.add(""+girlsBean.getUid());
           }
        }

        // Joins without a trailing comma: selected uids 12 and 30 give "12,30", and no selection
        // gives an empty string.
        for (int i = 0; i < stringList.size(); i++) {
            if (i < stringList.size() - 1) {
                stringBuilder.append(stringList.get(i)).append(",");
            } else {
                stringBuilder.append(stringList.get(i));
            }
        }
        return stringBuilder.toString();
    }
}
