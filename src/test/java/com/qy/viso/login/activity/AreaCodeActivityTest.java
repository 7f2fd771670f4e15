/*
 * Narrows the server's allowed calling codes to 1, 44 and 63, resets the repository's saved codes,
 * then opens the picker twice in filtered mode. The first pass checks that every listed row
 * carries an allowed code, that list and index were laid out, and that tapping the first row
 * finishes with that row's code. The second pass types a search and expects exactly one result,
 * whose tap returns 63. The store's original codes are put back in a finally block, so a failed
 * assertion still leaves other tests the codes they expect.
 */
package com.qy.viso.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.login.AreaCodeRepository;
import ba.AreaCodeAdapter;
import backend.BackendServer;
import testsupport.Await;

/**
 * The calling-code picker: fetches the allowed codes, shows only those in a list the screen lays out beside its
 * letter index, and returns the code tapped in the list or in the search results.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaCodeActivityTest {

    @Test
    public void filteredPickerShowsTheServersCodesAndReturnsTheTappedOrSearchedOne() {
        BackendServer.start();
        // allowedAreaCodes lives on the shared store that every test against this server reads,
        // hence the saved copy.
        int[] saved = BackendServer.store().allowedAreaCodes;
        BackendServer.store().allowedAreaCodes = new int[]{1, 44, 63};
        // The reset happens before the screen opens, so the assertion after open() shows that the
        // screen's own fetch stored exactly the three codes set here.
        AreaCodeRepository.getInstance().saveAllowedCodes(null);
        try {
            AreaCodeActivity activity = open();
            assertTrue(Arrays.equals(new int[]{1, 44, 63}, AreaCodeRepository.getInstance().getAllowedCodes()));
            RecyclerView list = activity.findViewById(R.id.activity_areacode_recycler_view);
            AreaCodeAdapter adapter = (AreaCodeAdapter) list.getAdapter();
            // An empty adapter would pass this loop unnoticed; the height and child-count check
            // below is what proves rows were actually shown.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                String code = adapter.getItem(i).getCode();
                assertTrue("code not allowed: " + code, code.equals("1") || code.equals("44") || code.equals("63"));
            }
            // the window lays the list out with room for its rows, the index beside it
            assertTrue(list.getHeight() > 0 && list.getChildCount() > 0);
            assertTrue(activity.findViewById(R.id.activity_areacode_index_view).getHeight() > 0);
            list.getChildAt(0).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(adapter.getItem(0).getCode(), shadowOf(activity).getResultIntent().getStringExtra("area_code"));
            assertTrue(activity.isFinishing());

            // A second instance, because the first one finished after the tap.
            activity = open();
            ((EditText) activity.findViewById(R.id.activity_areacode_input)).setText("Philipp");
            // Runs the work queued on the main looper so the search results are in place before
            // they are counted.
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView results = activity.findViewById(R.id.activity_areacode_search_recycler_view);
            assertEquals(View.VISIBLE, results.getVisibility());
            assertEquals(1, results.getChildCount());
            results.getChildAt(0).performClick();
            assertEquals("63", shadowOf(activity).getResultIntent().getStringExtra("area_code"));
        } finally {
            BackendServer.store().allowedAreaCodes = saved;
        }
    }

    /**
     * Builds the picker with the filterCode extra through create, start and resume, waits until
     * its list view exists, then drains the main looper so queued layout and data work has run
     * before the caller inspects it.
     */
    private static AreaCodeActivity open() {
        AreaCodeActivity activity = Robolectric.buildActivity(AreaCodeActivity.class,
                new Intent().putExtra("filterCode", true)).setup().get();
        assertTrue(Await.until(() -> activity.findViewById(R.id.activity_areacode_recycler_view) != null));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
