package com.qy.viso;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.AppContext;
import lifecycle.ActivityStack;
import prefs.SpUtils;

@RunWith(RobolectricTestRunner.class)
public class MOKOApplicationTest {

    @Test
    public void startsFromManifestAndRunsItsInitialisers() {
        MOKOApplication app = (MOKOApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MOKOApplication.getInstance());
        assertSame(app, AppContext.getContext());
        // LanguageManager.init ran: on a first start it saves the language taken from the system.
        assertTrue(SpUtils.getPrefs(app, "version_sp").contains("lang_type"));
        // The activity stack is registered: a new activity is on top, and gone once destroyed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, ActivityStack.getTopActivity());
        Robolectric.buildActivity(Activity.class).setup().destroy();
        assertSame(activity, ActivityStack.getTopActivity());
    }
}
