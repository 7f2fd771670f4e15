/*
 * Binds each WheellotteryRecordListBean to one item_wheel_lottery_record row. headurl goes into
 * iv_image through Glide, and createTime, name and luckyGood fill the time, nickname and content
 * text views.
 */
package com.qy.viso.find.adapter

import core.AppContext
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chat.moko.R
import com.google.android.material.imageview.ShapeableImageView
import com.qy.viso.live.bean.WheellotteryRecordListBean

class RotaryRankingDialogAdapter() : BaseQuickAdapter<WheellotteryRecordListBean, BaseViewHolder>(R.layout.item_wheel_lottery_record){

    override fun convert(helper: BaseViewHolder, item: WheellotteryRecordListBean) {
        val iv = helper.getView<ShapeableImageView>(R.id.iv_image)
        // Glide is given the application context, so the load is not tied to the hosting screen's
        // lifecycle.
        Glide.with(AppContext.getContext()).load(item.headurl).into(iv)
        helper.setText(R.id.tv_time,item.createTime)
        helper.setText(R.id.nick,item.name)
        helper.setText(R.id.content,item.luckyGood)
    }
}
