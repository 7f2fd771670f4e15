/*
 * Handles the choice made in a photo's action dialog. After closing the dialog, pick_image
 * replaces the photo at the item's position; pick_delete removes that position from both photoKeys
 * and photoList and marks the album dirty.
 */
package com.qy.viso.me.activity;

import android.view.View;

import com.chat.moko.R;
import com.qy.viso.me.view.TalneviaPickDialog;

class PhotoItemMenuListener implements View.OnClickListener {
    final PhotoItemListener itemListener;
    final TalneviaPickDialog dialog;
    PhotoItemMenuListener(PhotoItemListener itemListener, TalneviaPickDialog dialog){
        this.itemListener = itemListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (view.getId() == R.id.pick_image) {

            itemListener.activity.pickPhoto(itemListener.position, true);
        } else if (view.getId() == R.id.pick_delete) {
            itemListener.activity.photoKeys.remove(itemListener.position);
            itemListener.activity.photoList.remove(itemListener.position);
            itemListener.activity.photoAdapter.notifyItemRemoved(itemListener.position);
            // Rebinding from the removed index onward refreshes the positions captured by the
            // later items' click listeners.
            itemListener.activity.photoAdapter.notifyItemRangeChanged(itemListener.position, itemListener.adapter.getItemCount() - itemListener.position);
            itemListener.activity.dirty = true;
        }
    }
}
