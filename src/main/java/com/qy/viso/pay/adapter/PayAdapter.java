package com.qy.viso.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.qy.viso.common.bean.pay.Pay;
import com.qy.viso.common.bean.pay.PayBase;

import java.util.List;

import listener.OnPayPkgConfirmListener;

/**
 * The coin price grid of the wallet: one cell per Play-priced product with its coins, price and
 * tip. A tap starts the purchase through the listener and asks for a fresh price of that product.
 */
public class PayAdapter extends RecyclerView.Adapter<PayAdapter.Holder> {

    /** Told the product id of a tapped cell, so its price can be refreshed. */
    public interface PayAdapterClickListener {
        void onClick(String productId);
    }

    private Context context;
    private final List<PayBase> list;
    private OnPayPkgConfirmListener listener;
    private PayAdapterClickListener clickListener;

    public PayAdapter(Context context, List<PayBase> list, OnPayPkgConfirmListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    public void setClickListener(PayAdapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** Shows a new price for the product; the caller refreshes the list. */
    public void updatePrice(String productId, String price) {
        for (PayBase item : list) {
            if (item instanceof Pay && TextUtils.equals(productId, item.getProduct_id())) {
                ((Pay) item).setPrice(price);
            }
        }
    }

    /** Drops the screen's references when it is destroyed. */
    public void release() {
        context = null;
        listener = null;
        clickListener = null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_price, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final PayBase item = list.get(position);
        Pay pay = item instanceof Pay ? (Pay) item : null;
        holder.coin.setText(pay != null ? pay.getReference_name() : item.getProduct_id());
        holder.price.setText(pay != null ? pay.getPrice() : "");
        boolean hasTips = pay != null && !TextUtils.isEmpty(pay.getTips());
        holder.tips.setVisibility(hasTips ? View.VISIBLE : View.GONE);
        holder.tips.setText(hasTips ? pay.getTips() : "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(item.getProduct_id());
                }
                if (listener != null) {
                    listener.onPayPkgClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView coin;
        final TextView price;
        final TextView tips;

        Holder(View view) {
            super(view);
            coin = view.findViewById(R.id.item_pay_coin);
            price = view.findViewById(R.id.item_pay_price);
            tips = view.findViewById(R.id.item_pay_tips);
        }
    }
}
