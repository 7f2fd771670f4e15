/*
 * Signs a freshly created backend user in by putting its uid and session token into the
 * UserLoginInfo singleton, then builds the full-screen game list activity under Robolectric. It
 * polls until the list shows a game cell, taps that cell, then polls until the game WebView
 * records a loaded URL, and finally checks that the activity reports the game as showing. The
 * login is set before the activity is built, so the activity starts already signed in.
 */
package com.qy.viso.game.activity;

import testsupport.Await;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.Store;

/** The game centre lists the stand-in's games; tapping one loads its page in the game view. */
@RunWith(RobolectricTestRunner.class)
public class GameCentreTest {

    /**
     * Lets the test pass plain lambdas to Await.until through a method reference.
     */
    private interface Check {
        boolean done();
    }

    private static void await(Check check) throws InterruptedException {
        Await.until(check::done);
    }

    private static View firstGameCell(RecyclerView list) {
        // Measuring and laying out at a fixed 1080 by 4000 pixels makes the list bind its child
        // views now, so getChildCount reflects what the adapter holds at this poll.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Cells are matched by their view holder's simple class name, which skips any row
            // whose holder is of another class.
            if (list.getChildViewHolder(child).getClass().getSimpleName().equals("GameViewHolder")) {
                return child;
            }
        }
        // Null means no game row is bound yet; the poll in the test keeps retrying on it.
        return null;
    }

    @Test
    public void tappingAGameLoadsItsPage() throws InterruptedException {
        BackendServer.start();
        Store.User player = BackendServer.store().create("player@mail.example", "secret1");
        UserLoginInfo.getInstance().setUid(player.uid);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(player));

        FullScreenGameListActivity centre = Robolectric.buildActivity(FullScreenGameListActivity.class).setup().get();
        RecyclerView list = centre.findViewById(R.id.game_recycler_view);
        await(() -> firstGameCell(list) != null);
        View cell = firstGameCell(list);
        assertNotNull("no game listed", cell);

        cell.performClick();
        WebView page = centre.findViewById(R.id.game_webview);
        await(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertNotNull(shadowOf(page).getLastLoadedUrl());
        assertTrue(centre.isGameShowing());
    }
}
