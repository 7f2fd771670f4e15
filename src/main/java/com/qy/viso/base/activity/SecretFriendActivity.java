package com.qy.viso.base.activity;

import android.os.Bundle;

import com.chat.moko.R;
import com.qy.viso.msg.fragment.CloseFragment;

/**
 * The messages tab's "secret space" entry: the user's close (sweet) friends, the list of
 * CloseFragment, under the space's title.
 */
public class SecretFriendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_friend);
        findViewById(R.id.secret_friend_back).setOnClickListener(v -> finish());
        if (savedInstanceState == null) {
            CloseFragment fragment = new CloseFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.secret_friend_container, fragment)
                    .commitNow();
            fragment.setUserVisibleHint(true);
        }
    }
}
