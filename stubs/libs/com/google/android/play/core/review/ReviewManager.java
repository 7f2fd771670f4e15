// Stand-in for Play In-App Review (com.google.android.play.core.review): no Play Store here, so a review
// flow is granted and its launch completes without showing a card, as Play does when it decides not to.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public interface ReviewManager {
    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
