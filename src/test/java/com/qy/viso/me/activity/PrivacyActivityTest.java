/*
 * Checks which rows of the privacy screen show for a given sex and card type, and that privacy and
 * push choices survive a restart through the preferences and the server. signIn starts the backend
 * and saves a login, so each test runs with its own account. The second test treats MainActivity
 * start-up as the step that copies server settings into SpUtils. It seeds a preference with the
 * opposite value, starts MainActivity, and waits until the server's value has overwritten it.
 */
package com.qy.viso.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.main.activity.MainActivity;
import com.qy.viso.settings.activity.PnSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.Store;
import prefs.SpUtils;
import testsupport.Await;

/** Privacy and push choices: each switch row shows as sex and VIP card allow; the choices hold at the next start. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    private static Store.User signIn(String email, int sex) {
        // The backend is started on every sign-in rather than once per class; saveLogin stores
        // uid, token and sex together.
        BackendServer.start();
        Store.User user = BackendServer.store().create(email, "secret1");
        user.sex = sex;
        UserLoginInfo.getInstance().saveLogin(user.uid, BackendServer.store().openSession(user), sex);
        return user;
    }

    @Test
    public void onlyTheAllowedSwitchesShow() {
        signIn("privacy.rows@mail.example", 1);
        // With card type "0" and sex 1, the position row shows but online state and footprint stay
        // hidden.
        UserLoginInfo.getInstance().setCardType("0");
        PrivacyActivity plain = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertTrue(plain.findViewById(R.id.privacy_position).isShown());
        assertFalse(plain.findViewById(R.id.privacy_on_linestate).isShown());
        assertFalse(plain.findViewById(R.id.privacy_footprint).isShown());

        UserLoginInfo.getInstance().setCardType("3");
        // Only the card type differs, and a fresh activity is built to show the rows it allows.
        PrivacyActivity vip = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertTrue(vip.findViewById(R.id.privacy_on_linestate).isShown());
        assertTrue(vip.findViewById(R.id.privacy_footprint).isShown());
        // each switch sits in a row with its title
        assertEquals(2, ((ViewGroup) vip.findViewById(R.id.footOnline)).getChildCount());
    }

    @Test
    public void choicesHoldAfterTheAppStartsAgain() {
        signIn("privacy.hold@mail.example", 2);
        SpUtils sp = UserLoginInfo.getInstance().getSpUtils();
        // a new account's location is not hidden
        sp.put("hidden_location", true);
        // Starting MainActivity pulls the server settings, so the seeded true is replaced with
        // false, which shows the value came from the server.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Await.until(() -> Boolean.FALSE.equals(sp.get("hidden_location", true))));

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        privacy.findViewById(R.id.privacy_position).performClick();
        // The negative button is the choice that hides the location, as the wait for true shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();
        assertTrue(Await.until(() -> Boolean.TRUE.equals(sp.get("hidden_location", false))));
        // Seeding true here makes the flip to false after the tap observable.
        sp.put("setting_preview", true);
        PnSettingsActivity push = Robolectric.buildActivity(PnSettingsActivity.class).setup().get();
        ViewGroup preview = push.findViewById(R.id.chat_settings_black);
        // The last child of the preview row is its switch, so the tap lands on it and not on the
        // title.
        preview.getChildAt(preview.getChildCount() - 1).performClick();
        assertTrue(Await.until(() -> Boolean.FALSE.equals(sp.get("setting_preview", true))));

        // the next start copies the server's settings into the preferences
        sp.put("hidden_location", false);
        sp.put("setting_preview", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Await.until(() -> Boolean.TRUE.equals(sp.get("hidden_location", false))));
        // Read right after the hidden_location wait, so both values must be copied in the same
        // start-up pass.
        assertEquals(Boolean.FALSE, sp.get("setting_preview", true));
    }
}
