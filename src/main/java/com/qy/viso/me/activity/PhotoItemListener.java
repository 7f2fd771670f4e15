package com.qy.viso.me.activity;

import android.view.View;

import com.qy.viso.me.view.TalneviaPickDialog;

/**
 * Tap on an album photo of the edit-profile screen: opens the replace/delete menu for the photo
 * at the bound position (PhotoItemMenuListener does the work).
 */
class PhotoItemListener implements View.OnClickListener {
    final EditUserActivity.PhotoAdapter adapter;
    final int position;
    EditUserActivity activity;

    PhotoItemListener(EditUserActivity.PhotoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        activity = (EditUserActivity) view.getContext();
        TalneviaPickDialog dialog = new TalneviaPickDialog(activity);
        dialog.setup(false, new PhotoItemMenuListener(this, dialog));
        dialog.show();
    }
}
