/*
 * Exercises the wallet from the Me tab and the wallet screen against the backend. signIn creates a
 * fresh account with 120 coins and 50 beans and puts its uid, sex and token into the login
 * singleton. One test reads both balances on the Me fragment and follows its wallet button.
 * Another checks the price grid, the gold agents list, both balances and a bean exchange. The
 * third turns on paid billing and buys the first price up to the success dialog. The paid switch
 * is reset after every test.
 */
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

import com.android.billingclient.api.BillingTestSwitch;
import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.me.fragment.MyBoyFragment;
import com.qy.viso.pay.view.PaySuccessDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import backend.BackendServer;
import backend.PayApi;
import backend.Store;
import testsupport.Await;
import testsupport.Device;

/**
 * The wallet from the Me tab: the tab shows the coin and bean balances and opens the wallet, which
 * shows the coin prices, the gold agents and both balances, exchanges beans for coins, and buys a
 * coin price (the billing stand-in switched to paid) up to the pay-success dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @After
    public void unpaid() {
        // Resetting after each test keeps the paid state from carrying over into the next test.
        BillingTestSwitch.setPaid(false);
    }

    private static Store.User signIn(String name) {
        BackendServer.start();
        // A nanoTime suffix gives each call its own account, so the balances never carry over
        // between tests.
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
        // The first wallet field shows coins and the third shows beans, so expect 120 and 50 after
        // the load.
        assertTrue(Await.until(() -> "120".equals(text(main, R.id.my_boy_wallet_content1))));
        assertEquals("50", text(main, R.id.my_boy_wallet_content3));

        main.findViewById(R.id.my_boy_wallet_pay_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void walletShowsPricesAndAgentsAndExchangesBeans() {
        // The agent is registered before the user signs in, so the wallet's agents list has
        // exactly this one entry.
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
        // The exchange field exists only once the third page has been inflated, so the test waits
        // for it to appear.
        assertTrue(Await.until(() -> wallet.findViewById(R.id.pay_convert_edittext) != null));
        ((EditText) wallet.findViewById(R.id.pay_convert_edittext)).setText("30");
        wallet.findViewById(R.id.pay_convert_btn).performClick();
        // 30 beans give 3 coins: the coins go from 120 to 123 and the beans from 50 to 20. The
        // store's balance must match the screen.
        assertTrue(Await.until(() -> "123".equals(text(wallet, R.id.pay_my_energy_num))));
        assertEquals("20", text(wallet, R.id.pay_my_love_num));
        assertEquals(123, user.coins);
    }

    @Test
    public void aPaidCoinPriceShowsTheCoinsInThePaySuccessDialog() {
        Store.User user = signIn("buyer");
        // Paid is switched on before the screen is built.
        BillingTestSwitch.setPaid(true);
        ActivityController<PayActivity> screen = Robolectric.buildActivity(PayActivity.class);
        // Play prices in the account's currency (US dollars here); the billing stand-in takes it
        // from the default locale, which the screen's attach has just set to plain English
        Locale.setDefault(Locale.US);
        PayActivity wallet = screen.setup().get();
        RecyclerView prices = wallet.findViewById(R.id.pay_recyclerview);
        assertTrue(Await.until(() -> prices.getChildCount() > 0));

        // the first price, vicq.topup.01, gives 60 coins
        prices.getChildAt(0).performClick();
        // Device.await is used here to wait for the success dialog to be showing.
        assertTrue(Device.await(() -> ShadowDialog.getLatestDialog() instanceof PaySuccessDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        // The starting 120 coins plus the 60 from the first price gives 180.
        assertEquals(180, user.coins);
        TextView amount = ShadowDialog.getLatestDialog().findViewById(R.id.tv_monkey);
        assertTrue("the coin amount is hidden", amount.isShown());
        // The amount reads as the number followed by the app's coin word.
        assertEquals("60" + wallet.getString(R.string.app_coin), amount.getText().toString());
    }
}
