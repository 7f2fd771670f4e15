package com.qy.viso.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Beauty settings of a video call: one 0-100 slider per effect, starting at the default 50 (type 0 grind, 1 whitening,
 * 2 rosy, 3 thin face, 4 big eyes), reported to the listener while dragged and, with persist, when let go.
 */
public class BeautyPanel extends LinearLayout {

    public interface OnBeautyChangeListener {
        void onBeautyChanged(int type, int progress, boolean persist);
    }

    private static final String[] LABELS = {"Smooth", "Whiten", "Rosy", "Thin face", "Big eyes"};

    public BeautyPanel(Context context, final OnBeautyChangeListener listener) {
        super(context);
        setOrientation(VERTICAL);
        for (int i = 0; i < LABELS.length; i++) {
            final int type = i;
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            addView(label);
            SeekBar bar = new SeekBar(context);
            bar.setMax(100);
            bar.setProgress(50);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        listener.onBeautyChanged(type, progress, false);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    listener.onBeautyChanged(type, seekBar.getProgress(), true);
                }
            });
            addView(bar);
        }
    }
}
