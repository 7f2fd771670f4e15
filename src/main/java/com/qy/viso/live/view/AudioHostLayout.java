/*
 * Keeps two lists, the taken seats and the ids of users now speaking, and shows one inflated tile
 * per seat. setSeats filters its input and rebuilds every tile. setSpeakers only toggles the rings
 * on the existing tiles, matching each tile's tag, which holds the seat's user id. The speaker
 * list outlives rebuilds, so the two setters can come in either order.
 */
package com.qy.viso.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.moko.R;

import java.util.ArrayList;
import java.util.List;

import app.util.ImageLoader;
import io.agora.vlive.protocol.model.response.EnterRoomResponse;

/**
 * The seat row of a party room: one tile per taken seat (avatar and name); a seated user who is
 * speaking gets the speaking ring.
 */
public class AudioHostLayout extends LinearLayout {
    private final List<EnterRoomResponse.Seat> seats = new ArrayList<>();
    private final List<String> speakers = new ArrayList<>();

    public AudioHostLayout(Context context) {
        this(context, null);
    }

    public AudioHostLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setSeats(List<EnterRoomResponse.Seat> newSeats) {
        seats.clear();
        if (newSeats != null) {
            for (EnterRoomResponse.Seat seat : newSeats) {
                // Null seats and seats without a user id get no tile. An id is needed because the
                // tiles are matched to speakers by it.
                if (seat != null && seat.userId != null) {
                    seats.add(seat);
                }
            }
        }
        rebuild();
    }

    public List<EnterRoomResponse.Seat> getSeats() {
        // A copy, so callers cannot change the list the tiles were built from.
        return new ArrayList<>(seats);
    }

    public void setSpeakers(List<String> userIds) {
        speakers.clear();
        if (userIds != null) {
            speakers.addAll(userIds);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View tile = getChildAt(i);
            // The tag holds the seat's user id, set in rebuild. contains compares by equals, so
            // ids must match exactly.
            tile.findViewById(R.id.live_seat_ring).setVisibility(speakers.contains((String) tile.getTag()) ? VISIBLE : INVISIBLE);
        }
    }

    private void rebuild() {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (EnterRoomResponse.Seat seat : seats) {
            View tile = inflater.inflate(R.layout.live_seat_item, this, false);
            tile.setTag(seat.userId);
            ((TextView) tile.findViewById(R.id.live_seat_name)).setText(seat.nickname);
            ImageLoader.loadAvatar((ImageView) tile.findViewById(R.id.live_seat_avatar), seat.talnevia);
            tile.findViewById(R.id.live_seat_ring).setVisibility(speakers.contains(seat.userId) ? VISIBLE : INVISIBLE);
            // Only muted == 1 dims a tile, to 60 % opacity. Every other value shows it at full
            // opacity.
            tile.setAlpha(seat.muted == 1 ? 0.6f : 1f);
            addView(tile);
        }
        // With no taken seats the whole row is GONE and takes no space.
        setVisibility(seats.isEmpty() ? GONE : VISIBLE);
    }
}
