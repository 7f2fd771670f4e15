package com.qy.viso.mission.activity;

import testsupport.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.Store;
import call.CallManager;

/**
 * A host on the video match screen starts matching against the backend stand-in: the stream
 * starts and the screen shows the matching state; closing it stops the match and back leaves the
 * screen, ending the standby session. An account the
 * server does not let match gets the reason in a dialog and stays idle.
 */
@RunWith(RobolectricTestRunner.class)
public class GirlVideoMatchActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    private static GirlVideoMatchActivity openAs(String email, String talnevia) {
        Store.User me = BackendServer.store().create(email, "secret1");
        me.sex = 2;
        me.nickname = "Host";
        me.talnevia = talnevia;
        UserLoginInfo.getInstance().setUid(me.uid);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(me));
        return Robolectric.buildActivity(GirlVideoMatchActivity.class).setup().get();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        Await.until(done);
    }

    @Test
    public void verifiedHostStartsAndStopsMatching() throws InterruptedException {
        GirlVideoMatchActivity activity = openAs("match.host@mail.example", "https://img.example/face.jpg");
        View close = activity.findViewById(R.id.activity_girl_video_match_start_close);
        activity.findViewById(R.id.activity_girl_video_match_start).performClick();
        waitFor(() -> close.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(activity.getString(R.string.voice_matching),
                ((TextView) activity.findViewById(R.id.activity_girl_video_match_start_title)).getText().toString());
        close.performClick();
        assertEquals(View.GONE, close.getVisibility());
        // Back on the idle screen leaves it and ends the standby session.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(CallManager.getInstance().getActiveCall());
    }

    @Test
    public void hostWithoutPhotoIsToldWhyAndStaysIdle() throws InterruptedException {
        GirlVideoMatchActivity activity = openAs("match.nophoto@mail.example", null);
        activity.findViewById(R.id.activity_girl_video_match_start).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.match_info_text) != null);

        TextView reason = ShadowDialog.getLatestDialog().findViewById(R.id.match_info_text);
        assertTrue(reason.getText().toString(), reason.getText().toString().contains("photo"));
        assertFalse(activity.findViewById(R.id.activity_girl_video_match_start_close).getVisibility() == View.VISIBLE);
    }
}
