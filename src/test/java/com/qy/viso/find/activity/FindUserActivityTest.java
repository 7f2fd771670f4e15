/*
 * Checks the search-by-ID screen with a signed-in seeker. Typing a uid and using the keyboard
 * action brings up a row for the found user, and that row's menu starts the profile screen with
 * the uid. An unknown ID shows a toast and hides the list. search sets the text and fires the
 * field's IME action, so the screen's action listener runs as it would from a real keyboard.
 */
package com.qy.viso.find.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.me.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;
import testsupport.Await;

/** Search by ID: the keyboard's search action finds the user, whose row opens the profile; an unknown ID says so. */
@RunWith(RobolectricTestRunner.class)
public class FindUserActivityTest {

    /** Types the text and presses the keyboard's action key, which is the field's IME action. */
    private static void search(EditText input, String text) {
        input.setText(text);
        // Passing the field's own IME options as the action code makes the listener see the action
        // configured for that field.
        input.onEditorAction(input.getImeOptions());
    }

    @Test
    public void aTypedIdOpensThatProfileAndAnUnknownIdSaysSo() {
        // The backend is started inside the test, and users are created straight in the store;
        // saveLogin makes the seeker the current user with sex 1.
        BackendServer.start();
        Store store = BackendServer.store();
        Store.User found = store.create("found@search.example", "secret1");
        found.nickname = "Found";
        found.sex = 2;
        Store.User me = store.create("seeker@search.example", "secret1");
        UserLoginInfo.getInstance().saveLogin(me.uid, store.openSession(me), 1);

        FindUserActivity screen = Robolectric.buildActivity(FindUserActivity.class).setup().get();
        EditText input = screen.findViewById(R.id.input);
        ListView results = screen.findViewById(R.id.search_list);
        search(input, String.valueOf(found.uid));
        assertTrue(Await.until(() -> results.getVisibility() == View.VISIBLE));
        // The list is measured and laid out at exactly 1080 by 1920, since a ListView creates its
        // row views only during layout.
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);
        View row = results.getChildAt(0);
        assertEquals("Found", ((TextView) row.findViewById(R.id.user_name)).getText().toString());

        row.findViewById(R.id.menu).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // touid must carry the found user's uid; getIntExtra returns 0 if the extra is missing.
        assertEquals(found.uid, profile.getIntExtra("touid", 0));

        // "1" is expected to match no user in the store, so the screen shows a toast and hides the
        // results list again.
        search(input, "1");
        assertTrue(Await.until(() -> "No user with this ID".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, results.getVisibility());
    }
}
