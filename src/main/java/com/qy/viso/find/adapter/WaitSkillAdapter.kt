/*
 * Binds each SkillBean's name to tv_skil, in a row layout chosen by whoever creates the adapter.
 */
package com.qy.viso.find.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chat.moko.R
import com.qy.viso.common.bean.SkillBean

class WaitSkillAdapter(layoutResId: Int) :
    BaseQuickAdapter<SkillBean, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: SkillBean) {
        helper.setText(R.id.tv_skil, item.name)
    }
}
