/*
 * Checks the splash ad of a signed-in start on WelcomeActivity. A user is signed in directly
 * through UserLoginInfo, and the test waits until the splash's skip view is visible. The ad's
 * drawable must then be 640 pixels tall. A tap on the image must start MainActivity with the
 * store's ad jump type as an extra. A further three seconds on the main looper must start no other
 * screen.
 */
package com.qy.viso.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.main.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;
import backend.Store;
import testsupport.Await;

/**
 * A signed-in start: the splash shows the ad the init config names, drawn by Glide from the image
 * host, with its skip button; tapping the ad opens the main screen at the ad's target, once.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the class, before the test creates and signs in its user.
        BackendServer.start();
    }

    @Test
    public void theAdShowsAndATapOpensItsTarget() {
        Store.User u = BackendServer.store().create("splash@mail.example", "secret1");
        UserLoginInfo.getInstance().setUid(u.uid);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(u));

        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Waiting for the skip view to become visible gives the ad time to load before its
        // drawable is read.
        assertTrue(Await.until(() -> splash.skipView.getVisibility() == View.VISIBLE));
        Drawable ad = splash.splashImage.getDrawable();
        // The expected height is the intrinsic height of the image served for the ad.
        assertEquals(640, ad.getIntrinsicHeight());

        splash.splashImage.performClick();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The "jump_key" extra must carry the splashAdUriType value that the store holds.
        assertEquals(BackendServer.store().splashAdUriType, main.getStringExtra("jump_key"));
        // Three seconds of looper time cover any delayed start the splash may have queued; after
        // the tap, none may follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
