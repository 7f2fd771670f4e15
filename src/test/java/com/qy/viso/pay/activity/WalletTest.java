package com.qy.viso.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.me.fragment.MyBoyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.PayApi;
import backend.Store;
import testsupport.Await;

/**
 * The wallet from the Me tab: the tab shows the coin and bean balances and opens the wallet, which
 * shows the coin prices, the gold agents and both balances, and exchanges beans for coins.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private static Store.User signIn(String name) {
        BackendServer.start();
        Store.User user = BackendServer.store().create(name + System.nanoTime() + "@mail.example", "secret1");
        user.sex = 1;
        user.coins = 120;
        PayApi.addBeans(user.uid, 50);
        UserLoginInfo.getInstance().setUid(user.uid);
        UserLoginInfo.getInstance().setSex(1);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(user));
        return user;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabShowsCoinsAndBeansAndOpensTheWallet() {
        signIn("me.tab");
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MyBoyFragment.newInstance()).commitNow();
        assertTrue(Await.until(() -> "120".equals(text(main, R.id.my_boy_wallet_content1))));
        assertEquals("50", text(main, R.id.my_boy_wallet_content3));

        main.findViewById(R.id.my_boy_wallet_pay_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void walletShowsPricesAndAgentsAndExchangesBeans() {
        Store.User agent = BackendServer.store().create("agent" + System.nanoTime() + "@mail.example", "secret1");
        agent.nickname = "Coin agent";
        PayApi.addGoldAgent(agent.uid);
        Store.User user = signIn("wallet");
        PayActivity wallet = Robolectric.buildActivity(PayActivity.class).setup().get();
        RecyclerView prices = wallet.findViewById(R.id.pay_recyclerview);
        // the price grid lays out its rows in the pager below the tab strip
        assertTrue(Await.until(() -> prices.getChildCount() > 0));
        assertEquals(4, prices.getAdapter().getItemCount());
        assertTrue(prices.isShown());
        RecyclerView agents = wallet.findViewById(R.id.recy_goldAgent);
        assertTrue(Await.until(() -> agents.getChildCount() == 1));
        assertEquals("Coin agent", ((TextView) agents.getChildAt(0).findViewById(R.id.tv_gold_agent_name)).getText().toString());
        assertEquals("120", text(wallet, R.id.pay_my_energy_num));
        assertEquals("50", text(wallet, R.id.pay_my_love_num));

        // the exchange tab: 30 beans make 3 coins
        ((ViewPager) wallet.findViewById(R.id.pay_content_viewpager)).setCurrentItem(2);
        assertTrue(Await.until(() -> wallet.findViewById(R.id.pay_convert_edittext) != null));
        ((EditText) wallet.findViewById(R.id.pay_convert_edittext)).setText("30");
        wallet.findViewById(R.id.pay_convert_btn).performClick();
        assertTrue(Await.until(() -> "123".equals(text(wallet, R.id.pay_my_energy_num))));
        assertEquals("20", text(wallet, R.id.pay_my_love_num));
        assertEquals(123, user.coins);
    }
}
