package com.qy.viso.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.moko.R;

/**
 * Bottom bar of the live room: chat input and send, the gift button, the seat "join" button of
 * party rooms, the hosts' background-music button, the messages button with its unread count, and
 * close.
 * Which buttons show depends on the room kind and the user's role.
 */
public class LiveRoomBottomView extends LinearLayout {

    public interface Listener {
        void onSendChat(String text);

        void onJoinSeat();

        void onOpenGifts();

        void onOpenMusic();

        void onOpenMessages();

        void onClose();
    }

    private final EditText input;
    private final View joinButton;
    private final View musicButton;
    private final TextView unreadView;
    private Listener listener;
    private boolean isParty;
    private boolean isAudience;
    private boolean isManager;
    private boolean showJoin;

    public LiveRoomBottomView(Context context) {
        this(context, null);
    }

    public LiveRoomBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.live_room_bottom_view, this, true);
        input = findViewById(R.id.live_bottom_input);
        joinButton = findViewById(R.id.live_bottom_join);
        unreadView = findViewById(R.id.live_bottom_unread);
        musicButton = findViewById(R.id.live_bottom_music);
        musicButton.setOnClickListener(v -> {
            if (listener != null) listener.onOpenMusic();
        });
        findViewById(R.id.live_bottom_send).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!TextUtils.isEmpty(text) && listener != null) {
                listener.onSendChat(text);
                input.setText("");
            }
        });
        findViewById(R.id.live_bottom_gift).setOnClickListener(v -> {
            if (listener != null) listener.onOpenGifts();
        });
        joinButton.setOnClickListener(v -> {
            if (listener != null) listener.onJoinSeat();
        });
        findViewById(R.id.live_bottom_messages).setOnClickListener(v -> {
            if (listener != null) listener.onOpenMessages();
        });
        findViewById(R.id.live_bottom_close).setOnClickListener(v -> {
            if (listener != null) listener.onClose();
        });
        setUnreadMessageCount(0);
        refresh();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setIsParty(boolean isParty) {
        this.isParty = isParty;
        refresh();
    }

    /**
     * Takes the user's audience flag (true while neither owner nor seated), as the room passes it:
     * the audience gets the seat "join" button, those on the mic get the music button.
     */
    public void setIsHost(boolean isAudience) {
        this.isAudience = isAudience;
        refresh();
    }

    public void setIsManager(boolean isManager) {
        this.isManager = isManager;
    }

    public boolean isManager() {
        return isManager;
    }

    public void setShowJoinButton(boolean show) {
        this.showJoin = show;
        refresh();
    }

    public void setUnreadMessageCount(int count) {
        unreadView.setVisibility(count > 0 ? VISIBLE : GONE);
        unreadView.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    private void refresh() {
        joinButton.setVisibility(isParty && showJoin && isAudience ? VISIBLE : GONE);
        // Only those on the mic (owner or seated) can play music into the room.
        musicButton.setVisibility(isAudience ? GONE : VISIBLE);
    }
}
