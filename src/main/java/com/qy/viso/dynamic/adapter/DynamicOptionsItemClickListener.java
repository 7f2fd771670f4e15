/*
 * Dispatches a tap in the options dialog, by the tapped view's id, to the adapter's block, report
 * or delete flow. The dialog is dismissed first, so an id that matches none of these only closes
 * it.
 */
package com.qy.viso.dynamic.adapter;

import android.view.View;

import com.chat.moko.R;

import dialog.OptionsDialog;

class DynamicOptionsItemClickListener implements View.OnClickListener {
    final DynamicOptionsClickListener listener;
    final OptionsDialog dialog;

    DynamicOptionsItemClickListener(DynamicOptionsClickListener listener, OptionsDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (view.getId() == R.id.dialog_dynamic_item_options_noun) {
            listener.adapter.blockUser(listener.dynamic);
        } else if (view.getId() == R.id.dialog_dynamic_item_options_report) {
            listener.adapter.reportDynamic(listener.dynamic.getDynamic_id());
        }else if(view.getId() == R.id.dialog_dynamic_item_options_delete) {
            // The position is read at tap time rather than at bind time, so it accounts for rows
            // added or removed since the options button was bound.
            listener.adapter.confirmDelete(listener.holder.getAdapterPosition(), listener.dynamic);
        }
    }
}
