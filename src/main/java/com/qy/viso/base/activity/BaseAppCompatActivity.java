package com.qy.viso.base.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * AppCompat base of every screen. Screens are locked to portrait unless a subclass answers
 * false from isPortrait (chat screens that follow the sensor do).
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * @return true to keep this screen in portrait
     */
    protected boolean isPortrait() {
        return true;
    }

    /**
     * @return true while the screen is neither finishing nor destroyed, so dialogs may be shown
     */
    public boolean isActivityRunning() {
        return !isFinishing() && !isDestroyed();
    }
}
