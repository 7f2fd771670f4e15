package com.qy.viso.me.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.chat.moko.R;

/**
 * Bottom menu for a profile picture. For the avatar it offers a new photo and the avatar
 * guidelines; for an album photo, a replacement photo and delete. Taps go to the listener given
 * to setup, which tells the rows apart by id (pick_image, pick_talnevia_h5, pick_delete).
 */
public class TalneviaPickDialog extends Dialog {

    public TalneviaPickDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.talnevia_pick_dialog);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.pick_cancel).setOnClickListener(v -> dismiss());
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** forTalnevia: true for the avatar menu, false for an album photo's menu. */
    public void setup(boolean forTalnevia, View.OnClickListener listener) {
        View image = findViewById(R.id.pick_image);
        View h5 = findViewById(R.id.pick_talnevia_h5);
        View delete = findViewById(R.id.pick_delete);
        h5.setVisibility(forTalnevia ? View.VISIBLE : View.GONE);
        delete.setVisibility(forTalnevia ? View.GONE : View.VISIBLE);
        image.setOnClickListener(listener);
        h5.setOnClickListener(listener);
        delete.setOnClickListener(listener);
    }
}
