/*
 * Signs a new account in by writing its uid and a session token into the login singleton, starts
 * the main screen, then asks the loader for the "daily" prizes and polls the fragment manager
 * until a WheelLotteryDialog is attached. The dialog is never fetched directly: its presence in
 * the main screen's fragments is the only sign that every prize icon arrived. The server must be
 * running first, which the class-level setup ensures.
 */
package com.qy.viso.live.fragment;

import static org.junit.Assert.assertTrue;

import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.main.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.Store;
import testsupport.Await;

/** The daily wheel opens over the top screen once every prize icon has come from the image host. */
@RunWith(RobolectricTestRunner.class)
public class WheelLotteryLoaderTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void theWheelOpensOnceThePrizeIconsHaveLoaded() {
        Store.User u = BackendServer.store().create("wheel@mail.example", "secret1");
        UserLoginInfo.getInstance().setUid(u.uid);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(u));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        WheelLotteryLoader.loadLotteryPrizes("daily");
        assertTrue(Await.until(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof WheelLotteryDialog)));
    }
}
