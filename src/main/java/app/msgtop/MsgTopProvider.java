/*
 * Renders a row with a nickname, a tag label and two stacked avatar images, and animates a swap
 * between tags when a user has several. Three lazily built animators chain through their end
 * listeners: a breathing pulse on the visible image, then a shrink to zero. After that, cycleTag
 * flips showingSecond and preloads the next icon into the hidden image, and a grow on the other
 * image restarts the pulse. One set of view, tag-list and animator fields is shared and re-pointed
 * at each newly bound row. Window attach and detach drive setPaused, which restarts or tears down
 * the loop.
 */
package app.msgtop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qy.viso.common.bean.MsgTopUser;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

import app.chat.JumpRouter;
import lifecycle.ActivityStack;
import app.util.ImageLoader;

public class MsgTopProvider extends BaseItemProvider {
    /**
     * Pulse values: each pass dips from full size to 0.82 and back.
     */
    private PropertyValuesHolder scaleUpX = PropertyValuesHolder.ofFloat("scaleX", new float[]{1.0f, 0.82f, 1.0f});
    private PropertyValuesHolder scaleUpY = PropertyValuesHolder.ofFloat("scaleY", new float[]{1.0f, 0.82f, 1.0f});
    /**
     * Shrinks the outgoing image to nothing; the scaleIn pair below grows the incoming one from
     * nothing.
     */
    private PropertyValuesHolder scaleDownX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f);
    private PropertyValuesHolder scaleDownY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f);
    private PropertyValuesHolder scaleInX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
    private PropertyValuesHolder scaleInY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
    private SimpleDraweeView photo;
    private TextView tagView;
    /**
     * Index of the tag whose text is showing; it wraps to 0 past the end of matchTags.
     */
    private int currentIndex;
    private SimpleDraweeView photo2;
    private List<MsgTopUser.MsgMatchTag> matchTags;
    private ObjectAnimator scaleUpAnimator;
    private ObjectAnimator scaleDownAnimator;
    private ObjectAnimator scaleInAnimator;
    /**
     * Set only while cycleTag runs its body, so a call that arrives mid-switch returns without
     * doing anything.
     */
    private boolean switching;
    /**
     * false means photo is the visible image and photo2 the hidden one; true swaps the roles.
     */
    private boolean showingSecond;
    /**
     * When true, the next cycleTag stops everything instead of continuing the loop.
     */
    private boolean paused;
    /**
     * Tracks window attachment; setPaused(false) resumes the loop only while attached.
     */
    private boolean attached;
    private View layoutView;
    /**
     * The listener currently registered on layoutView, kept so a rebind can remove it before
     * adding a new one.
     */
    private View.OnAttachStateChangeListener attachListener;

    /**
     * 停止并清理动画，并重置两张图的缩放。
     */
    private synchronized void stopAnimations() {
        // Listeners are removed before cancel because cancel reports onAnimationEnd, which would
        // otherwise start the next animator in the chain. Each animator is then dropped so that
        // cycleTag builds fresh ones.
        if (scaleUpAnimator != null) {
            if (scaleUpAnimator.isRunning()) {
                scaleUpAnimator.removeAllListeners();
                scaleUpAnimator.cancel();
            }
            scaleUpAnimator = null;
        }
        if (scaleDownAnimator != null) {
            if (scaleDownAnimator.isRunning()) {
                scaleDownAnimator.removeAllListeners();
                scaleDownAnimator.cancel();
            }
            scaleDownAnimator = null;
        }
        if (scaleInAnimator != null) {
            if (scaleInAnimator.isRunning()) {
                scaleInAnimator.removeAllListeners();
                scaleInAnimator.cancel();
            }
            scaleInAnimator = null;
        }
        // Back to the starting layout: photo at full size and visible, photo2 scaled to zero.
        showingSecond = false;
        if (photo != null) {
            photo.setScaleX(1.0f);
            photo.setScaleY(1.0f);
        }
        if (photo2 != null) {
            photo2.setScaleX(0.0f);
            photo2.setScaleY(0.0f);
        }
    }

    private synchronized void cycleTag() {
        // stopAnimations nulls scaleInAnimator, so the scaleDown listener that called this finds
        // nothing to start and the chain ends.
        if (paused) {
            stopAnimations();
            return;
        }
        if (switching) {
            return;
        }
        switching = true;
        // Example: with 3 tags and currentIndex 2, index wraps to 0.
        int index = currentIndex + 1;
        if (index >= matchTags.size()) {
            index = 0;
        }
        // 预加载下一个 icon，并先把两张图都缩放到 0
        if (!showingSecond) {
            // The following icon goes into whichever image is hidden.
            ImageLoader.loadAvatar(photo2, matchTags.get(index).getIcon());
        } else {
            ImageLoader.loadAvatar(photo, matchTags.get(index).getIcon());
        }
        // Both images start at zero; only scaleIn then brings one back.
        photo.setScaleX(0.0f);
        photo.setScaleY(0.0f);
        photo2.setScaleX(0.0f);
        photo2.setScaleY(0.0f);
        // In the running loop, the pulse's end listener has already advanced currentIndex, so this
        // text matches the icon about to grow in.
        final String tags = matchTags.get(currentIndex).getTag();
        if (!TextUtils.isEmpty(tags)) {
            tagView.setText(tags);
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.INVISIBLE);
        }
        // 按需创建动画：呼吸缩放 -> 缩小消失 -> 放大出现
        if (scaleUpAnimator == null) {
            // 1200 ms with 2 repeats makes three pulses, 3600 ms in all, before the end listener
            // fires.
            scaleUpAnimator = new ObjectAnimator();
            scaleUpAnimator.setValues(scaleUpX, scaleUpY);
            scaleUpAnimator.setDuration(1200L);
            scaleUpAnimator.setRepeatCount(2);
            scaleUpAnimator.setInterpolator(new LinearInterpolator());
            scaleUpAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (matchTags != null) {
                        // Advancing before the shrink keeps the next cycleTag's text in step with
                        // the icon preloaded last round.
                        currentIndex++;
                        if (currentIndex >= matchTags.size()) {
                            currentIndex = 0;
                        }
                    }
                    if (scaleDownAnimator != null) {
                        // Targets the image that is currently visible.
                        scaleDownAnimator.setTarget(!showingSecond ? photo : photo2);
                        scaleDownAnimator.start();
                    }
                }
            });
        }
        if (scaleDownAnimator == null) {
            scaleDownAnimator = new ObjectAnimator();
            scaleDownAnimator.setValues(scaleDownX, scaleDownY);
            scaleDownAnimator.setDuration(350L);
            scaleDownAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Flipping first makes cycleTag preload into the image that just shrank, while
                    // scaleIn targets the one preloaded last round.
                    showingSecond = !showingSecond;
                    // 继续下一个轮播（递归）
                    cycleTag();
                    if (scaleInAnimator != null) {
                        scaleInAnimator.setTarget(!showingSecond ? photo : photo2);
                        scaleInAnimator.start();
                    }
                }
            });
        }
        if (scaleInAnimator == null) {
            scaleInAnimator = new ObjectAnimator();
            scaleInAnimator.setValues(scaleInX, scaleInY);
            scaleInAnimator.setDuration(350L);
            scaleInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (scaleUpAnimator != null) {
                        scaleUpAnimator.setTarget(!showingSecond ? photo : photo2);
                        scaleUpAnimator.start();
                    }
                }
            });
            // cycleTag starts an animation itself only when this animator is first created, as the
            // grow on photo. In later rounds the animators already exist and scaleDown's listener
            // does the starting.
            scaleInAnimator.setTarget(photo);
            scaleInAnimator.start();
        }
        switching = false;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object obj, int i) {
        bindView(baseViewHolder, (MsgTopUser) obj, i);
    }

    @Override
    public int layout() {
        return R.layout.msg_top_item_layout;
    }

    public void bindView(BaseViewHolder baseViewHolder, final MsgTopUser user, int i) {
        // 先保存双图引用，再停动画，以便 stopAnimations 重置两张图的缩放
        View v1 = baseViewHolder.getView(R.id.msg_top_item_photo);
        photo = (SimpleDraweeView) v1;
        View v2 = baseViewHolder.getView(R.id.msg_top_item_photo2);
        photo2 = (SimpleDraweeView) v2;
        // 先停掉旧动画与状态
        stopAnimations();
        tagView = (TextView) baseViewHolder.getView(R.id.msg_top_item_tag);
        baseViewHolder.setText(R.id.msg_top_item_nickname, user.getTitle());
        matchTags = user.getList();
        if (matchTags != null && matchTags.size() > 0) {
            if (matchTags.size() > 1) {
                // With several tags the row starts at a random tag and runs the loop; the first
                // cycleTag preloads the following icon into photo2.
                currentIndex = new Random().nextInt(matchTags.size());
                if (matchTags.get(currentIndex) != null) {
                    ImageLoader.loadAvatar(photo, matchTags.get(currentIndex).getIcon());
                    cycleTag();
                }
            } else if (matchTags.get(0) != null) {
                // Exactly one tag: a static icon and label with no animation.
                ImageLoader.loadAvatar(photo, matchTags.get(0).getIcon());
                final String tag = matchTags.get(0).getTag();
                if (!TextUtils.isEmpty(tag)) {
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText(tag);
                } else {
                    tagView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // No tags: falls back to the user's own icon and tag.
            ImageLoader.loadAvatar(photo, user.getIcon());
            if (!TextUtils.isEmpty(user.getTag())) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(user.getTag());
            } else {
                tagView.setVisibility(View.INVISIBLE);
            }
        }
        baseViewHolder.getView(R.id.msg_top_item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes using whatever context is on top of the activity stack at click time.
                JumpRouter.jumpByAction(new WeakReference<>(ActivityStack.getCurrentContext()), user.getUri_type(), user.getUri_url());
            }
        });
        // Only one attach listener from this provider is registered at a time; the previous row's
        // listener is removed first.
        if (layoutView != null && attachListener != null) {
            layoutView.removeOnAttachStateChangeListener(attachListener);
        }
        layoutView = baseViewHolder.getView(R.id.msg_top_item_layout);
        attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Attach resumes the loop; detach pauses it and stops the animators.
                attached = true;
                setPaused(false);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attached = false;
                setPaused(true);
            }
        };
        layoutView.addOnAttachStateChangeListener(attachListener);
    }

    /**
     * Resuming reloads the current icon into photo, which stopAnimations left visible, and
     * restarts the loop. This happens only with more than one tag, a non-null current entry and
     * the row attached. Pausing stops everything at once.
     */
    public void setPaused(boolean p) {
        paused = p;
        if (!p) {
            if (matchTags != null && matchTags.size() > 1) {
                if (matchTags.get(currentIndex) != null && attached) {
                    ImageLoader.loadAvatar(photo, matchTags.get(currentIndex).getIcon());
                    cycleTag();
                }
            }
        } else {
            // pause => stop animations
            stopAnimations();
        }
    }

    @Override
    public int viewType() {
        // Item view type for this provider's rows; MsgTopUserProvider uses 0 for its rows.
        return 1;
    }
}
