/*
 * Plays one raw-resource sound at a time through a one-slot SoundPool, chosen by setRingerType,
 * which picks the resource and whether it loops and then calls loadSound. loadSound runs init,
 * which first releases any current sound, creates the pool once and registers a ringer-mode
 * receiver. The sound is loaded only in normal ringer mode, and playback starts in the
 * load-complete callback. A ringer-mode change re-applies the current type, so the sound stops on
 * silent or vibrate and restarts back in normal mode.
 */
package com.qy.viso.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import com.chat.moko.R;

import core.AppContext;

/**
 * <p>
 * 振铃器
 * </p>
 **/

public class SoundPlayer {
    public enum RingerTypeEnum {
        RING, // 振铃
        VIDEO_PA_RING, // 视频私密照
        CASTLE_MUSIC, // 送礼物
        FLY_MUSIC,//飞起来
        SHOUHU_MUSIC//守护音乐
    }

    private static SoundPlayer instance;

    /**
     * The outer check skips the lock once the instance exists; the inner check keeps two threads
     * that both passed it from each creating one.
     */
    public static SoundPlayer getInstance() {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    instance = new SoundPlayer();
                }
            }
        }
        return instance;
    }

    private boolean looping;
    private int streamId;
    private int soundId;
    private Context context;
    private SoundPool soundPool;
    private AudioManager audioManager;
    private RingerTypeEnum ringerType;
    private boolean receiverRegistered = false;

    private RingerModeReceiver ringerReceiver;
    private int lastRingerMode = -1;

    private SoundPool.OnLoadCompleteListener loadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // Plays only after a successful load (status 0) and only while soundId is still set;
            // release zeroes soundId, so a load finishing after release stays silent. Loop -1
            // repeats until stopped and 0 plays once; the last argument is the rate, so castle
            // music plays at 1.1 times speed and fly music at 0.77.
            if (soundId == 0 || status != 0)
                return;

            audioManager.getRingerMode();
            if (ringerType == RingerTypeEnum.CASTLE_MUSIC) {
                streamId = soundPool.play(soundId, 1, 1, 1, looping ? -1 : 0, 1.1f);
            } else if (ringerType == RingerTypeEnum.FLY_MUSIC) {
                streamId = soundPool.play(soundId, 1, 1, 1, looping ? -1 : 0, 0.77f);
            } else
                streamId = soundPool.play(soundId, 1, 1, 1, looping ? -1 : 0, 1f);
        }
    };

    public SoundPlayer() {
        this.context = AppContext.getContext();
    }

    private void init() {
        // Releasing first stops the stream, unloads the old sample and unregisters the receiver,
        // so the registration below never doubles up; the pool and audio manager are created only
        // on the first call and then kept.
        release();
        if (soundPool == null) {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(loadCompleteListener);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            lastRingerMode = audioManager.getRingerMode();
        }
        updateRingerReceiver(true);
    }

    private void loadSound(int rawResourceId) {
        init();
        int ringerMode = audioManager.getRingerMode();
        // In silent or vibrate mode nothing loads, soundId stays 0 and nothing plays.
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            this.soundId = soundPool.load(context, rawResourceId, 1);
        }
    }

    private void updateRingerReceiver(boolean register) {
        if (ringerReceiver == null) {
            ringerReceiver = new RingerModeReceiver();
        }

        if (register) {
            // dynamicly register
            receiverRegistered = true;

            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            context.registerReceiver(ringerReceiver, filter);
        } else {
            // dynamicly unregister
            context.unregisterReceiver(ringerReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Re-applying the type reuses loadSound's mode check: a RING looping in normal mode stops and
     * is not reloaded on a switch to vibrate, then loads and loops again on a switch back to
     * normal.
     */
    private class RingerModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 在响铃时从响铃切换到静音/震动
            if (lastRingerMode != -1 && lastRingerMode != audioManager.getRingerMode()) {
                if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                    lastRingerMode = audioManager.getRingerMode();
                    setRingerType(ringerType);
                }
            }
        }
    }

    public synchronized void setRingerType(RingerTypeEnum type) {
        this.ringerType = type;
        int rawResID = 0;
        switch (type) {
            case RING:
                this.looping = true;
                rawResID = R.raw.avchat_ring;
                break;
            case VIDEO_PA_RING:
                this.looping = true;
                rawResID = R.raw.avchat_videopa_ring;
                break;
            case CASTLE_MUSIC:
                this.looping = false;
                rawResID = R.raw.castle_music;
                break;
            case FLY_MUSIC:
                this.looping = false;
                rawResID = R.raw.fly_music;
                break;
            case SHOUHU_MUSIC:
                this.looping = false;
                rawResID = R.raw.shouhu_music;
                break;
            default:
                break;
        }
        if (rawResID != 0) {
            loadSound(rawResID);
        }
    }

    /**
     * The pool is kept for reuse; only the stream, the loaded sample and the receiver registration
     * are dropped.
     */
    public void release() {
        if (soundPool != null) {
            if (streamId != 0) {
                soundPool.stop(streamId);
                streamId = 0;
            }
            if (soundId != 0) {
                soundPool.unload(soundId);
                soundId = 0;
            }
        }

        if (receiverRegistered) {
            updateRingerReceiver(false);
        }
    }

    /**
     * Runs on the main thread and releases only for the two looping ring types, so one-shot gift
     * sounds keep playing.
     */
    public void releaseIfRinging() {
        new Handler(Looper.getMainLooper()).post(()->{
            if (ringerType == RingerTypeEnum.RING || ringerType == RingerTypeEnum.VIDEO_PA_RING) {
                release();
            }
        });
    }
}
