package com.qy.viso.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import app.login.AreaCodeRepository;
import ba.AreaCodeAdapter;
import backend.BackendServer;

/** The calling-code picker: fetches the allowed codes, shows only those, returns the tapped one. */
@RunWith(RobolectricTestRunner.class)
public class AreaCodeActivityTest {

    @Test
    public void filteredPickerShowsTheServersCodesAndReturnsTheTappedOne() {
        BackendServer.start();
        int[] saved = BackendServer.store().allowedAreaCodes;
        BackendServer.store().allowedAreaCodes = new int[]{1, 44, 63};
        AreaCodeRepository.getInstance().saveAllowedCodes(null);
        try {
            Intent intent = new Intent().putExtra("filterCode", true);
            ActivityController<AreaCodeActivity> controller =
                    Robolectric.buildActivity(AreaCodeActivity.class, intent).setup();
            AreaCodeActivity activity = controller.get();
            long end = System.currentTimeMillis() + 15000;
            while (activity.findViewById(R.id.activity_areacode_recycler_view) == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            assertTrue(Arrays.equals(new int[]{1, 44, 63}, AreaCodeRepository.getInstance().getAllowedCodes()));

            RecyclerView list = activity.findViewById(R.id.activity_areacode_recycler_view);
            AreaCodeAdapter adapter = (AreaCodeAdapter) list.getAdapter();
            assertTrue(adapter.getItemCount() > 0);
            for (int i = 0; i < adapter.getItemCount(); i++) {
                String code = adapter.getItem(i).getCode();
                assertTrue("code not allowed: " + code, code.equals("1") || code.equals("44") || code.equals("63"));
            }

            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            list.getChildAt(0).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(adapter.getItem(0).getCode(), shadowOf(activity).getResultIntent().getStringExtra("area_code"));
            assertTrue(activity.isFinishing());
        } finally {
            BackendServer.store().allowedAreaCodes = saved;
        }
    }
}
