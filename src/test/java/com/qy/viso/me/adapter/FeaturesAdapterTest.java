/*
 * Tests FeaturesAdapter on its own. A plain Activity under the default Application hosts a
 * RecyclerView, which is measured and laid out by hand at 1080 by 1920 so both rows get bound. The
 * test reads the second row's text and taps it. It expects the click listener to report position 1
 * and the adapter's item there to be the same feature.
 */
package com.qy.viso.me.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The profile features list binds each feature's text to its row and reports the tapped row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeaturesAdapterTest {

    /**
     * An anonymous FeatureItem that supplies only getContent, the text the adapter puts in the
     * row.
     */
    private static FeaturesAdapter.FeatureItem feature(final String text) {
        return new FeaturesAdapter.FeatureItem() {
            @Override
            public String getContent() {
                return text;
            }
        };
    }

    @Test
    public void bindsFeaturesAndReportsTappedRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);

        List<FeaturesAdapter.FeatureItem> features = new ArrayList<FeaturesAdapter.FeatureItem>();
        features.add(feature("Tall"));
        features.add(feature("Loves hiking"));
        FeaturesAdapter adapter = new FeaturesAdapter(features);
        final List<Integer> tapped = new ArrayList<Integer>();
        adapter.setOnItemClickListener((a, view, position) -> tapped.add(position));
        list.setAdapter(adapter);
        // Without an explicit measure and layout the RecyclerView has no size and creates no
        // children; 1920 pixels fits both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(2, list.getChildCount());
        TextView second = list.getChildAt(1).findViewById(R.id.item_userinfo_features);
        assertEquals("Loves hiking", second.getText().toString());

        list.getChildAt(1).performClick();
        assertEquals(1, tapped.size());
        // The cast unboxes the Integer so the numeric assertEquals overload compares the position.
        assertEquals(1, (int) tapped.get(0));
        assertEquals("Loves hiking", adapter.getItem(tapped.get(0)).getContent());
    }
}
