package app.leak;

import com.facebook.common.references.SharedReference;

/**
 * Told when a shared image reference is found unreleased. shouldTrackLeaks says whether the
 * reference holders should record where each reference was taken, so onLeak gets that trace.
 */
public interface LeakListener {
    void onLeak(SharedReference<?> reference, Throwable throwable);

    boolean shouldTrackLeaks();
}
