/*
 * Plays room gift effects one at a time in a single overlay. For each gift it picks an SVGA
 * decode, a Fresco animated image run by GiftImageTask, a scaling matrix image, or nothing, and it
 * runs a number effect on a GiftSurfaceView alongside. Gifts that arrive while an effect is
 * running wait in large_gift_queue. Finished, failed or timed-out effects post finishRunnable,
 * which stops the image views and plays the next queued gift, or shows held dialogs once the queue
 * is empty and nothing is busy. A one-second watchdog on timerHandler abandons stalled SVGA
 * decodes and matrix runs, while number-effect requests are serialized through data_queue and
 * surfaceActive and drained by pendingRunnable.
 */
package com.qy.viso.view.gift;

import android.animation.Animator;
import com.facebook.drawee.interfaces.DraweeController;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.qy.viso.common.bean.GiftInfo;
import com.qy.viso.common.bean.GiftModel;
import com.qy.viso.common.bean.RoomLevelUpTips;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.utils.SoundPlayer;
import com.qy.viso.view.GiftSurfaceView;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import core.AppContext;

import logging.Logger2;

import giftanim.BigGiftHelper;

import giftcheck.BigGiftChecker;

import com.bumptech.glide.request.transition.Transition;

import app.util.AppUtils;
import app.util.JsonAssetCache;
import app.util.PointLoader;
import app.util.ScreenMetrics;

/**
 * Acts as the GiftSurfaceView listener, so the surface view reports the end of each number effect
 * back through onSurfaceFinished; timerHandler is bound to the looper of the thread that
 * constructs the panel.
 */
public class BigGiftPanel extends FrameLayout implements GiftSurfaceView.GiftSurfaceListener {


    /**
     * Message codes telling timerHandler which watchdog a tick belongs to; both watchdogs count
     * through the one elapsedSeconds field.
     */
    final static int SVGA_WHAT = 0;
    final static int MATRIX_WHAT = 1;

    private Context context;
    private SVGAImageView svgaView;
    private GiftSurfaceView surfaceView;
    /**
     * Hosts the GiftSurfaceView for number effects; release and reset empty it.
     */
    private FrameLayout effectContainer;
    private TextView countText;
    /**
     * 城堡礼物的双方头像
     */
    ImageView castlePhoto1, castlePhoto2;
    /**
     * Holds the gift image that showMatrixGift scales up from zero.
     */
    private SimpleDraweeView matrixView;

    /**
     * Level-up banner views, filled by showLevelUp and hidden again by levelUpHideRunnable.
     */
    private LinearLayout levelUpTipsLayout;
    private LinearLayout levelUpContentLayout;
    private ImageView levelUpPhoto;
    private TextView levelUpTitle;
    private TextView levelUpNickname;
    private TextView levelUpContent;

    /**
     * Win banner filled by showWinTips and hidden by winTipsHideRunnable.
     */
    private TextView winTipsView;

    /**
     * Fresco views for bundled gift animations; GiftImageTask puts ids 48 and 50 on nobleView and
     * all others on webpView, and a running animation on either one makes playGift queue the next
     * gift.
     */
    SimpleDraweeView webpView;
    SimpleDraweeView nobleView;


    /**
     * Gifts waiting to play, taken from the front by finishRunnable; enqueueGift and
     * checkAndShowGift append, while playGift pushes the next repeat of a multi-count gift to the
     * front so all repeats play before other queued gifts.
     */
    private Deque<GiftInfo> large_gift_queue = new LinkedList<>();
    /**
     * Number-effect requests waiting for the surface or for their point file to load;
     * pendingRunnable takes them from the front one at a time.
     */
    private Deque<GiftInfo> data_queue = new LinkedList<>();

    /**
     * Dialogs held back until effects are over; finishRunnable shows them all once the gift queue
     * is empty and isBusy is false.
     */
    private List<Dialog> dialogQueue = new ArrayList<>();

    /**
     * True from the moment a number-effect image load begins until onSurfaceFinished or the load
     * fails. While it is set,
     * preloadGift only queues requests.
     */
    private boolean surfaceActive;


    public BigGiftPanel(Context context) {
        super(context);
        init(context);
    }

    public BigGiftPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BigGiftPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Decode failures for the current SVGA; playGift resets it before each new gift, so onError
     * retries once and gives up on the second failure.
     */
    private int svgErrCount = 0;

    /**
     * Inflates the layout into this panel and caches its child views; the SVGA callback is the end
     * signal for SVGA playback, clearing svgaPlaying and posting finishRunnable.
     */
    private void init(Context context) {
        this.context = context;
        View data = LayoutInflater.from(context).inflate(R.layout.big_gift_layout, this, true);
        webpView = data.findViewById(R.id.room_gift_webp);
        nobleView = data.findViewById(R.id.room_gift_noble);
        svgaView = data.findViewById(R.id.room_gift_svga_image);
        svgaView.setClearsAfterStop(true);
        svgaView.setCallback(new SVGACallback() {

            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                Log.d("xdf", "xdf gift callback onFinish");
                svgaPlaying = false;
                // Posted rather than run inline, so the next gift starts after the player's
                // callback has returned.
                post(finishRunnable);
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int frame, double percentage) {

            }
        });
        effectContainer = data.findViewById(R.id.room_gift_num_effect);
        countText = data.findViewById(R.id.room_big_gift_count);

        castlePhoto1 = data.findViewById(R.id.room_castle_photo1);
        castlePhoto2 = data.findViewById(R.id.room_castle_photo2);

        levelUpTipsLayout = data.findViewById(R.id.room_level_up_tips_layout);
        levelUpContentLayout = data.findViewById(R.id.room_level_up_tips_content_layout);
        levelUpPhoto = data.findViewById(R.id.room_level_up_tips_photo);
        levelUpTitle = data.findViewById(R.id.room_level_up_tips_title);
        levelUpNickname = data.findViewById(R.id.room_level_up_tips_nickname);
        levelUpContent = data.findViewById(R.id.room_level_up_tips_content);

        matrixView = data.findViewById(R.id.room_gift_matrix_view);
        // The layout params are edited in place to a square of half the screen width, e.g. 540 by
        // 540 on a 1080-wide screen.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) matrixView.getLayoutParams();
        lp.width = (int) ScreenMetrics.screenWidth / 2;
        lp.height = (int) ScreenMetrics.screenWidth / 2;

        winTipsView = data.findViewById(R.id.room_win_tips);

    }

    /**
     * Picks the ringer sound for gift ids 6011, 84 and 46 and does nothing for other ids; for 46
     * it also schedules the castle avatars to fade in at 7 s and out at 11.5 s and loads both
     * avatars circle-cropped. Runs only from the local-SVGA path of playGift, once the decode
     * completes and just before playback starts.
     */
    private void playGiftSound(int giftId, String fromTalnevia, String toTalnevia) {
        if (giftId == 6011) {
            SoundPlayer.getInstance().setRingerType(SoundPlayer.RingerTypeEnum.FLY_MUSIC);
        } else if (giftId == 84) {
            SoundPlayer.getInstance().setRingerType(SoundPlayer.RingerTypeEnum.SHOUHU_MUSIC);
        } else if (giftId == 46) {
            SoundPlayer.getInstance().setRingerType(SoundPlayer.RingerTypeEnum.CASTLE_MUSIC);
            // Removing pending runs first keeps a repeated castle gift from stacking two fade-ins
            // and two fade-outs.
            removeCallbacks(castleShowRunnable);
            removeCallbacks(castleHideRunnable);
            postDelayed(castleShowRunnable, 7000);
            postDelayed(castleHideRunnable, 11500);
            post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(AppContext.getContext()).load(fromTalnevia).apply
                            (new RequestOptions().placeholder(0).transform(new CircleCrop()).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(castlePhoto1);
                    Glide.with(AppContext.getContext()).load(toTalnevia).apply
                            (new RequestOptions().placeholder(0).transform(new CircleCrop()).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(castlePhoto2);

                }
            });

        }
    }

    /**
     * Shows "×num" with a 260 ms pop-in of scale and fade when itemCount is above 1, and hides the
     * label otherwise; e.g. a 5-count gift on its second run shows ×2.
     */
    private void showCount(int num, int itemCount) {
        if (countText == null) {
            return;
        }
        if (itemCount > 1) {
            countText.setText("×" + num);
            countText.setVisibility(VISIBLE);
            countText.setScaleX(0.4f);
            countText.setScaleY(0.4f);
            countText.setAlpha(0f);
            countText.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration(260)
                    .setInterpolator(new OvershootInterpolator())
                    .start();
        } else {
            hideCountView();
        }
    }

    private void hideCountView() {
        if (countText != null) {
            // Cancels the pop-in so it stops driving scale and alpha on the hidden label.
            countText.animate().cancel();
            countText.setVisibility(GONE);
        }
    }

    /**
     * 播放礼物
     */
    private void playGift(int giftId, int itemCount, int currentIndex, boolean bigGift,
                          String fromTalnevia, String toTalnevia, String svgaurl, int effect) {
        // Plays one run of a gift or queues it. A gift missing from GiftCache is dropped, and a
        // running SVGA, matrix or Fresco animation sends it to the back of the queue; otherwise
        // the gift model picks the effect. currentIndex is which run of an itemCount-long batch
        // this is, starting at 1.
        Log.d("xdf", "xdf gift ID "+giftId + " effect "+ effect + " svgaurl " + svgaurl);
        GiftModel model = GiftCache.getInstance().getGift(giftId);
        if(model == null){
            Log.e("xdf", "xdf gift nulll");
            return;
        }
        // The && binds first, so the SVGA check applies only when svgaView exists, while
        // matrixPlaying queues the gift on its own.
        if (svgaView != null && (svgaPlaying || svgaView.isAnimating()) || (matrixPlaying)) {
            enqueueGift(giftId, itemCount, currentIndex, bigGift, fromTalnevia, toTalnevia, svgaurl, effect);
            return;
        }
        // Fresco animations have no flag of their own, so the running state of each image view's
        // animatable is checked directly.
        if (webpView.getController() != null && webpView.getController().getAnimatable() != null && webpView
                .getController().getAnimatable().isRunning()) {
            enqueueGift(giftId, itemCount, currentIndex, bigGift, fromTalnevia, toTalnevia, svgaurl, effect);
            return;
        }


        if (nobleView.getController() != null && nobleView.getController().getAnimatable() != null && nobleView
                .getController().getAnimatable().isRunning()) {
            enqueueGift(giftId, itemCount, currentIndex, bigGift, fromTalnevia, toTalnevia, svgaurl, effect);
            return;
        }




        // Effect choice in order: a remote animation URL from the model, a bundled Fresco
        // animation, the matrix effect when effect is 1, then a local SVGA file or the passed
        // svgaurl. Only the last path plays a sound, and with no source at all finishRunnable
        // moves the queue on.
        if (!TextUtils.isEmpty(model.getAnimationUrl())) {
            Log.d("xdf", "xdf gift show svga: " + model.getAnimationUrl());
            // Reset so this gift gets its own retry in onError.
            svgErrCount = 0;
            playSvga(giftId, model.getAnimationUrl(), null);

        } else if (BigGiftHelper.hasAnimation(giftId)) {
            //是否有动画资源
            Log.d("xdf", "xdf gift show animation");
            // GiftImageTask or its listener posts finishRunnable when this effect ends.
            post(new GiftImageTask(this, giftId, fromTalnevia, toTalnevia));
        } else if (effect == 1) {
            //矩阵效果
            Log.d("xdf", "xdf gift show matrix");
            showMatrixGift(giftId);
        } else {
            // A bundled SVGA file wins over the server URL; svgaurl is used only when no local
            // path exists.
            String path = BigGiftHelper.getLocalSvgaPath(giftId, AppContext.getContext());
            Log.d("xdf", "xdf gift show svga 2 path " + path + " svga " + svgaurl);
            if (TextUtils.isEmpty(path)) {
                path = svgaurl;
            }
            if (!TextUtils.isEmpty(path)) {
                svgErrCount = 0;
                playSvga(giftId, path, new Runnable() {
                    @Override
                    public void run() {
                        playGiftSound(giftId, fromTalnevia, toTalnevia);
                    }
                });
            } else {
                //没有礼物数据
                post(finishRunnable);
            }
        }

        // Non-big gifts with a count above 1 play once per item. Each run shows its index and
        // pushes the next index to the queue front. Tracing itemCount 3: run 1 shows ×1 and queues
        // index 2, run 2 shows ×2 and queues 3, and run 3 shows ×3 and queues nothing. Big gifts
        // play once and show ×itemCount.
        if (!bigGift && itemCount > 1) {
            showCount(currentIndex, itemCount);
            if (currentIndex < itemCount) {
                GiftInfo data = new GiftInfo();
                data.setGiftId(giftId);
                data.setGiftNum(itemCount);
                data.setPlayIndex(currentIndex+1);
                data.setOnce(false);
                data.setFromTalnevia(fromTalnevia);
                data.setToTalnevia(toTalnevia);
                data.setSvgaurl(svgaurl);
                data.setEffect(effect);
                large_gift_queue.addFirst(data);
            }
        } else {
            showCount(itemCount, itemCount);
        }
    }

    /**
     * Watchdog tick counter, reset when an SVGA decode or a matrix run starts and raised by one
     * per timerHandler message.
     */
    long elapsedSeconds = 0;

    /**
     * Set while the matrix effect runs; cleared on animation end or watchdog timeout, and read by
     * playGift and isBusy.
     */
    private boolean matrixPlaying = false;

    /**
     * Loads the gift image into matrixView and scales it from 0 to full size over 1500 ms, then
     * hides it and posts finishRunnable; the watchdog ends the run on its eighth tick if the end
     * callback has not come.
     */
    private void showMatrixGift(final int giftId) {
        matrixPlaying = true;
        String path = ApiDomains.getGiftImageUrl(giftId);
        Log.d("xdf", "xdf gift matrix url: " + path);
        AppUtils.loadImage(matrixView, path);
        elapsedSeconds = 0;
        // Arms the watchdog; onAnimationEnd removes its message, so a normal run never reaches the
        // timeout.
        timerHandler.sendEmptyMessageDelayed(MATRIX_WHAT, 1000);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        ObjectAnimator animatorR2 = ObjectAnimator.ofPropertyValuesHolder(matrixView, scaleXHolder, scaleYHolder).setDuration(1500);
        animatorR2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible only as scaling starts, so it first appears at zero scale.
                matrixView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("xdf", "xdf gift matrix end");
                timerHandler.removeMessages(MATRIX_WHAT);
                matrixPlaying = false;
                matrixView.setVisibility(GONE);
                post(finishRunnable);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d("xdf", "xdf gift matrix cancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.d("xdf", "xdf gift matrix repeat");
            }
        });
        animatorR2.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorR2.start();
    }

    /**
     * True from the start of an SVGA decode until playback finishes, the decode fails for good, or
     * the watchdog fires; read by playGift and isBusy.
     */
    private boolean svgaPlaying = false;

    /**
     * Raised when the watchdog abandons a decode, so a late result of that decode is ignored.
     */
    private int svgaGeneration = 0;

    /**
     * 播放svga动画
     */
    private void playSvga(final int gift, final String url, final Runnable run) {
        if (url != null) {
            svgaPlaying = true;
            // Captures the current generation so completions that arrive after a watchdog timeout
            // can be told apart.
            final int generation = svgaGeneration;
            elapsedSeconds = 0;
            // The watchdog covers only the decode: onComplete removes its message, so playback
            // length is not limited by it.
            timerHandler.sendEmptyMessageDelayed(SVGA_WHAT, 1000);

            SVGAParser.Companion.shareParser().init(AppContext.getContext());
            SVGAParser parser = SVGAParser.Companion.shareParser();
            parser.setFrameSize(0, 0);

            SVGAParser.ParseCompletion completion = new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    if (generation != svgaGeneration) {
                        return;
                    }
                    timerHandler.removeMessages(SVGA_WHAT);
                    // run, when given, fires before the first frame, which is where playGift plays
                    // its sound.
                    if (run != null) {
                        run.run();
                    }
                    svgaView.setVideoItem(videoItem);
                    svgaView.startAnimation();
                }

                @Override
                public void onError() {
                    if (generation != svgaGeneration) {
                        return;
                    }
                    Log.e("xdf", "xdf gift loading error" + svgErrCount);
                    // The first failure (count 1) retries the same url; the second (count 2) stops
                    // the view and moves the queue on.
                    svgErrCount++;
                    timerHandler.removeMessages(SVGA_WHAT);
                    svgaPlaying = false;
                    if (svgErrCount < 2) {
                        playSvga(gift, url, run);
                    } else {
                        svgaView.stopAnimation();
                        post(finishRunnable);
                    }
                }
            };
            try {
                // A malformed URL and a missing local file both raise IOException, which the catch
                // below handles.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    parser.decodeFromURL(new URL(url), completion, null);
                } else {
                    parser.decodeFromInputStream(new FileInputStream(url)
                            , "rocket", completion, true, null, null);
                }
            } catch (IOException e) {
                Log.e("xdf", "xdf gift error: " + e.getMessage());
                e.printStackTrace();
                // Undoes what the start of this method set up and moves the queue on, so the panel
                // does not stay busy.
                timerHandler.removeMessages(SVGA_WHAT);
                svgaView.stopAnimation();
                svgaPlaying = false;
                post(finishRunnable);
            }
        }
    }

    /**
     * Watchdog shared by SVGA decode and the matrix effect. Each message adds one to
     * elapsedSeconds and reschedules itself a second later until the count passes 7, so a stalled
     * effect is abandoned on the eighth tick, about eight seconds after it started, and
     * finishRunnable moves on.
     */
    Handler timerHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            elapsedSeconds++;
            switch (msg.what) {
                case SVGA_WHAT:
                    if (elapsedSeconds > 7) {
                        //超时，马上销毁
                        svgaGeneration++;
                        svgaPlaying = false;
                        // Stopping the view and posting finishRunnable let the next gift start
                        // even while the abandoned decode may still be running.
                        svgaView.stopAnimation();
                        post(finishRunnable);
                    } else {
                        timerHandler.sendEmptyMessageDelayed(SVGA_WHAT, 1000);
                    }
                    break;
                case MATRIX_WHAT:
                    // A matrix run that has not ended by the eighth tick is hidden and the queue
                    // moves on.
                    if (elapsedSeconds > 7) {
                        //超时
                        matrixPlaying = false;
                        matrixView.setVisibility(GONE);
                        post(finishRunnable);
                    } else {
                        timerHandler.sendEmptyMessageDelayed(MATRIX_WHAT, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Entry point without an SVGA preference; passes null as useSvga to checkAndShowGift.
     */
    public void showGift(int giftId, int giftCount, int itemCount, String fromTalnevia,
                         String toTalnevia, String svgaurl, int effect) {
        checkAndShowGift(giftId, giftCount, itemCount, fromTalnevia, toTalnevia, svgaurl, effect, null);

    }

    /**
     * Starts the main effect and, independently, the number effect for a received gift. The main
     * effect plays, as run 1 of itemCount, only when the gift has a bundled or remote animation,
     * giftCount is 1 or effect is 1, and never for lucky gifts. A gift unknown to GiftCache shows
     * nothing at all.
     */
    public void checkAndShowGift(int giftId, int giftCount, int itemCount, String fromTalnevia,
                                 String toTalnevia, String svgaurl, int effect, Boolean useSvga) {
        Log.d("xdf", "xdf gift bigGiftCheck "+giftId);
        boolean bigGift = BigGiftChecker.isBigGift(giftId, useSvga);
        GiftModel model = GiftCache.getInstance().getGift(giftId);
        if(model == null){
            Log.d("xdf", "xdf gift bigGiftCheck not found");
            return;
        }
        Log.d("xdf", "xdf gift bigGiftCheck "+ model.getAnimationUrl());
        if (BigGiftHelper.hasAnimation(giftId) || giftCount == 1 || effect == 1 || !TextUtils
                .isEmpty(model.getAnimationUrl())) {
            if (!GiftCache.getInstance().isLuckyGift(giftId)) {

                playGift(giftId, itemCount, 1, bigGift, fromTalnevia, toTalnevia, svgaurl, effect);
            }

            // Appends an entry carrying only the id, which finishRunnable later runs through
            // playGift with count and index clamped to 1.
            if (BigGiftHelper.needsQueueEntry(giftId)) {
                GiftInfo gift = new GiftInfo();
                gift.setGiftId(giftId);
                large_gift_queue.add(gift);
            }
        }

        // Counts that have a number-effect point file get the effect with the gift image; other
        // counts skip it.
        String data = JsonAssetCache.getJsonPath(itemCount);
        if (data != null) {
            Log.d("xdf", "xdf gift file " + data);
            String path = ApiDomains.getGiftImageUrl(giftId);
            preloadGift(giftId, path, data);
        }
    }

    /**
     * Clears both queues, releases the number-effect surface and stops SVGA and Fresco playback;
     * unlike reset, it leaves dialogQueue, timerHandler messages and posted runnables in place.
     */
    public void release() {
        hideCountView();
        large_gift_queue.clear();
        data_queue.clear();
        effectContainer.removeAllViews();
        if (surfaceView != null && surfaceView.getHolder() != null) {
            // surfaceView is dropped so the next number effect builds a fresh view and adds it to
            // the now empty container.
            surfaceView.getHolder().getSurface().release();
            surfaceView = null;
        }

        if (svgaView.isAnimating()) {
            svgaView.stopAnimation(true);
        }

        if (webpView != null) {
            DraweeController cont = webpView.getController();
            if (cont != null) {
                Animatable anim = cont.getAnimatable();
                if (anim != null && anim.isRunning()) {
                    anim.stop();
                }
            }
        }

        if (nobleView != null) {
            DraweeController cont = nobleView.getController();
            if (cont != null) {
                Animatable anim = cont.getAnimatable();
                if (anim != null && anim.isRunning()) {
                    anim.stop();
                }
            }
        }


    }

    /**
     * Holds a dialog for finishRunnable to show once effects are over; it is not shown here, even
     * when the panel is idle.
     */
    public void queueDialog(Dialog dialog) {
        dialogQueue.add(dialog);
    }

    /**
     * Reflects only the SVGA and matrix flags; Fresco animations and the number effect are not
     * counted.
     */
    public boolean isBusy() {
        return matrixPlaying || svgaPlaying;
    }

    /**
     * Appends to the back, clamping count and index to at least 1 and storing bigGift as once, so
     * finishRunnable can hand it back to playGift unchanged.
     */
    private void enqueueGift(int giftId, int itemCount, int currentIndex, boolean bigGift,
                             String fromTalnevia, String toTalnevia, String svgaurl, int effect) {
        GiftInfo data = new GiftInfo();
        data.setGiftId(giftId);
        data.setGiftNum(Math.max(1, itemCount));
        data.setPlayIndex(Math.max(1, currentIndex));
        data.setOnce(bigGift);
        data.setFromTalnevia(fromTalnevia);
        data.setToTalnevia(toTalnevia);
        data.setSvgaurl(svgaurl);
        data.setEffect(effect);
        large_gift_queue.add(data);
    }

    /**
     * Drops all queued gifts, effect requests and dialogs, cancels every watchdog message and
     * pending panel runnable, and stops SVGA playback; Fresco animations already running are not
     * stopped here.
     */
    public void reset() {
        this.large_gift_queue.clear();
        this.data_queue.clear();
        dialogQueue.clear();
        effectContainer.removeAllViews();

        // A null token removes every message and callback on timerHandler, covering both
        // watchdogs.
        timerHandler.removeCallbacksAndMessages(null);
        if (surfaceView != null && surfaceView.getHolder() != null) {
            surfaceView.getHolder().getSurface().release();
            surfaceView = null;
        }

        if (svgaView.isAnimating()) {
            svgaView.stopAnimation(true);
        }
        removeCallbacks(winTipsHideRunnable);
        removeCallbacks(levelUpHideRunnable);
        removeCallbacks(finishRunnable);
        removeCallbacks(pendingRunnable);

        removeCallbacks(castleShowRunnable);
        removeCallbacks(castleHideRunnable);
    }

    private Runnable levelUpHideRunnable = new Runnable() {
        @Override
        public void run() {
            levelUpTipsLayout.setVisibility(GONE);
        }
    };

    private Runnable winTipsHideRunnable = new Runnable() {
        @Override
        public void run() {
            winTipsView.setVisibility(GONE);
        }
    };

    /**
     * Fills the level-up banner for type "cost" or "rcost", which differ only in title, text and
     * background, and ignores any other type. Removing the pending hide before reposting it means
     * a newer banner stays up the full 5 seconds.
     */
    public void showLevelUp(RoomLevelUpTips tips) {
        if (tips.getType().equals("cost")) {
            removeCallbacks(levelUpHideRunnable);
            postDelayed(levelUpHideRunnable, 5000);
            levelUpTipsLayout.setVisibility(VISIBLE);
            levelUpTitle.setText(AppUtils.getString(R.string.boy_upgrade_title2));
            levelUpContentLayout.setBackgroundResource(R.drawable.room_level_up_tips_boy);
            levelUpNickname.setText(tips.getNickname());
            levelUpContent.setText(String.format(AppUtils.getString(R.string.boy_upgrade_tips2), tips
                    .getLevel()));
            AppUtils.loadCircleImage(AppContext.getContext(), tips.getTalnevia(), R.drawable.default_circle_bg,
                    levelUpPhoto);
        } else if (tips.getType().equals("rcost")) {
            removeCallbacks(levelUpHideRunnable);
            postDelayed(levelUpHideRunnable, 5000);
            levelUpTipsLayout.setVisibility(VISIBLE);
            levelUpTitle.setText(AppUtils.getString(R.string.girl_upgrade_title2));
            levelUpContentLayout.setBackgroundResource(R.drawable.room_level_up_tips_girl);
            levelUpNickname.setText(tips.getNickname());
            levelUpContent.setText(String.format(AppUtils.getString(R.string.girl_upgrade_tips2), tips
                    .getLevel()));
            AppUtils.loadCircleImage(AppContext.getContext(), tips.getTalnevia(), R.drawable.default_circle_bg,
                    levelUpPhoto);
        }
    }

    /**
     * Builds the win text as HTML so the gift count and the formatted money show in a highlight
     * colour, then shows it and restarts its 3-second hide timer.
     */
    public void showWinTips(String nickname, int giftNum, int money) {
        String content = String.format(AppUtils.getString(R.string.gift_win_tips),
                nickname,
                "<font color='#ff5676'>" + giftNum + "</font>",
                "<font color='#ff5676'>" + AppUtils.formatNumber(money) + "</font>");
        winTipsView.setText(Html.fromHtml(content));
        winTipsView.setVisibility(VISIBLE);

        removeCallbacks(winTipsHideRunnable);
        postDelayed(winTipsHideRunnable, 3000);
    }

    /**
     * Fades both castle avatars in together over 2 s and makes them visible as the fade starts; it
     * is scheduled 7 s after a castle gift begins.
     */
    final Runnable castleShowRunnable = new Runnable() {
        @Override
        public void run() {

            ObjectAnimator animator = ObjectAnimator.ofFloat(castlePhoto1, "alpha", 0f, 1f);
            animator.setInterpolator(new OvershootInterpolator());
            animator.setDuration(2000);

            ObjectAnimator animator2 = ObjectAnimator.ofFloat(castlePhoto2, "alpha", 0f, 1f);
            animator2.setInterpolator(new OvershootInterpolator());
            animator2.setDuration(2000);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animator).with(animator2);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    castlePhoto1.setVisibility(View.VISIBLE);
                    castlePhoto2.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        }
    };

    /**
     * Fades both avatars out over 2 s and hides them at the end; scheduled 11.5 s in, so they are
     * gone about 13.5 s after the gift starts.
     */
    final Runnable castleHideRunnable = new Runnable() {
        @Override
        public void run() {

            ObjectAnimator animator = ObjectAnimator.ofFloat(castlePhoto1, "alpha", 1f, 0f);
            animator.setInterpolator(new OvershootInterpolator());
            animator.setDuration(2000);

            ObjectAnimator animator2 = ObjectAnimator.ofFloat(castlePhoto2, "alpha", 1f, 0f);
            animator2.setInterpolator(new OvershootInterpolator());
            animator2.setDuration(2000);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animator).with(animator2);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    castlePhoto1.setVisibility(View.GONE);
                    castlePhoto2.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        }
    };

    /**
     * The common step after any effect ends: it stops and detaches both Fresco controllers, hides
     * the count, then plays the next queued gift. With the queue empty, or its head holding id 0,
     * it waits 3 s and, if still idle, shows and clears all held dialogs.
     */
    final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (webpView.getController() != null && webpView.getController().getAnimatable() != null) {
                DraweeController controller = webpView.getController();
                Animatable anim = controller.getAnimatable();
                if (anim != null) {
                    anim.stop();
                }
            }
            // Clearing the controller lets playGift's running-animation check pass for the next
            // gift.
            webpView.setController(null);

            if (nobleView.getController() != null && nobleView.getController().getAnimatable() != null) {
                DraweeController controller = nobleView.getController();
                Animatable anim = controller.getAnimatable();
                if (anim != null) {
                    anim.stop();
                }
            }
            nobleView.setController(null);

            GiftInfo data = large_gift_queue.pollFirst();

            hideCountView();

            if (data != null && data.getGiftId() != 0) {

                // Count and index are clamped again, so bare entries from checkAndShowGift play as
                // a single run.
                playGift(data.getGiftId(),
                        Math.max(1, data.getGiftNum()),
                        Math.max(1, data.getPlayIndex()),
                        data.isOnce(),
                        data.getFromTalnevia(),
                        data.getToTalnevia(),
                        data.getSvgaurl(),
                        data.getEffect());
            } else {
                if (dialogQueue.size() > 0 && !isBusy()) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // isBusy is checked again after the delay, because a gift may have
                            // started meanwhile; if it has, the dialogs wait for a later finish.
                            if (!isBusy()) {
                                for (Dialog d : dialogQueue) {
                                    d.show();
                                }
                                dialogQueue.clear();
                            }
                        }
                    }, 3000);
                }
            }
        }
    };

    /**
     * Starts a number effect or defers it. A null file path ends here, and while a surface run is
     * active the request is queued. If the points for the file are not cached yet, the request is
     * queued and the points load on a new thread, after which pendingRunnable retries. Otherwise
     * the gift image loads through Glide and plays on the shared GiftSurfaceView.
     */
    public void preloadGift(int giftId, String url, String filepath) {
        if (filepath == null) {
            return;
        }
        if (surfaceActive) {
            GiftInfo data = new GiftInfo();
            data.setGiftId(giftId);
            data.setGiftUrl(url);
            data.setGiftNumJsonFileName(filepath);
            data_queue.add(data);
        }else {
            if (JsonAssetCache.getCachedList(filepath) == null) {
                // Queued before the load, so the post from the worker thread has a request to
                // retry.
                GiftInfo data = new GiftInfo();
                data.setGiftId(giftId);
                data.setGiftUrl(url);
                data.setGiftNumJsonFileName(filepath);
                data_queue.add(data);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            PointLoader.loadPoints(AppContext.getContext(), filepath);
                            post(pendingRunnable);
                        } catch (IOException e) {
                            // On a load failure nothing is posted, so this request stays queued
                            // until another pendingRunnable runs.
                            e.printStackTrace();
                        }
                    }
                };
                thread.start();
            } else {
                // Set before the posted image load, so requests arriving meanwhile are queued
                // instead of starting a second run.
                surfaceActive = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(AppContext.getContext()).asBitmap().load(url).apply(new RequestOptions().
                                placeholder(0).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                if (bitmap != null) {
                                    try {
                                        surfaceActive = true;
                                        if (surfaceView == null) {
                                            surfaceView = new GiftSurfaceView(AppContext.getContext());
                                        }
                                        // The bitmap scale is half the screen height over 1920; a
                                        // 1920-high screen gives 0.5, and a 2400-high one gives
                                        // 0.625.
                                        surfaceView.setImageBitmap(bitmap, (
                                                ScreenMetrics.screenHeight * 0.5f / 1920f));
                                        surfaceView.setListener(BigGiftPanel.this);
                                        // Each known point file gets its own run time and layout
                                        // values. v66 runs 4500 ms and passes an extra true flag,
                                        // and the rest run 3500 ms. The second value is screen
                                        // width over 10, 6, 6, 7 or 5, and the third is screen
                                        // height over 3.8. On 1080×1920, v188 gets 1.0, 180 and
                                        // 505. Other file names keep what the view already had.
                                        if (filepath.equals("assets/json/v66.json")) {
                                            surfaceView.setRunTime(4500);
                                            surfaceView.setPointScale(ScreenMetrics.screenHeight / 1920f,
                                                    (int) (ScreenMetrics.screenWidth / 10f),
                                                    (int) (ScreenMetrics.screenHeight / 3.8f));
                                            surfaceView.setListPoint(PointLoader.loadPoints(
                                                    AppContext.getContext(),
                                                    "assets/json/v66.json"), true);
                                        } else if (filepath.equals("assets/json/v188.json")) {
                                            surfaceView.setRunTime(3500);
                                            surfaceView.setPointScale(ScreenMetrics.screenHeight / 1920f,
                                                    (int) (ScreenMetrics.screenWidth / 6f),
                                                    (int) (ScreenMetrics.screenHeight / 3.8f));
                                            surfaceView.setListPoint(PointLoader.loadPoints(
                                                    AppContext.getContext(),
                                                    "assets/json/v188.json"));
                                        } else if (filepath.equals("assets/json/v520.json")) {
                                            surfaceView.setRunTime(3500);
                                            surfaceView.setPointScale(ScreenMetrics.screenHeight / 1920f,
                                                    (int) (ScreenMetrics.screenWidth / 6f),
                                                    (int) (ScreenMetrics.screenHeight / 3.8f));
                                            surfaceView.setListPoint(PointLoader.loadPoints(
                                                    AppContext.getContext(),
                                                    "assets/json/v520.json"));
                                        } else if (filepath.equals("assets/json/v1314.json")) {
                                            surfaceView.setRunTime(3500);
                                            surfaceView.setPointScale(ScreenMetrics.screenHeight / 1920f,
                                                    (int) (ScreenMetrics.screenWidth / 7f),
                                                    (int) (ScreenMetrics.screenHeight / 3.8f));
                                            surfaceView.setListPoint(PointLoader.loadPoints(
                                                    AppContext.getContext(),
                                                    "assets/json/v1314.json"));
                                        } else if (filepath.equals("assets/json/v9999.json")) {
                                            surfaceView.setRunTime(3500);
                                            surfaceView.setPointScale(ScreenMetrics.screenHeight / 1920f,
                                                    (int) (ScreenMetrics.screenWidth / 5f),
                                                    (int) (ScreenMetrics.screenHeight / 3.8f));
                                            surfaceView.setListPoint(PointLoader.loadPoints(
                                                    AppContext.getContext(),
                                                    "assets/json/v9999.json"));
                                        }
                                        // The view is reused between runs, so it is added only
                                        // while the container is empty.
                                        if (effectContainer.getChildCount() == 0) {
                                            effectContainer.addView(surfaceView);
                                        }
                                        surfaceView.start();
                                    } catch (Exception e) {
                                        Logger2.getInstance().logException(e);
                                    }
                                }
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                surfaceActive = false;
                                post(pendingRunnable);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Called by the surface view when its run ends; frees the surface and posts the next queued
     * number effect.
     */
    @Override
    public void onSurfaceFinished() {
        if (surfaceActive) surfaceActive = false;
        post(pendingRunnable);
    }

    /**
     * Takes one request from data_queue and runs it through preloadGift; an entry missing its URL
     * or file name is dropped without pulling the one behind it, and an empty queue does nothing.
     */
    private Runnable pendingRunnable = new Runnable() {
        @Override
        public void run() {
            GiftInfo info = data_queue.pollFirst();
            if(info != null && info.getGiftUrl() != null && info.getGiftNumJsonFileName() !=null){
                preloadGift(info.getGiftId(), info.getGiftUrl(), info.getGiftNumJsonFileName());
            }

        }
    };
}
