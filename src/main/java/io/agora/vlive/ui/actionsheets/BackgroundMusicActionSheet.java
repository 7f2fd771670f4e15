/*
 * Builds a scrollable column of song rows, one per entry MusicLister returns, and rebuilds the
 * whole column on every loadMusic call so the highlighted row follows playingIndex. A tap first
 * reports the choice or the stop to the listener, then calls loadMusic again with the new playing
 * index. The index passed back to the listener is the row's position in the list read at that
 * build.
 */
package io.agora.vlive.ui.actionsheets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import compat.party.MusicLister;
import io.agora.vlive.protocol.model.model.MusicInfo;

/**
 * The host's background-music sheet: the device's songs, one row each. Tapping a song plays it
 * (the listener starts the mixing); tapping the playing song again stops it.
 */
public class BackgroundMusicActionSheet extends AbstractActionSheet {

    public interface BackgroundMusicActionSheetListener {
        void onActionSheetMusicSelected(int selectIndex, String musicName, String musicUrl);

        void onActionSheetMusicStopped();
    }

    /**
     * Inner column inside the ScrollView; loadMusic clears and refills it, so it holds only the
     * rows of the latest build.
     */
    private final LinearLayout rows;
    private BackgroundMusicActionSheetListener listener;
    private int playingIndex = -1;

    public BackgroundMusicActionSheet(Context context) {
        super(context);
        ScrollView scroll = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        scroll.addView(rows);
        addView(scroll);
    }

    public void setActionSheetListener(BackgroundMusicActionSheetListener listener) {
        this.listener = listener;
    }

    /** Lists the device's music; index is the song now playing, or -1. */
    public void loadMusic(int index) {
        playingIndex = index;
        // Cleared first so a repeated call replaces the rows instead of appending a second copy.
        rows.removeAllViews();
        List<MusicInfo> songs = MusicLister.listLocalMusic(getContext());
        for (int i = 0; i < songs.size(); i++) {
            final int position = i;
            final MusicInfo song = songs.get(i);
            TextView row = new TextView(getContext());
            row.setPadding(32, 24, 32, 24);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // With no singer the row shows just the name; otherwise it reads e.g. "Song - Artist".
            row.setText(song.getSinger() == null ? song.getMusicName() : song.getMusicName() + " - " + song.getSinger());
            row.setTextColor(position == playingIndex ? Color.rgb(0x4F, 0xD1, 0xC5) : Color.WHITE);
            row.setOnClickListener(v -> {
                // Without a listener a tap does nothing, not even move the highlight.
                if (listener == null) {
                    return;
                }
                if (position == playingIndex) {
                    listener.onActionSheetMusicStopped();
                    loadMusic(-1);
                } else {
                    listener.onActionSheetMusicSelected(position, song.getMusicName(), song.getUrl());
                    loadMusic(position);
                }
            });
            rows.addView(row);
        }
    }
}
