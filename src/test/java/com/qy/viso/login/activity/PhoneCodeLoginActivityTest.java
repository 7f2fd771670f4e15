/*
 * Walks a phone sign-up end to end: an invite text is placed on the clipboard, the calling code
 * comes back from the picker as 63, an SMS code is requested and read from the store, and login is
 * tapped. The screen must then start the short profile form; that form is built from the very
 * intent it was started with, a sex is chosen and submitted. Finally the store's record for the
 * phone account must hold sex 2 and the inviter's uid taken from the clipboard.
 */
package com.qy.viso.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.login.LoginManager;
import backend.BackendServer;
import backend.Store;
import testsupport.Await;

/**
 * Phone sign-up: a new number picks its calling code, gets an SMS code, signs up and chooses a sex on the short
 * profile form, which hands on the invite code from the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCodeLoginActivityTest {

    @Test
    public void newNumberSignsUpThroughTheShortFormAndKeepsItsInviter() {
        BackendServer.start();
        // Starting signed out makes the later isLogin check prove that this sign-up did the
        // signing in.
        LoginManager.getInstance().logout();
        // The nanoTime suffix keeps the inviter's email unique even if the same store already
        // holds earlier accounts.
        Store.User inviter = BackendServer.store().create("inviter" + System.nanoTime() + "@mail.example", "secret1");
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("invite", "fromuid=" + inviter.uid));

        PhoneCodeLoginActivity screen = Robolectric.buildActivity(PhoneCodeLoginActivity.class).setup().get();
        TextView areaCode = screen.findViewById(R.id.area_code_text);
        // Before any pick the code field shows only a hint; the pick below must replace it with
        // real text.
        assertTrue(areaCode.getHint().length() > 0);
        screen.findViewById(R.id.area_code_view).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(AreaCodeActivity.class.getName(), picker.getComponent().getClassName());
        // Answers the picker intent as if the user had chosen 63, without running the picker
        // itself.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("area_code", "63"));
        assertEquals("63", areaCode.getText().toString());

        ((EditText) screen.findViewById(R.id.login_phone_input)).setText("9170000077");
        screen.findViewById(R.id.phone_code_get).performClick();
        // The store keys phone users by calling code plus number; the same key reads the SMS code
        // here and the finished account at the end.
        String account = Store.phoneAccount("63", "9170000077");
        assertTrue(Await.until(() -> BackendServer.store().lastCode(account) != null));
        ((EditText) screen.findViewById(R.id.login_password_input)).setText(BackendServer.store().lastCode(account));
        screen.findViewById(R.id.login_btn).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps the first
        // non-null one in next[0] and short-circuits later polls instead of losing it.
        assertTrue(Await.until(() -> next[0] != null || (next[0] = shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals(Perfect2DataActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(UserLoginInfo.getInstance().isLogin());

        // Built from the captured intent so the form receives whatever extras the login screen
        // handed on.
        Perfect2DataActivity form = Robolectric.buildActivity(Perfect2DataActivity.class, next[0]).setup().get();
        ImageView woman = form.findViewById(R.id.activity_perfect_info_sex_woman_img);
        assertNotNull(woman.getDrawable());
        form.findViewById(R.id.activity_perfect_info_sex_woman).performClick();
        form.findViewById(R.id.activity_perfect_info_ok).performClick();
        // the form goes on to skill selection once the config is loaded
        assertTrue(Await.until(form::isFinishing));
        Store.User user = BackendServer.store().find(account);
        // The woman option chosen above is stored as sex 2.
        assertEquals(2, user.sex);
        // The uid was read from the "fromuid=" text put on the clipboard at the start.
        assertEquals(inviter.uid, user.inviter);
    }
}
