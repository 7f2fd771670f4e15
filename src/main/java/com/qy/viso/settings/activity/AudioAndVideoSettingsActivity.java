package com.qy.viso.settings.activity;

import com.chat.moko.R;

/**
 * Audio and video call settings: one switch to take calls as voice only, kept in the
 * "fast_chat_audio" preference that MainActivity fills from /pushsetting/get (only_video 1 means on;
 * status "1" on, "0" off). The match screens read the same preference.
 */
public class AudioAndVideoSettingsActivity extends PushSettingSwitchActivity {
    /** The /pushsetting/set type of the voice-only calls setting. */
    static final int TYPE_ONLY_VOICE = 5;
    static final String KEY = "fast_chat_audio";

    public AudioAndVideoSettingsActivity() {
        super(R.string.me_title_audio_video, R.string.me_item_only_voice, TYPE_ONLY_VOICE, KEY, "1", "0");
    }
}
