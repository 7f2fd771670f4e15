package com.qy.viso;

import static org.junit.Assert.assertNotNull;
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
import app.locale.LanguageManager;
import app.util.MemoryTrimmer;

@RunWith(RobolectricTestRunner.class)
public class MOKOApplicationTest {

    @Test
    public void startsFromManifestAndRunsItsInitialisers() {
        MOKOApplication app = (MOKOApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MOKOApplication.getInstance());
        assertSame(app, AppContext.getContext());
        // LanguageManager.init ran and applied a language. (Its "lang_type" entry is written only by the
        // first start in this JVM; an earlier test class may already have started the app.)
        assertNotNull(LanguageManager.getInstance().getLocale());
        // The activity stack is registered: a new activity is on top, and gone once destroyed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, ActivityStack.getTopActivity());
        Robolectric.buildActivity(Activity.class).setup().destroy();
        assertSame(activity, ActivityStack.getTopActivity());
        // A low-memory signal reaches the app's caches.
        app.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(MemoryTrimmer.isInCooldown());
    }
}
