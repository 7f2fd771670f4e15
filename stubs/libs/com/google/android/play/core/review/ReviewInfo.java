// Stand-in for Play In-App Review (com.google.android.play.core.review): no Play Store here, so a review
// flow is granted and its launch completes without showing a card, as Play does when it decides not to.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
