/*
 * Takes a new user through the profile tasks using the app's own HTTP client, claims the task
 * reward, and then wears the frame from the frame list screen. post() sends a form request and
 * blocks until a reply arrives, so each step can be checked in order. The claim fails before the
 * marriage and location updates and succeeds after them. The frame screen is then opened and its
 * only row's button tapped. The test then waits until the backend records the frame as worn and
 * the button reads "Take off".
 */
package com.qy.viso.me.activity;

import testsupport.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import app.util.AppUtils;
import backend.BackendServer;
import backend.MeApi;
import backend.Store;

/** A user finishes the profile tasks, claims the frame reward and wears it from "My bag". */
@RunWith(RobolectricTestRunner.class)
public class AvatarFrameListActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    private static void waitFor(BooleanSupplier done) {
        // Turns a time-out from Await.until into a failed assertion instead of a false return.
        assertTrue("timed out", Await.until(done));
    }

    /** Posts to a backend path through the app's client and returns the reply's result. */
    private static int post(String path, String name, String value) {
        // The extra pair goes on top of the common params, so a name already in the base map would
        // be overwritten.
        HashMap<String, String> params = AppUtils.getBaseParams();
        params.put(name, value);
        // A one-element array lets the anonymous handler hand its result out of the callback; 0
        // stands for no reply yet, so only a non-zero result ends the wait.
        int[] result = {0};
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl(path), new RequestParams(params),
                new BaseJsonHandler<HttpBaseResponse>(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        result[0] = response.getResult();
                    }
                });
        waitFor(() -> result[0] != 0);
        return result[0];
    }

    @Test
    public void claimsTheTaskFrameAndWearsIt() {
        Store store = BackendServer.store();
        Store.User me = store.create("frames@mail.example", "secret1");
        // With an avatar already set, the claim still fails until marriage and location are saved
        // as well.
        me.talnevia = "https://h5.streamapp.example/imgs/me.png";
        UserLoginInfo.getInstance().setUid(me.uid);
        UserLoginInfo.getInstance().setToken(store.openSession(me));

        // Not every task is done yet: no reward.
        assertTrue(post("/task/receiveFinishInfoAware", "x", "") != 1);
        assertEquals(1, post("/account/update_marriage", "marriage", "1"));
        assertEquals(1, post("/account/update_location", "live_location", "North,Lakeside"));
        assertEquals(1, post("/task/receiveFinishInfoAware", "x", ""));

        AvatarFrameListActivity activity = Robolectric.buildActivity(AvatarFrameListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.me_frame_list);
        waitFor(() -> list.getChildCount() == 1);
        TextView use = list.getChildAt(0).findViewById(R.id.me_frame_item_use);
        assertEquals("Wear", use.getText().toString());
        use.performClick();
        // Row 0 is looked up again on each poll, so the check still works if the list rebinds a
        // new view instead of updating use.
        waitFor(() -> MeApi.wornFrame(me.uid) == 1 && list.getChildCount() == 1
                && "Take off".equals(((TextView) list.getChildAt(0).findViewById(R.id.me_frame_item_use)).getText().toString()));
    }
}
