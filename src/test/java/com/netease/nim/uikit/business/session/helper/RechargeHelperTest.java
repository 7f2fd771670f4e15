/*
 * A single `RechargeHelper` reports every reply through one listener, which `await` replaces
 * before each request. `await` then pumps the main looper until that listener fires or 15 seconds
 * pass. `signIn` swaps the uid and a fresh session token in `UserLoginInfo`, so the same helper
 * speaks first as caller, then host, then caller again. The call is tied together across these
 * steps by the `rt_id` from the caller's first check.
 */
package com.netease.nim.uikit.business.session.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.ImCheckResponse;
import com.qy.viso.common.net.HttpBaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.CallApi;
import backend.Store;

/**
 * A paid call: the caller's balance check opens the call, the callee answers it and the hangup
 * is billed by the minute; a caller short of coins is refused before any call exists.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeHelperTest {
    /**
     * Holds the latest reply; `await` clears it first, so a timeout returns null rather than an
     * earlier reply.
     */
    private HttpBaseResponse reply;

    /**
     * The flag sits in an array so the lambda can set it. Idling the main looper lets callbacks
     * posted there run, and the 10 ms sleep gives background work time. On timeout the method
     * returns null, and a chained `getResult()` then fails.
     */
    private HttpBaseResponse await(RechargeHelper helper, Runnable request) throws InterruptedException {
        reply = null;
        final boolean[] done = {false};
        helper.setRechargeResultListener(response -> {
            reply = response;
            done[0] = true;
        });
        request.run();
        long end = System.currentTimeMillis() + 15000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply;
    }

    private static void signIn(Store.User user) {
        UserLoginInfo.getInstance().setUid(user.uid);
        // Each call opens a new session in the store, so the helper's next request carries the
        // token of whoever signed in last.
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(user));
    }

    @Test
    public void paidCallIsOpenedAnsweredAndBilled() throws InterruptedException {
        BackendServer.start();
        Store.User caller = BackendServer.store().create("caller@mail.example", "secret1");
        Store.User host = BackendServer.store().create("host@mail.example", "secret1");
        caller.coins = 200;
        RechargeHelper helper = new RechargeHelper();

        signIn(caller);
        ImCheckResponse check = (ImCheckResponse) await(helper, () -> helper.avChatCheck(
                RuntimeEnvironment.getApplication(), null, String.valueOf(host.uid), AgoraAVChatType.VIDEO, null, null));
        assertNotNull(check);
        // A result of 1 is what these tests accept as success.
        assertEquals(1, check.getResult());
        // The returned `rt_id` names the call in the host's receive steps and in both settlements.
        String rtId = check.getData().getRt_id();
        assertEquals(CallApi.VIDEO_PRICE, check.getData().getPrice());

        signIn(host);
        assertEquals(1, await(helper, () -> helper.agoraAVChatReceiveCheck(null, rtId)).getResult());
        assertEquals(1, await(helper, () -> helper.receiveAVChat(String.valueOf(caller.uid), AgoraAVChatType.VIDEO, null, rtId)).getResult());

        signIn(caller);
        // Settling the hangup as the caller takes exactly one `VIDEO_PRICE`: 200 coins become 200
        // minus that price.
        assertEquals(1, await(helper, () -> helper.getSessionCost(String.valueOf(host.uid), 4, 1, null, rtId, "hangup", 11, 1)).getResult());
        assertEquals(200 - CallApi.VIDEO_PRICE, caller.coins);
        // A second settlement of the same call bills nothing more.
        await(helper, () -> helper.getSessionCost(String.valueOf(host.uid), 4, 0, null, rtId, "hangup", 11, 2));
        assertEquals(200 - CallApi.VIDEO_PRICE, caller.coins);
    }

    @Test
    public void callerWithoutCoinsIsSentToRecharge() throws InterruptedException {
        BackendServer.start();
        Store.User caller = BackendServer.store().create("poor.caller@mail.example", "secret1");
        Store.User host = BackendServer.store().create("busy.host@mail.example", "secret1");
        // One coin short of `AUDIO_PRICE`, so the audio check must answer `NOT_ENOUGH_COINS`.
        caller.coins = CallApi.AUDIO_PRICE - 1;
        signIn(caller);
        RechargeHelper helper = new RechargeHelper();

        HttpBaseResponse check = await(helper, () -> helper.avChatCheck(
                RuntimeEnvironment.getApplication(), null, String.valueOf(host.uid), AgoraAVChatType.AUDIO, null, null));
        assertEquals(CallApi.NOT_ENOUGH_COINS, check.getResult());
    }
}
