package app.social;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.internal.a_2;
import com.facebook.o_2;

/**
 * Callbacks for one a_2 request: started, failed with a FacebookException, or succeeded with a
 * Bundle.
 */
public abstract class SocialRequestCallback {
    private final o_2 parentTab;

    public SocialRequestCallback(final o_2 parentTab) {
        this.parentTab = parentTab;
    }

    public abstract void onStarted(final a_2 call);

    public abstract void onError(final a_2 call, final FacebookException ex);

    public abstract void onSuccess(final a_2 call, final Bundle bundle);
}
