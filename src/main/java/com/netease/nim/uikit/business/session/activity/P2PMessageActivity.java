package com.netease.nim.uikit.business.session.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.chat.moko.R;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.qy.viso.base.activity.BaseActivity;

/**
 * The full-screen 1:1 chat (the bottom-sheet variant is P2PDialogMessageActivity): a title with
 * the peer's name over the chat of its extras (account, nickName). A game notice opens the game
 * row on top of the input (showGameTop).
 */
public class P2PMessageActivity extends BaseActivity {

    private MessageFragment messageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_p2p_message_activity);
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.p2p_message_title)).setText(
                extras == null ? "" : extras.getString("nickName", extras.getString("account", "")));
        findViewById(R.id.p2p_message_back).setOnClickListener(v -> onBackPressed());
        messageFragment = new MessageFragment();
        messageFragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.p2p_message_container, messageFragment)
                .commitNow();
    }

    /** Opens the game row above the input (a game notice arrived; the flag is the notice's). */
    public void showGameTop(boolean fromUser) {
        if (messageFragment != null) {
            messageFragment.showGames();
        }
    }

    @Override
    public void onBackPressed() {
        if (messageFragment != null && messageFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
