/*
 * Shows a modal dialog that lists the items of a pay package and, when a confirm listener is
 * supplied, offers a buy button that passes the package and a source tag back to that listener.
 * The constructor does all the setup: it checks the package, then initWindow sets the layout and
 * size and calls initViews. initViews fills the title and button and fills a vertical list through
 * PkgDetailAdapter. With no listener, the same layout becomes an acknowledgement with a
 * congratulations title and a button that only dismisses.
 */
package com.qy.viso.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chat.moko.R;
import com.qy.viso.common.bean.pay.PayPkg;
import com.qy.viso.common.bean.pay.PayPkgDetail;

import java.util.List;

import listener.OnPayPkgConfirmListener;
import app.util.AppUtils;
import app.util.ImageLoader;

/**
 * 支付套餐详情对话框
 */

public class PayPkgDetailDialog extends Dialog {
    /**
     * Tag handed to the listener on confirm; it stays "pkg_detail" unless the four-argument
     * constructor receives a non-empty value.
     */
    private String source = "pkg_detail";
    private PayPkg pkg;
    private Context context;
    private OnPayPkgConfirmListener listener;

    public PayPkgDetailDialog(Context context, PayPkg pkg, OnPayPkgConfirmListener listener, String source) {
        // The three-argument constructor has already built the views by this point, which works
        // because source is only read when the OK button is clicked.
        this(context, pkg, listener);
        if (source != null && !source.isEmpty()) {
            this.source = source;
        }
    }

    public PayPkgDetailDialog(Context context, PayPkg pkg, OnPayPkgConfirmListener listener) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        this.pkg = pkg;
        this.listener = listener;
        // With no package there is nothing to show, so a toast appears and all window and view
        // setup is skipped.
        if (pkg == null) {
            AppUtils.showToastRes(R.string.failed_to_get_content);
            dismiss();
            return;
        }
        initWindow();
    }

    private void initWindow() {
        Window w = getWindow();
        if (w != null) {
            w.setContentView(R.layout.dialog_pay_pkg_detail);

            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            w.setAttributes(lp);

            initViews();

            // Back presses and outside touches are ignored, so the close view and the OK button
            // are the only ways out.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    private void initViews() {
        TextView title = findViewById(R.id.dialog_pay_pkg_detail_title);
        TextView okBtn = findViewById(R.id.dialog_pay_pkg_detail_ok);
        View close = findViewById(R.id.dialog_pay_pkg_detail_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A listener means purchase mode: the package title, plus its price formatted into the buy
        // label. Otherwise the dialog uses fixed acknowledgement strings.
        if (listener != null) {
            title.setText(pkg.getTitle());
            okBtn.setText(getContext().getString(R.string.pay_pkg_buy_price, pkg.getPrice()));
        } else {
            title.setText(AppUtils.getResString(R.string.congratulations_on_getting));
            okBtn.setText(AppUtils.getResString(R.string.iknow));
        }
        RecyclerView list = findViewById(R.id.dialog_pay_pkg_detail_list);
        LinearLayoutManager ms = new LinearLayoutManager(context);
        ms.setOrientation(RecyclerView.VERTICAL);
        list.setLayoutManager(ms);
        PkgDetailAdapter adapter = new PkgDetailAdapter(R.layout.dialog_pay_pkg_detail_item_layout, pkg.getDetail());
        list.setAdapter(adapter);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the package and source before the dialog closes; in
                // acknowledgement mode the button only dismisses.
                if (listener != null)
                    listener.onPayPkgConfirm(pkg, source);
                dismiss();
            }
        });
    }

    /**
     * Binds each PayPkgDetail row: its picture goes into the icon with a transparent placeholder
     * while loading, and its info text into the name view.
     */
    private class PkgDetailAdapter extends BaseQuickAdapter<PayPkgDetail, BaseViewHolder> {
        PkgDetailAdapter(int layoutResId, List<PayPkgDetail> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PayPkgDetail item) {
            ImageView icon = helper.getView(R.id.dialog_pay_pkg_detail_item_icon);
            ImageLoader.loadImageWithPlaceholder(icon, item.getPic(), R.color.transparent);
            helper.setText(R.id.dialog_pay_pkg_detail_item_name, item.getInfo());
        }
    }
}
