package com.qy.viso.pay.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.qy.viso.common.bean.http.pay.VipBanearBeanGoldAgentData;

/**
 * The gold agents of the wallet screen: each row names an agent, and its chat button is a child
 * click the screen handles.
 */
public class RecyGoldAgentAdapter extends BaseQuickAdapter<VipBanearBeanGoldAgentData, BaseViewHolder> {

    public RecyGoldAgentAdapter() {
        super(R.layout.item_gold_agent, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, VipBanearBeanGoldAgentData item) {
        helper.setText(R.id.tv_gold_agent_name, item.getNickname());
        helper.addOnClickListener(R.id.btn_chat);
    }
}
