/*
 * Binds mass-message items for a BaseQuickAdapter list, choosing the text, image or voice
 * sub-layout from the item's type string ("1", "2" or "3") and filling the type label and both
 * audit labels. While an item's AniType is non-empty, it starts the frame animation on the
 * voice_bg view's background and a six-second countdown that writes the remaining seconds into the
 * type label. Otherwise it stops both. The started timer is stored as a tag on voice_bg, so a
 * later bind of the same recycled view can cancel it. Both delete buttons are registered as child
 * clicks for the adapter's item-child listener.
 */
package com.qy.viso.settings.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.qy.viso.common.bean.MassBean;

import java.util.List;

public class MassListAdapter extends BaseQuickAdapter<MassBean.DataDTO,BaseViewHolder> {
    /**
     * Replaced on every convert call, so it only refers to the timer built for the most recently
     * bound row; the tag on voice_bg is what ties a timer to its row.
     */
    private CountDownTimer countDownTimer;
    public MassListAdapter(int layoutResId, List<MassBean.DataDTO> data) {
        super(layoutResId,data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MassBean.DataDTO item) {
        // Stays empty for any other type string, which leaves the type label blank.
        String type = "";
        if("1".equals(item.getType())){
           type = item.getTmp();
           holder.setGone( R.id.voice_bg,false)
                   .setGone(R.id.mass_image_layout,false)
                   .setGone(R.id.mass_voice_layout,true);
        }else if("3".equals(item.getType())){
            // The voice label appends the row's layout position, so a row at position 2 shows the
            // voice string followed by "2".
            type = mContext.getResources().getString(R.string.msg_type_voice) + holder.getLayoutPosition();
            holder.setGone(R.id.mass_image_layout,false)
                    .setGone( R.id.voice_bg,true)
                    .setGone(R.id.mass_voice_layout,true);
        }else if("2".equals(item.getType())){
            type = mContext.getResources().getString(R.string.msg_type_img);
            holder.setGone(R.id.voice_bg,false)
                    .setGone(R.id.mass_image_layout,true)
                    .setGone(R.id.mass_voice_layout,false);
            ImageView imgMass = holder.getView(R.id.mass_image);
            Glide.with(mContext).load(item.getTmp())
                    .apply(new RequestOptions()
                            .dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(imgMass);
        }
        ImageView boltImg = holder.getView(R.id.voice_bg);
        // The cast needs voice_bg's background to be an AnimationDrawable; any other background
        // throws ClassCastException here.
        AnimationDrawable drawable = (AnimationDrawable) boltImg.getBackground();
        // 6000 ms in 1000 ms steps: onTick receives the milliseconds left and integer-divides
        // them, so 5400 shows "5s"; when the count ends the label is set back to "6s".
        countDownTimer = new CountDownTimer(6*1000,1000) {
            @Override
            public void onTick(long l) {
                holder.setText(R.id.item_mass_type,l/1000+"s");
            }

            @Override
            public void onFinish() {
                holder.setText(R.id.item_mass_type,6+"s");
            }
        };
        // An empty or null AniType stops playback: the animation stops, the timer just built
        // (never started) is cancelled, and any timer stored on this view by an earlier bind is
        // cancelled and its tag cleared.
        if(TextUtils.isEmpty(item.getAniType())){
            if(drawable.isRunning()){
                Log.i("massvoice","结束动画"+holder.getLayoutPosition());
                drawable.stop();
            }
            if(countDownTimer!=null){
                Log.i("massvoice","结束计时"+holder.getLayoutPosition());
                countDownTimer.cancel();
            }
            // The voice_bg id serves only as the tag key.
            Object runningTimer = boltImg.getTag(R.id.voice_bg);
            if(runningTimer instanceof CountDownTimer){
                ((CountDownTimer) runningTimer).cancel();
                boltImg.setTag(R.id.voice_bg,null);
            }
        }else {
            if(!drawable.isRunning()){
                Log.i("massvoice","开始动画"+holder.getLayoutPosition());
                drawable.start();
            }
            if(countDownTimer!=null){
                Log.i("massvoice","开始计时"+holder.getLayoutPosition());
                countDownTimer.start();
                // Tagging the view lets a later bind of this recycled view find and cancel this
                // timer.
                boltImg.setTag(R.id.voice_bg,countDownTimer);
            }
        }
        holder.addOnClickListener(R.id.del_mass)
                .addOnClickListener(R.id.image_delete)
                .setText(R.id.item_mass_type,type)
                .setText(R.id.item_mass_audit,item.getAudit())
                .setText(R.id.item_mass_audit2,item.getAudit());//状态
    }
}
