// Stand-in for Play In-App Review (com.google.android.play.core.review): no Play Store here, so a review
// flow is granted and its launch completes without showing a card, as Play does when it decides not to.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                if (reviewInfo == null) {
                    return Tasks.forException(new IllegalArgumentException("reviewInfo is null"));
                }
                Log.i("ReviewManager", "review flow ended on " + activity.getClass().getSimpleName());
                return Tasks.forResult(null);
            }
        };
    }
}
