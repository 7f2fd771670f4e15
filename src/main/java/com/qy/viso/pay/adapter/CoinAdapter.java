package com.qy.viso.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.qy.viso.common.bean.pay.PayPkg;
import com.qy.viso.common.bean.pay.PayPkgDetail;
import com.qy.viso.pay.view.PayPkgDetailDialog;

import java.util.List;

import listener.OnPayPkgConfirmListener;

/**
 * The coin package grid of the wallet. A tap opens the package's detail dialog, whose buy button
 * hands the package to the listener.
 */
public class CoinAdapter extends RecyclerView.Adapter<CoinAdapter.Holder> {

    private final Context context;
    private final List list;
    private final OnPayPkgConfirmListener listener;

    public CoinAdapter(Context context, List list, OnPayPkgConfirmListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_coin_pkg, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final PayPkg pkg = (PayPkg) list.get(position);
        holder.title.setText(pkg.getTitle());
        StringBuilder detail = new StringBuilder();
        if (pkg.getDetail() != null) {
            for (PayPkgDetail d : pkg.getDetail()) {
                if (detail.length() > 0) {
                    detail.append('\n');
                }
                detail.append(d.getInfo());
            }
        }
        holder.detail.setText(detail);
        holder.price.setText(pkg.getPrice());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PayPkgDetailDialog(context, pkg, listener, "recharge_page").show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;
        final TextView price;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.item_coin_pkg_title);
            detail = view.findViewById(R.id.item_coin_pkg_detail);
            price = view.findViewById(R.id.item_coin_pkg_price);
        }
    }
}
