/*
 * Reads account and nickName from the arguments in onCreateView, builds the message list, input
 * and game row there, registers incomingObserver and queries the history; onDestroyView removes
 * the observer again. Stored, received and sent messages all go into the one messages list, and
 * showLatest refreshes the adapter and scrolls to its end after each change. The peer's unread
 * count is cleared in onResume and, while the fragment is resumed, whenever a message from the
 * peer arrives. Typing notices are spaced by lastTypingTime, and the game row is filled from
 * GameInfo's list, which is loaded through GameUtil first when it is empty.
 */
package com.netease.nim.uikit.business.session.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.common.bean.GameInfo;
import com.qy.viso.msg.session.SessionHelper;

import java.util.ArrayList;
import java.util.List;

import app.util.GameUtil;

/**
 * The 1:1 chat with the account of its arguments (account, nickName): the stored messages, new
 * ones as they arrive, a text input that sends, a "typing" notice to the peer, the game row
 * (handed to the host through OnGameClickListener) and the call buttons' entry startAudioVideo.
 */
public class MessageFragment extends Fragment {

    /** Messages loaded when the chat opens. */
    private static final int HISTORY_LIMIT = 100;
    /** A "typing" notice goes out at most this often. */
    private static final long TYPING_INTERVAL = 3000;

    public interface OnGameClickListener {
        void onGameClick(GameInfo gameInfo);
    }

    private String account;
    private String nickName;
    /**
     * Handed to MsgAdapter and kept oldest first: history is put at the front, while received and
     * sent messages go at the end.
     */
    private final List<IMMessage> messages = new ArrayList<>();
    private MsgAdapter adapter;
    private RecyclerView listView;
    private EditText input;
    private LinearLayout gamePanel;
    private OnGameClickListener onGameClickListener;
    /**
     * Time of the last typing notice sent, taken from TimeUtil.currentTimeMillis; it stays 0 until
     * the first notice goes out.
     */
    private long lastTypingTime;

    private final Observer<List<IMMessage>> incomingObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> received) {
            boolean added = false;
            for (IMMessage m : received) {
                // The observer sees every incoming message of the IM. Only P2P messages whose
                // session is this chat's account are kept, so a batch holding only other chats or
                // group messages adds nothing and triggers no refresh.
                if (m.getSessionType() == SessionTypeEnum.P2P && m.getSessionId().equals(account)) {
                    messages.add(m);
                    added = true;
                }
            }
            if (added) {
                showLatest();
                // A message counts as read only while the chat is resumed; one that arrives while
                // the fragment is paused stays unread until onResume clears the count.
                if (isResumed()) {
                    NIMClient.getService(MsgService.class).clearUnreadCount(account, SessionTypeEnum.P2P);
                }
            }
        }
    };

    public void setOnGameClickListener(OnGameClickListener listener) {
        this.onGameClickListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, account stays null, and then loadHistory, sendText, sendTypingNotice
        // and onResume do nothing with the IM.
        Bundle args = getArguments();
        if (args != null) {
            account = args.getString("account");
            nickName = args.getString("nickName");
        }
        View root = inflater.inflate(R.layout.nim_message_fragment, container, false);
        listView = root.findViewById(R.id.im_message_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        SessionHelper.registerViewHolders();
        // Call items in the list start a call through startAudioVideo. A long press copies the
        // message text, and copyText returns false for a message without content.
        adapter = new MsgAdapter(messages, new MsgAdapter.ViewHolderEventListener() {
            @Override
            public void onAVChatItemClick(AgoraAVChatType type) {
                startAudioVideo(type);
            }

            @Override
            public boolean onViewHolderLongClick(View view, IMMessage message) {
                return copyText(message);
            }
        });
        listView.setAdapter(adapter);
        input = root.findViewById(R.id.im_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an edit that leaves text in the box sends a notice, so the
                // input.setText("") after a send does not send one.
                if (s.length() > 0) {
                    sendTypingNotice();
                }
            }
        });
        root.findViewById(R.id.im_send_button).setOnClickListener(v -> sendText());
        gamePanel = root.findViewById(R.id.im_game_panel);
        root.findViewById(R.id.im_games_button).setOnClickListener(v -> toggleGames());
        // Registered here and removed in onDestroyView, so the observer is only registered while
        // the view and its list exist.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, true);
        loadHistory();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Entering the chat marks the peer's messages read; this is skipped when the arguments
        // gave no account.
        if (account != null) {
            NIMClient.getService(MsgService.class).clearUnreadCount(account, SessionTypeEnum.P2P);
        }
    }

    @Override
    public void onDestroyView() {
        // Removed before the view is torn down, pairing the registration in onCreateView.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, false);
        super.onDestroyView();
    }

    /** Starts a call of the given type with the chat's peer. */
    public void startAudioVideo(AgoraAVChatType type) {
        SessionHelper.startCall(getActivity(), account, null, nickName, type);
    }

    /** Back closes the game row first; true when it did. */
    public boolean onBackPressed() {
        // gamePanel is null before onCreateView, so back handling falls through with false.
        if (gamePanel != null && gamePanel.getVisibility() == View.VISIBLE) {
            gamePanel.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void loadHistory() {
        if (account == null) {
            return;
        }
        // Queries up to HISTORY_LIMIT (100) messages of the P2P chat with account; the result
        // arrives later in the callback.
        NIMClient.getService(MsgService.class).queryMessageList(account, SessionTypeEnum.P2P, 0, HISTORY_LIMIT)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        // The answer may come after the fragment was removed, and isAdded drops it
                        // then; a null result leaves the list as it is.
                        if (result != null && isAdded()) {
                            // Inserted at index 0 because messages may already hold messages
                            // received or sent while the query ran; those stay after the history.
                            messages.addAll(0, result);
                            showLatest();
                        }
                    }
                });
    }

    private void sendText() {
        String text = input.getText().toString();
        // Text made only of blanks is not sent, since removeBlanks leaves nothing of it; text that
        // is sent keeps its blanks as typed.
        if (account == null || StringUtil.isEmpty(StringUtil.removeBlanks(text))) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, text);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        // Added to the list right after being handed to the IM, without waiting for the outcome of
        // the send, so it shows at once.
        messages.add(message);
        input.setText("");
        showLatest();
    }

    /** Tells the peer this user is typing (the chat screen shows it in its title). */
    private void sendTypingNotice() {
        // The gap since lastTypingTime is checked with TimeUtil.checkIsTimeOut against
        // TYPING_INTERVAL (3000 ms); while that check fails, keystrokes send nothing.
        if (account == null || !TimeUtil.checkIsTimeOut(lastTypingTime, TYPING_INTERVAL)) {
            return;
        }
        // Stamped before sending, so the next notice waits a full interval whether or not this one
        // reaches the peer.
        lastTypingTime = TimeUtil.currentTimeMillis();
        CustomNotification notice = new CustomNotification();
        notice.setSessionId(account);
        notice.setSessionType(SessionTypeEnum.P2P);
        notice.setContent("{\"id\":1}");
        NIMClient.getService(MsgService.class).sendCustomNotification(notice);
    }

    private void toggleGames() {
        if (gamePanel.getVisibility() == View.VISIBLE) {
            gamePanel.setVisibility(View.GONE);
            return;
        }
        showGames();
    }

    /** Opens the row of games; a tap hands the game to the host. */
    public void showGames() {
        if (gamePanel == null) {
            return;
        }
        // The row is rebuilt from GameInfo's list on each call, so a repeated call does not stack
        // duplicate entries.
        gamePanel.removeAllViews();
        for (final GameInfo game : GameInfo.getGameList()) {
            TextView item = new TextView(getContext());
            item.setPadding(16, 16, 16, 16);
            item.setText(game.getGameName(getContext()));
            item.setOnClickListener(v -> {
                gamePanel.setVisibility(View.GONE);
                if (onGameClickListener != null) {
                    onGameClickListener.onGameClick(game);
                }
            });
            gamePanel.addView(item);
        }
        gamePanel.setVisibility(View.VISIBLE);
        // An empty list leaves the row open but blank until the callback below refills it.
        if (gamePanel.getChildCount() == 0) {
            // Nothing loaded yet: the row fills in once the server's games arrive.
            GameUtil.initConfig(enabled -> {
                // The callback may come after the fragment was removed, so isAdded guards it.
                // showGames runs again only when games arrived, so an empty answer ends here
                // instead of starting another load.
                if (isAdded() && !GameInfo.getGameList().isEmpty()) {
                    showGames();
                }
            });
        }
    }

    /** Copies the text of a message to the clipboard; false when it has none. */
    private boolean copyText(IMMessage message) {
        // A null context also returns false, since the clipboard service is taken from it. The
        // false becomes the result of onViewHolderLongClick.
        if (message == null || StringUtil.isEmpty(message.getContent()) || getContext() == null) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, message.getContent()));
        Toast.makeText(getContext(), R.string.im_copied, Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Every change to messages ends here: the whole adapter is refreshed and the list scrolls to
     * the last, newest position. An empty list is only refreshed, because size - 1 would be -1.
     */
    private void showLatest() {
        adapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            listView.scrollToPosition(messages.size() - 1);
        }
    }
}
