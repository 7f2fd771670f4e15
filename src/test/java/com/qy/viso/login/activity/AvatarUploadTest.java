/*
 * Creates a signed-in account, writes the given bytes to a temporary PNG, answers the profile
 * form's photo-crop request with that file's path, enters a nickname and submits. With a real
 * image the form must go on to skill selection, and the URL saved in the account's talnevia field
 * must return byte-for-byte the same file. With an empty file the form must show its talnevia fail
 * dialog, start nothing and leave the field null. formWithAvatar does all steps up to the submit
 * click, so both tests differ only in the bytes passed and the outcome checked.
 */
package com.qy.viso.login.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import backend.BackendServer;
import backend.Store;
import testsupport.Await;

/**
 * The profile form after sign-up: the picked avatar goes up to the upload host through FileUploader,
 * its key is saved as the profile photo, and the image host serves the same file at the saved URL;
 * a refused upload offers to go on without the avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarUploadTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /** A new account on the profile form with the cropped avatar file picked. */
    private static PerfectDataActivity formWithAvatar(String email, byte[] avatar) throws Exception {
        Store.User u = BackendServer.store().create(email, "secret1");
        UserLoginInfo.getInstance().setUid(u.uid);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(u));
        File file = File.createTempFile("avatar", ".png");
        Files.write(file.toPath(), avatar);
        PerfectDataActivity form = Robolectric.buildActivity(PerfectDataActivity.class).setup().get();
        // startPhotoClip starts another activity; receiveResult hands that exact intent back with
        // RESULT_OK and a "path" extra, as if the crop screen had returned the file.
        form.startPhotoClip(file.getPath());
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", file.getPath()));
        ((EditText) form.findViewById(R.id.activity_perfect_info_nickname_edit)).setText("Newbie");
        form.findViewById(R.id.activity_perfect_info_ok).performClick();
        return form;
    }

    @Test
    public void theAvatarIsUploadedSavedAndServed() throws Exception {
        // A relative path, so the image is read from the directory the tests run in.
        byte[] avatar = Files.readAllBytes(new File("stubs/server/imgs/coin.png").toPath());
        PerfectDataActivity form = formWithAvatar("avatar@mail.example", avatar);
        assertTrue(Await.until(() -> shadowOf(form).peekNextStartedActivity() != null));
        assertEquals(SkillSelectActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // The URL is read straight from the store's record for this email, which the upload flow
        // filled in.
        String url = BackendServer.store().find("avatar@mail.example").talnevia;
        // Opening the URL and comparing all bytes shows the image host serves the very file that
        // was picked, not merely that some URL was saved.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(avatar, in.readAllBytes());
        }
    }

    @Test
    public void aRefusedUploadOffersToGoOnWithoutTheAvatar() throws Exception {
        // A zero-byte file is what gets the upload refused here; the three checks then require the
        // dialog, no next screen and no saved value.
        PerfectDataActivity form = formWithAvatar("empty@mail.example", new byte[0]);
        assertTrue(Await.until(() -> form.talneviaFailDialog != null && form.talneviaFailDialog.isShowing()));
        assertNull(shadowOf(form).peekNextStartedActivity());
        assertNull(BackendServer.store().find("empty@mail.example").talnevia);
    }
}
