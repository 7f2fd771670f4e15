package com.qy.viso.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.common.bean.http.pay.RechargeDetailResponse.RechargeDetail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the recharge history: what was bought, when, and the coins it gave with its price.
 * The list is the activity's own, filled in place.
 */
public class PayDetailAdapter extends BaseAdapter {

    private final Context context;
    private final List items;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public PayDetailAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_pay_detail_row, parent, false);
        }
        RechargeDetail item = (RechargeDetail) items.get(position);
        ((TextView) view.findViewById(R.id.pay_detail_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.pay_detail_time)).setText(format.format(new Date(item.getAddtime() * 1000L)));
        String coin = "+" + item.getCoin();
        if (!TextUtils.isEmpty(item.getMoney())) {
            coin = coin + "  " + item.getMoney();
        }
        ((TextView) view.findViewById(R.id.pay_detail_coin)).setText(coin);
        return view;
    }
}
