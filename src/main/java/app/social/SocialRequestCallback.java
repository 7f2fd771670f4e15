package app.social;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.internal.AppCall;
import com.facebook.FacebookCallback;

/**
 * Callbacks for one AppCall request: started, failed with a FacebookException, or succeeded with a
 * Bundle.
 */
public abstract class SocialRequestCallback {
    private final FacebookCallback parentTab;

    public SocialRequestCallback(final FacebookCallback parentTab) {
        this.parentTab = parentTab;
    }

    public abstract void onStarted(final AppCall call);

    public abstract void onError(final AppCall call, final FacebookException ex);

    public abstract void onSuccess(final AppCall call, final Bundle bundle);
}
