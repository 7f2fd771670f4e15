/*
 * A two-host PK match view that inflates its own layout and shows both hosts' video frames,
 * avatars, names, live scores, countdown, top-three supporter avatars, and SVGA animations for the
 * match start and result. The usual order is: call setOwnerId and setListener, then setPkInfo.
 * setPkInfo runs refreshUsers, which decides which PK user is the owner and which is the opponent
 * and places their video views. updatePkState is then fed repeatedly; it stores the latest state
 * that the rank-icon clicks and updateStatus read. All clicks are forwarded to the PkListener,
 * which is read at click time, so it can be set after construction.
 */
package com.qy.viso.live.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.chat.moko.R;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import io.agora.vlive.agora.rtm.model.PKInfoMessage;
import io.agora.vlive.protocol.model.response.PKStateResponse;

import app.util.NumberParser;

import core.AppContext;

import app.locale.LanguageManager;

public class LiveHostPkLayout extends RelativeLayout {
    private static final String TAG = "LiveHostPkLayout";

    private FrameLayout videoLayout1;
    private FrameLayout videoLayout2;
    private View pausedView1;
    private View pausedView2;
    /**
     * UIDs of the users whose paused overlay is showing in slot 1 or slot 2, or 0 when that
     * overlay is hidden. An unpause event only hides an overlay whose recorded UID matches.
     */
    private int pausedIndex1 = 0;
    private int pausedIndex2 = 0;
    private HeadImageView pausedAvatar1;
    private HeadImageView pausedAvatar2;
    private HeadImageView icon1;
    private HeadImageView icon2;
    private TextView name1;
    private TextView name2;
    private TextView score1;
    private TextView score2;
    private TextView support1;
    private TextView support2;
    private TextView result1;
    private TextView result2;
    private TextView timer;
    /**
     * Three supporter avatar slots per side. Slot i shows entry i of the matching rank list and
     * opens it on click.
     */
    private HeadImageView[] leftIcons = new HeadImageView[3];
    private HeadImageView[] rightIcons = new HeadImageView[3];
    private SVGAImageView pkSvga = null;
    private SVGAImageView resultSvga = null;
    private boolean isOwner = false;

    /**
     * Compared with the parsed userId of pkUser1 in refreshUsers, so it must be set before
     * setPkInfo. Until then it holds the default 0.
     */
    private int ownerId;
    private PKInfoMessage.PKInfo pkInfo;
    /**
     * Both stay null until refreshUsers runs with a listener and pkInfo present. Click handlers
     * and getters check for null; showPkAnimation does not.
     */
    PKInfoMessage.PKUser ownerUser = null;
    PKInfoMessage.PKUser opponentUser = null;
    private View infoButton;
    private View scoreRow;
    /**
     * True when the owner is pkUser1 of the PK info, false when the owner was taken from pkUser2.
     */
    private boolean isOwnerFirst = false;
    private View againButton;
    private View endCohostButton;
    private LottieAnimationView pkProgress;
    private PkListener listener;
    /**
     * Latest state passed to updatePkState. The rank-icon clicks read it, and updateStatus uses
     * its scores when no winner UID is given.
     */
    private PKStateResponse.PKState pkState = null;
    /**
     * Makes repeated status-4 updates play the result animation only once. Any other status clears
     * it, so a later penalty phase plays the animation again.
     */
    private boolean resultShown = false;

    /**
     * Callbacks to the hosting screen. getVideoView supplies the view placed in a video frame for
     * a given UID; the others report user actions.
     */
    public interface PkListener {
        View getVideoView(int uid);
        void onSupportClick(PKInfoMessage.PKUser pkUser, boolean isOpponent);
        void onEndCoHost(PKInfoMessage.PKUser opponent);
        void onPkAgain(PKInfoMessage.PKUser opponent);
        void onShowInfo();
        void onRankUserClick(PKStateResponse.RankUser rankUser);
        void onUserClick(PKInfoMessage.PKUser pkUser);
    }

    /**
     * Both constructors run initViews, so the child views exist as soon as the object is built.
     */
    public LiveHostPkLayout(Context context) {
        super(context);
        initViews();
    }

    public LiveHostPkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Status 4 selects a result asset, plays it once, and shows the again button only to the
     * owner; every other status hides both. For example, with no winner UID and room_score 120
     * against room2_score 80, the owner wins and the asset is "pk_win.svga", or "pk_win_zh.svga"
     * when the language is Chinese. room_score is treated as the owner's side.
     */
    private void updateStatus(int status, String winnerUid) {
        Log.d(TAG, "xdf update status " + status + ", " + winnerUid);

        switch (status) {
            case 4:
                // penalty phase: show the result
                boolean isOwnerWin = false;
                boolean isOpponentWin = false;

                // A null UID, an empty UID, and the string "0" all mean the winner has to come
                // from the scores.
                if (winnerUid == null || winnerUid.isEmpty() || winnerUid.equals("0")) {
                    // no winner given, compare the scores
                    if (pkState == null) {
                        // With no state yet, neither side wins and the draw asset is used.
                        isOwnerWin = isOpponentWin = false;
                    } else {
                        int scoreOwner = pkState.room_score;
                        int scoreOpponent = pkState.room2_score;
                        isOwnerWin = (scoreOwner > scoreOpponent);
                        // Equal scores leave both flags false, which gives the draw asset.
                        isOpponentWin = (scoreOpponent > scoreOwner);
                    }
                } else {
                    // The winner uid is compared as a string with each user's id; a user not yet
                    // resolved matches nothing. The owner is checked first, and a uid
                    // matching neither side gives the draw asset.
                    isOwnerWin = ownerUser != null && winnerUid.equals(ownerUser.userId);
                    isOpponentWin = !isOwnerWin && opponentUser != null && winnerUid.equals(opponentUser.userId);
                }

                String assetWin = isOwnerWin ? "pk_win" : isOpponentWin ? "pk_lost" : "pk_draw";
                if (LanguageManager.getInstance().isChinese()) {
                    assetWin += "_zh";
                }
                assetWin += (".svga");

                // show result
                if (!resultShown) {
                    showResultAnimation(assetWin);
                    resultShown = true;
                }

                // the again button is only shown to the owner
                againButton.setVisibility(isOwner ? View.VISIBLE : View.GONE);
                break;
            default:
                // hide result
                resultShown = false;
                // Clearing the flag here lets the next penalty phase play the result again.
                resultSvga.setVisibility(GONE);

                // hide again button
                againButton.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Draws the name in white 20px text, centred on a transparent 264x50 bitmap that the start
     * animation uses in place of a name layer. A null name gives a blank bitmap. Text wider than
     * 264px is clipped.
     */
    private static Bitmap createNameBitmap(String name) {
        int width = 264;
        int height = 50;
        float fontSize = 20f;

        Rect src = new Rect(0, 0, width, height);
        Rect dst = new Rect(0, 0, width, height);

        Bitmap nameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (name != null) {
            final Canvas canvas = new Canvas(nameBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextSize(fontSize);
            // getTextBounds overwrites dst with the measured text bounds, so dst serves only as
            // output and src keeps the canvas size.
            paint.getTextBounds(name, 0, name.length(), dst);
            // Integer centring, for example text bounds of 100x14 give x = 132 - 50 = 82 and
            // baseline y = 50 - (50 - 14) / 2 = 32.
            canvas.drawText(name, src.centerX() - dst.width() / 2,
                    src.bottom - (src.height() - dst.height()) / 2, paint);
        }
        return nameBitmap;
    }



    private void initViews() {
        // attachToRoot is true, so the inflated children become children of this layout and
        // findViewById can locate them directly.
        LayoutInflater.from(getContext()).inflate(R.layout.live_host_pk_layout, this, true);
        videoLayout1 = findViewById(R.id.host_pk_video_layout1);
        videoLayout2 = findViewById(R.id.host_pk_video_layout2);
        pausedView1 = findViewById(R.id.host_pk_paused1);
        pausedView2 = findViewById(R.id.host_pk_paused2);
        pausedAvatar1 = findViewById(R.id.host_pk_paused_avatar1);
        pausedAvatar2 = findViewById(R.id.host_pk_paused_avatar2);
        icon1 = findViewById(R.id.icon1);
        icon2 = findViewById(R.id.icon2);
        name1 = findViewById(R.id.name1);
        name2 = findViewById(R.id.name2);
        scoreRow = findViewById(R.id.score_row);
        score1 = findViewById(R.id.score1);
        score2 = findViewById(R.id.score2);
        support1 = findViewById(R.id.support1);
        support2 = findViewById(R.id.support2);
        result1 = findViewById(R.id.result1);
        result2 = findViewById(R.id.result2);
        timer = findViewById(R.id.timer);
        againButton = findViewById(R.id.btn_again);
        endCohostButton = findViewById(R.id.btn_end_cohost);

        pkSvga = findViewById(R.id.pk_svga);
        resultSvga = findViewById(R.id.result_svga);

        pkProgress = findViewById(R.id.pk_progress_hot);
        pkProgress.playAnimation();

        leftIcons[0] = findViewById(R.id.left_icon1);
        leftIcons[1] = findViewById(R.id.left_icon2);
        leftIcons[2] = findViewById(R.id.left_icon3);

        rightIcons[0] = findViewById(R.id.right_icon1);
        rightIcons[1] = findViewById(R.id.right_icon2);
        rightIcons[2] = findViewById(R.id.right_icon3);
        for (int i = 0; i < leftIcons.length; i++) {
            leftIcons[i].setClickable(true);
            // The tag holds the slot index, which the handler reads back to index the rank list. A
            // click on a slot beyond the list's size does nothing.
            leftIcons[i].setTag(i);
            leftIcons[i].setOnClickListener(v -> {
                int index = (int) v.getTag();
                if (pkState != null && pkState.room_user_rank != null) {
                    if (pkState.room_user_rank.size() > index && listener != null) {
                        listener.onRankUserClick(pkState.room_user_rank.get(index));
                    }
                }
            });
        }
        for (int i = 0; i < rightIcons.length; i++) {
            rightIcons[i].setClickable(true);
            rightIcons[i].setTag(i);
            rightIcons[i].setOnClickListener(v -> {
                int index = (int) v.getTag();
                if (pkState != null && pkState.room2_user_rank != null) {
                    if (pkState.room2_user_rank.size() > index && listener != null) {
                        listener.onRankUserClick(pkState.room2_user_rank.get(index));
                    }
                }
            });
        }

        support1.setClickable(true);
        support1.setOnClickListener(v -> {
            // The owner's support button reports isOpponent false; the opponent's button below
            // reports true.
            if (null != listener && null != ownerUser) {
                listener.onSupportClick(ownerUser, false);
            }
        });
        support2.setClickable(true);
        support2.setOnClickListener(v -> {
            if(null != listener && null != opponentUser) {
                listener.onSupportClick(opponentUser, true);
            }
        });

        infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(v -> {
            Log.d(TAG, "xdf show info");
            if (listener != null) {
                listener.onShowInfo();
            }
        });

        icon1.setClickable(true);
        icon1.setOnClickListener(v -> {
            // The handler reads listener and ownerUser at click time, so it works once both have
            // been set, whenever that happens.
            if (listener != null & ownerUser != null) {
                listener.onUserClick(ownerUser);
            }
        });
        icon2.setClickable(true);
        icon2.setOnClickListener(v -> {
            if (listener != null & opponentUser != null) {
                listener.onUserClick(opponentUser);
            }
        });

        // Both the again and end-co-host actions pass the opponent and do nothing until an
        // opponent has been resolved.
        againButton.setOnClickListener(v -> {
            if (listener != null && opponentUser != null) {
                listener.onPkAgain(opponentUser);
            }
        });

        endCohostButton.setOnClickListener(v -> {
            if (listener != null && opponentUser != null) {
                listener.onEndCoHost(opponentUser);
            }
        });

    }

    /**
     * Runs only when both listener and pkInfo are set. If pkUser1's parsed userId equals ownerId,
     * pkUser1 is the owner; otherwise pkUser2 is taken as the owner, even if neither user matches.
     * For example, with ownerId 1001 and pkUser1.userId "1002", the owner becomes pkUser2. Each
     * frame is then emptied and filled with the listener's video view for its user, and the
     * avatars and names are updated.
     */
    private void refreshUsers() {
        if (null != listener && null != pkInfo) {
            if (NumberParser.parseIntOrZero(pkInfo.pkUser1.userId) == ownerId) {
                ownerUser = pkInfo.pkUser1;
                opponentUser = pkInfo.pkUser2;
                isOwnerFirst = true;
            } else {
                ownerUser = pkInfo.pkUser2;
                opponentUser = pkInfo.pkUser1;
                isOwnerFirst = false;
            }

            // Emptying the frame first leaves only one video view in it. It also detaches a view
            // already in this frame, because Android refuses to add a view that still has a
            // parent.
            videoLayout1.removeAllViews();
            View video = listener.getVideoView(NumberParser.parseIntOrZero(ownerUser.userId));
            videoLayout1.addView(video);
            icon1.loadAvatar(ownerUser.talnevia);
            name1.setText(ownerUser.nickname);

            videoLayout2.removeAllViews();
            video = listener.getVideoView(NumberParser.parseIntOrZero(opponentUser.userId));
            videoLayout2.addView(video);
            icon2.loadAvatar(opponentUser.talnevia);
            name2.setText(opponentUser.nickname);
        }
    }

    /**
     * Makes the result view visible right away, then decodes the asset asynchronously and starts
     * playback when decoding completes. This view has no hide-on-finish step, so it stays visible
     * until updateStatus sees a non-4 status or resetPk runs.
     */
    public void showResultAnimation(String asset) {
        Log.d(TAG, "xdf result show  pk  animation");
        resultSvga.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                Log.d(TAG, "xdf result callback onFinish " + resultSvga.getWidth());
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int i, double v) {

            }
        });

        resultSvga.setVisibility(View.VISIBLE);

        // The shared parser is given the application context on every call before decodeFromAssets
        // uses it.
        SVGAParser.Companion.shareParser().init(AppContext.get());
        SVGAParser parser = SVGAParser.Companion.shareParser();
        parser.setFrameSize(0, 0);
        parser.decodeFromAssets(asset, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                Log.d(TAG, "xdf result svga downloaded " + resultSvga.getWidth()
                        + " x " + resultSvga.getHeight() + " size " + videoItem.getVideoSize().getWidth());

                resultSvga.setVideoItem(videoItem);
                resultSvga.startAnimation();
            }

            @Override
            public void onError() {
                Log.e(TAG, "xdf result loading error");
            }
        }, null);
    }

    /**
     * The state must not be null. The method stores the state, then sets the countdown text, both
     * scores, the score bar split, the result status, and the six supporter avatars.
     */
    public void updatePkState(PKStateResponse.PKState state) {
        Log.d(TAG, "xdf update PK state " + state);
        pkState = state;

        // For example, 125 seconds gives 2 minutes and 5 seconds, shown as "<label> 02:05". Status
        // 2 uses the strike label, status 4 the penalty label, and any other status the plain time
        // label.
        int totalSeconds = state.time_left;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        int resId = R.string.live_room_pk_time;
        if (state.time_left_status == 2) {
            resId = R.string.live_room_pk_strike;
        } else if (state.time_left_status == 4) {
            resId = R.string.live_room_pk_penalty; // penalty
        }
        String pattern = getContext().getString(resId);
        String display = String.format("%s %02d:%02d", pattern, minutes, seconds);
        timer.setText(display);

        Log.d(TAG, "xdf pk state " + state);
        Log.d(TAG, "xdf pk user1 " + ownerUser + ", user2 " + opponentUser);

        score1.setText(String.valueOf(state.room_score));
        score2.setText(String.valueOf(state.room2_score));

        float scoreFirst, scoreSecond;
        // Treating equal scores, including 0 to 0, as half and half also avoids dividing 0 by 0,
        // which would set the width to NaN.
        if (state.room_score != state.room2_score) {
            scoreFirst = state.room_score;
            scoreSecond = state.room2_score;
        } else {
            // equal scores split the bar in half
            scoreFirst = 0.5f;
            scoreSecond = 0.5f;
        }
        float total = scoreFirst + scoreSecond;
        float percentFirst = scoreFirst / total;
        float percentSecond = scoreSecond / total;

        // keep each side at least 20% of the bar
        if (percentFirst < 0.2f) {
            percentFirst = 0.2f;
        } else if (percentSecond < 0.2f) {
            percentFirst = 0.8f;
        }

        ConstraintLayout.LayoutParams params0 = (ConstraintLayout.LayoutParams) score1.getLayoutParams();
        params0.matchConstraintPercentWidth = percentFirst;
        score1.setLayoutParams(params0);

        // status 4 shows the result, other states hide it
        updateStatus(state.time_left_status, state.winner_uid);

        // Ranks missing from a list, or a null list, reset the slot's image and give it the
        // default circle background, so avatars from an older state do not linger.
        for (int i = 0; i < leftIcons.length; i++) {
            if (state.room_user_rank != null && state.room_user_rank.size() > i) {
                leftIcons[i].loadAvatar(state.room_user_rank.get(i).talnevia);
            } else {
                leftIcons[i].resetImageView();
                leftIcons[i].setBackgroundResource(R.drawable.default_talnevia_circle_bg);
            }
        }
        for (int i = 0; i < rightIcons.length; i++) {
            if (state.room2_user_rank != null && state.room2_user_rank.size() > i) {
                rightIcons[i].loadAvatar(state.room2_user_rank.get(i).talnevia);
            } else {
                rightIcons[i].resetImageView();
                rightIcons[i].setBackgroundResource(R.drawable.default_talnevia_circle_bg);
            }
        }
    }

    /**
     * Empties both video frames and hides the paused overlays. Frames are filled again by
     * refreshUsers or the reload methods.
     */
    public void resetVideos() {
        videoLayout1.removeAllViews();
        videoLayout2.removeAllViews();
        hidePausedViews();
    }

    public void hidePausedViews() {
        if (pausedView1 != null) {
            pausedView1.setVisibility(View.GONE);
        }
        if (pausedView2 != null) {
            pausedView2.setVisibility(View.GONE);
        }

        // Resetting the recorded UIDs stops a later unpause event from matching a stale entry.
        pausedIndex1 = 0;
        pausedIndex2 = 0;
    }

    /**
     * Returns 0 while no opponent has been resolved.
     */
    public int getOpponentUid() {
        return opponentUser == null ? 0 : NumberParser.parseIntOrZero(opponentUser.userId);
    }

    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public void setListener(PkListener listener) {
        this.listener = listener;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * pkInfo must not be null, because updateStatus reads its status and winner UID after
     * refreshUsers has resolved the users.
     */
    public void setPkInfo(PKInfoMessage.PKInfo pkInfo) {
        this.pkInfo = pkInfo;

        refreshUsers();

        updateStatus(pkInfo.timeLeftStatus, pkInfo.winnerUid);
    }

    /**
     * UIDs of 0 or below are ignored. An unpause hides each overlay whose recorded UID matches. A
     * pause is matched against the owner's UID, then the opponent's, and any other UID is ignored.
     * For example, if opponent 2002 pauses, slot 2 is shown and records 2002; when 2002 resumes,
     * slot 2 is hidden and reset to 0.
     */
    public void setVideoPaused(int userId, boolean paused) {
        if (userId <= 0) {
            return;
        }

        if (!paused) {
            if (userId == pausedIndex1) {
                if (pausedView1 != null) {
                    pausedView1.setVisibility(GONE);
                    pausedIndex1 = 0;
                }
            }
            if (userId == pausedIndex2) {
                if (pausedView2 != null) {
                    pausedView2.setVisibility(GONE);
                    pausedIndex2 = 0;
                }
            }
            return;
        }

        View pausedView = null;
        HeadImageView headImageView = null;
        String face = null;
        if (userId == getOwnerUid()) {
            pausedView = pausedView1;
            headImageView = pausedAvatar1;
            face = ownerUser.talnevia;
        } else if (userId == getOpponentUid()) {
            pausedView = pausedView2;
            headImageView = pausedAvatar2;
            face = opponentUser.talnevia;
        }
        if (pausedView == null) {
            return;
        }

        if (headImageView != null) {
            try {
                // A failure while loading the avatar is swallowed, so the overlay is still shown
                // without it.
                headImageView.loadAvatar(face);
            } catch (Throwable t) {
                // ignore
            }
        }
        // Records which user the overlay belongs to, so the matching unpause can hide it.
        if (pausedView == pausedView1) {
            pausedIndex1 = userId;
        } else {
            pausedIndex2 = userId;
        }
        pausedView.setVisibility(VISIBLE);
    }

    public int getOwnerUid() {
        return ownerUser == null ? 0 : NumberParser.parseIntOrZero(ownerUser.userId);
    }

    /**
     * Replaces only the opponent's frame with a fresh view from the listener. It returns early
     * only when no opponent or opponent userId is known.
     */
    public void reloadOpponentVideo() {
        if (opponentUser == null || opponentUser.userId == null) {
            return;
        }

        videoLayout2.removeAllViews();
        View video = listener.getVideoView(NumberParser.parseIntOrZero(opponentUser.userId));
        videoLayout2.addView(video);
    }

    /**
     * Replaces only the owner's frame, and only when a listener and an owner with a userId are
     * present.
     */
    public void reloadOwnerVideo() {
        if (null != listener && null != ownerUser && null != ownerUser.userId) {
            Log.d(TAG, "xdf pk reload owner video " + ownerUser.userId);
            videoLayout1.removeAllViews();
            View video = listener.getVideoView(NumberParser.parseIntOrZero(ownerUser.userId));
            videoLayout1.addView(video);
        }
    }

    /**
     * Runs refreshUsers again, which also re-resolves which user is the owner and reloads both
     * avatars and names, not just the videos.
     */
    public void reloadBothVideos() {
        Log.d(TAG, "xdf pk reload both videos");
        refreshUsers();
    }

    /**
     * Returns the view to plain co-host mode: both animations are cleared and hidden, the timer
     * shows the co-host label, and the PK controls are hidden. The end-co-host button is made
     * visible only for the owner and is left unchanged otherwise.
     */
    public void resetPk() {
        Log.d(TAG, "xdf reset PK");

        pkSvga.clear();
        pkSvga.setVisibility(GONE);

        resultSvga.clear();
        resultSvga.setVisibility(GONE);

        timer.setText(R.string.live_room_co_host);

        infoButton.setVisibility(GONE);
        scoreRow.setVisibility(GONE);
        againButton.setVisibility(GONE);
        if (isOwner) {
            endCohostButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Switches to PK mode by showing the info button and score row and hiding the end-co-host
     * button.
     */
    public void showPkInfo() {
        infoButton.setVisibility(VISIBLE);
        scoreRow.setVisibility(VISIBLE);
        endCohostButton.setVisibility(GONE);
    }

    /**
     * Plays pk_vs.svga with the owner's avatar and name on the left and the opponent's on the
     * right. Because clearsAfterStop is set and onFinished hides the view, the animation
     * disappears once it ends. ownerUser and opponentUser must be resolved by the time decoding
     * completes, since the completion handler dereferences both.
     */
    public void showPkAnimation() {
        Log.d(TAG, "xdf show  pk  animation");

        pkSvga.setClearsAfterStop(true);
        pkSvga.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                Log.d(TAG, "xdf gift callback onFinish "+pkSvga.getWidth());
                pkSvga.setVisibility(GONE);
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int i, double v) {

            }
        });

        pkSvga.setVisibility(View.VISIBLE);

        SVGAParser.Companion.shareParser().init(AppContext.get());
        SVGAParser parser = SVGAParser.Companion.shareParser();
        parser.setFrameSize(0, 0);
        parser.decodeFromAssets("pk_vs.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                Log.d(TAG, "xdf svga downloaded " + pkSvga.getWidth()
                        + " x " + pkSvga.getHeight() + " size " + videoItem.getVideoSize());

                SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                // The keys must match the image layer names inside pk_vs.svga; a key that matches
                // no layer replaces nothing.
                dynamicEntity.setDynamicImage(ownerUser.talnevia, "anchor_icon_left");
                dynamicEntity.setDynamicImage(opponentUser.talnevia, "anchor_icon_right");

                dynamicEntity.setDynamicImage(createNameBitmap(ownerUser.nickname), "anchor_name_left");
                dynamicEntity.setDynamicImage(createNameBitmap(opponentUser.nickname), "anchor_name_right");

                pkSvga.setVideoItem(videoItem, dynamicEntity);
                pkSvga.startAnimation();
            }

            @Override
            public void onError() {
                Log.e(TAG, "xdf gift loading error");
            }
        }, null);
    }
}
