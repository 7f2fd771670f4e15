/*
 * Supplies ListView rows for a list of PresentDetailResponse.PresentDetail records: each row shows
 * the date part of the record's datetime, the amount, the mode and a coloured state label. getView
 * creates a PresentDetailHolder and inflates the row only when no recycled view is passed, stores
 * the holder as the view's tag, and fills it from the record at that position. State codes 0, 1, 2
 * and -1 map to processing, success, failure and dismissed, in blue, green, red and red.
 */
package com.qy.viso.settings.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.common.bean.http.PresentDetailResponse;

import java.util.ArrayList;

import app.util.AppUtils;

public class PresentDetailAdapter extends BaseAdapter {
    /**
     * Raw list, each element cast to PresentDetail in getView; getCount calls size() without a
     * null check, so the list must be non-null.
     */
    private ArrayList details;
    private Context context;
    public PresentDetailAdapter(Context context,ArrayList details){
        this.details=details;
        this.context=context;
    }

    private void setTextIfNotEmpty(String content,TextView textView){
        // Null or empty content leaves the TextView's current text as it is.
        if(!TextUtils.isEmpty(content)){
            textView.setText(content);
        }
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        PresentDetailHolder holder;
        if(v==null){
            holder=new PresentDetailHolder();
            v= LayoutInflater.from(context).inflate(R.layout.present_detail_item_layout,null);
            holder.date=v.findViewById(R.id.present_detail_date);
            holder.price=v.findViewById(R.id.present_detail_price);
            holder.type=v.findViewById(R.id.present_detail_type);
            holder.state=v.findViewById(R.id.present_detail_state);
            v.setTag(holder);
        }else{
            holder=(PresentDetailHolder) v.getTag();
        }
        // A null element is skipped, so the row keeps whatever its views already held.
        PresentDetailResponse.PresentDetail details=(PresentDetailResponse.PresentDetail) this.details.get(i);
        if(details!=null){
            // Keeps the text before the first space, so a value of the form date, space, time
            // shows only the date; a value without a space is kept whole.
            setTextIfNotEmpty(details.getDatetime().split(" ")[0],holder.date);
            // Concatenating with "" never yields an empty string, so the price is always written.
            setTextIfNotEmpty(details.getMoney()+"",holder.price);
            setTextIfNotEmpty(details.getMode(),holder.type);
            // Any state other than these four codes leaves the label's text and colour unchanged.
            if(details.getState()==0){
                holder.state.setText(AppUtils.getString(R.string.processing));
                holder.state.setTextColor(context.getResources().getColor(R.color.color_43b1fd));
            }else if(details.getState()==1){
                holder.state.setText(AppUtils.getString(R.string.withdraw_success));
                holder.state.setTextColor(context.getResources().getColor(R.color.color_10e000));
            }else if(details.getState()==2){
                holder.state.setText(AppUtils.getString(R.string.option_fail));
                holder.state.setTextColor(context.getResources().getColor(R.color.color_fd4343));
            }else if(details.getState()==-1){
                holder.state.setText(AppUtils.getString(R.string.dismissed));
                holder.state.setTextColor(context.getResources().getColor(R.color.color_fd4343));
            }
        }

        return v;
    }
    /**
     * Filled field by field in getView when a row is first inflated, then reused through the
     * view's tag.
     */
    class PresentDetailHolder{
        TextView date,price,type,state;
    }
}
