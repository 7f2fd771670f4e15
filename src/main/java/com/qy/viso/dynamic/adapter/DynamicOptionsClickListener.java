/*
 * Opens the options dialog for one moment row, passing the author's uid to OptionsDialog and
 * wiring its choices to DynamicOptionsItemClickListener, which reads this object's adapter,
 * dynamic and holder.
 */
package com.qy.viso.dynamic.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.qy.viso.common.bean.dynamic.Dynamic;

import dialog.OptionsDialog;

class DynamicOptionsClickListener implements View.OnClickListener {
    /**
     * The holder is kept so that the delete option can read the row's current adapter position.
     */
    final BaseViewHolder holder;
    final Dynamic dynamic;
    final DynamicListAdapter adapter;

    DynamicOptionsClickListener(DynamicListAdapter adapter, Dynamic dynamic, BaseViewHolder holder) {
        this.adapter = adapter;
        this.dynamic = dynamic;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        final OptionsDialog dialog = new OptionsDialog(adapter.context,dynamic.getUid());
        dialog.setOnOptionClickListener(new DynamicOptionsItemClickListener(this, dialog));
        dialog.show();
    }
}
