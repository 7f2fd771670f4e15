/*
 * Runs a matching screen that shows a local camera preview (or hides it for voice-only users),
 * polls the server every 5 seconds for online, chat and recommendation counts plus avatar URLs,
 * and lets the user start or stop matching. Setup in onCreate runs in order: views are bound,
 * CallManager is initialised and prepared, the two stored mode flags are read, and only then is
 * the preview attached. Pressing start posts a start_live request; a state of 1 starts the RTMP
 * stream through CallManager and switches the controls into the matching state, which stopMatching
 * reverses. The boolean fields matching, filterRequesting and startRequesting are shared between
 * click handlers and network callbacks to block duplicate requests and to keep the progress dialog
 * up while a start request is pending.
 */
package com.qy.viso.mission.activity;

import com.yanzhenjie.permission.AndPermission;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.FilterResponse;
import com.qy.viso.common.bean.http.GirlVideoMatchStartResponse;
import com.qy.viso.common.bean.http.GirlVideoMatchStatusResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.find.view.FilterDialog;
import com.qy.viso.mission.view.CameraPreviewFrameView;

import app.chat.JumpRouter;
import app.util.AppUtils;
import call.CallManager;
import dialog.MatchInfoDialog;
import dialog.MatchTipsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Both OnZoomListener callbacks return false, so zoom and tap gestures on the preview are reported
 * as not handled by this screen.
 */
public class GirlVideoMatchActivity extends BaseActivity implements View.OnClickListener, CameraPreviewFrameView.OnZoomListener {

    private View backBtn;
    private View helpBtn;

    private RecyclerView usersRecycler;
    private FaceAdapter faceAdapter;
    private TextView onlineText;
    private TextView chatNumText;
    private TextView tipsText;

    private CameraPreviewFrameView previewView;
    private View beautyBtn;
    private View filterBtn;
    private View windowBtn;

    private View startBtn;
    private TextView startTitleText;
    private TextView startTipsText;
    private View startCloseBtn;
    /**
     * Read from the stored key fast_chat_audio_Auth; together with fastChatAudio it picks the
     * mode: video only when videoAuth is true and fastChatAudio is false, voice otherwise.
     */
    private boolean videoAuth;
    private boolean fastChatAudio;
    /**
     * Avatar URL strings shared with FaceAdapter; updateStatus clears and refills it on each
     * successful poll.
     */
    private List faces = new ArrayList();

    /**
     * Created in onCreate and set to null by stopStatusPolling, which is why every later use
     * checks it for null first.
     */
    private Handler handler;
    /**
     * True between showMatchingState and stopMatching; it changes what back does and blocks a
     * second start.
     */
    private boolean matching = false;
    private boolean filterRequesting = false;
    /**
     * Set while a start_live request is in flight so a poll response arriving meanwhile does not
     * close the progress dialog.
     */
    private boolean startRequesting = false;


    // Refreshes the match status every 5 seconds while the screen is visible.
    private Runnable statusPoller = new Runnable() {
        @Override
        public void run() {
            fetchStatus();
            // Rescheduling after each fetch keeps a 5000 ms cycle; the chain ends only when
            // removeCallbacks runs in onPause or stopStatusPolling.
            handler.postDelayed(statusPoller, 5000L);
        }
    };

    @Override
    public boolean onZoomChanged(float factor) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // While matching, back only returns to the idle state and keeps the screen open; a second
        // back then leaves through exitMatch.
        if (matching) {
            stopMatching();
            return;
        }
        exitMatch(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_girl_video_match);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        previewView = findViewById(R.id.activity_girl_video_match_preview_parent);
        StreamingEnv.setLogLevel(4);
        StreamingEnv.startLogFile();
        handler = new Handler();
        initViews();
        // CallManager must be initialised and prepared here, before setupPreview attaches the
        // preview to it.
        CallManager.getInstance().init();
        CallManager.getInstance().prepare();
        videoAuth = (Boolean) UserLoginInfo.getInstance().getSpUtils().get("fast_chat_audio_Auth", Boolean.FALSE);
        fastChatAudio = (Boolean) UserLoginInfo.getInstance().getSpUtils().get("fast_chat_audio", Boolean.FALSE);
        setupPreview();

        // The tips dialog defaults to shown and the flag is stored as false right after, so it
        // appears only on the first visit.
        if ((Boolean) UserLoginInfo.getInstance().getSpUtils().get("girl_video_match_tips", Boolean.TRUE)) {
            new MatchTipsDialog(this).show();
            UserLoginInfo.getInstance().getSpUtils().put("girl_video_match_tips", Boolean.FALSE);
        }
        // Example: videoAuth true with fastChatAudio true hides the preview (voice mode); only
        // videoAuth true with fastChatAudio false shows it.
        if (videoAuth) {
            if (fastChatAudio) {
                previewView.setVisibility(View.GONE);
            } else {
                previewView.setVisibility(View.VISIBLE);
            }
        } else {
            previewView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is null after exitMatch, so resuming then starts no polling.
        if (handler != null && statusPoller != null) {
            // Posting the poller runs a fetch right away on each resume, then every 5 seconds
            // after it.
            handler.post(statusPoller);
        }
        CallManager.getInstance().resume();
    }

    @Override
    protected void onDestroy() {
        StreamingEnv.stopLogFile();
        CallManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // Only the callbacks are removed here and the handler is kept, so onResume can restart
            // polling.
            handler.removeCallbacks(statusPoller);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        CallManager.getInstance().resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CallManager.getInstance().pause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.activity_girl_video_match_help:
                JumpRouter.openWebPage(this, "", ApiDomains.buildApiUrl("/event/jump/match_skill"));
                break;
            case R.id.activity_girl_video_match_window:
                // Ignores rapid repeat taps so the permission check and float-window switch are
                // not started twice.
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }
                // Checks the system overlay permission with request code 100; when granted the
                // call moves into a floating window and this screen closes through exitMatch, and
                // when denied a dialog points the user to settings.
                new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        CallManager.getInstance().enterFloatWindow();
                        exitMatch(false);
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        AndPermission.defaultSettingDialog(GirlVideoMatchActivity.this).setTitle(AppUtils.getString(R.string.friendly_reminder)).setMessage(AppUtils.getString(R.string.float_window_permission)).setPositiveButton(AppUtils.getString(R.string.go_to_setting)).show();
                    }
                }).checkSystemAlertWindowPermission(this, 100);
                break;
            case R.id.activity_girl_video_match_beauty:
                CallManager.getInstance().toggleBeauty(v);
                break;
            case R.id.activity_girl_video_match_filter:
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }
                showFilter();
                break;
            case R.id.activity_girl_video_match_start:
                startLive();
                break;
            case R.id.activity_girl_video_match_start_close:
                stopMatching();
                break;

        }
    }

    private void initViews() {
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        helpBtn = findViewById(R.id.activity_girl_video_match_help);
        helpBtn.setOnClickListener(this);

        usersRecycler = findViewById(R.id.activity_girl_video_match_users);

        // Horizontal avatar row; each item gets 5 dp on both sides, so neighbours sit 10 dp apart.
        LinearLayoutManager tagLayoutManager = new LinearLayoutManager(this);
        tagLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        usersRecycler.setLayoutManager(tagLayoutManager);
        usersRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = ScreenUtil.dip2px(5);
                outRect.right = ScreenUtil.dip2px(5);
            }
        });

        faceAdapter = new FaceAdapter();
        usersRecycler.setAdapter(faceAdapter);

        onlineText = findViewById(R.id.activity_girl_video_match_online);
        chatNumText = findViewById(R.id.activity_girl_video_match_chatnum);
        tipsText = findViewById(R.id.activity_girl_video_match_tips);


        beautyBtn = findViewById(R.id.activity_girl_video_match_beauty);
        beautyBtn.setOnClickListener(this);

        filterBtn = findViewById(R.id.activity_girl_video_match_filter);
        filterBtn.setOnClickListener(this);

        windowBtn = findViewById(R.id.activity_girl_video_match_window);
        windowBtn.setOnClickListener(this);

        startBtn = findViewById(R.id.activity_girl_video_match_start);
        startBtn.setOnClickListener(this);
        startTitleText = findViewById(R.id.activity_girl_video_match_start_title);
        startTipsText = findViewById(R.id.activity_girl_video_match_start_tips);
        startCloseBtn = findViewById(R.id.activity_girl_video_match_start_close);
        startCloseBtn.setOnClickListener(this);
    }

    /**
     * Finishes the screen, ends the polling chain for good and releases CallManager; the anim
     * argument does not change these steps.
     */
    private void exitMatch(boolean anim) {
        finish();
        stopStatusPolling();
        CallManager.getInstance().release();
    }

    private void setupPreview() {
        // When opened from the floating window, the screen goes straight into the matching state
        // and skips attaching a new preview.
        if (getIntent().getBooleanExtra("from_window", false)) {
            showMatchingState();
            return;
        }
        CallManager.getInstance().attachPreview(this, previewView);
    }

    private void showFilter() {
        // Drops taps while a config request is pending; both callbacks clear the flag so the next
        // tap can retry.
        if (filterRequesting) {
            return;
        }
        filterRequesting = true;
        HashMap params = AppUtils.buildParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/videopa/getCfg"), new RequestParams(params), new BaseJsonHandler(FilterResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                filterRequesting = false;
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(final HttpBaseResponse response) {
                FilterResponse filterResponse = (FilterResponse) response;
                // A result of 1 opens the filter dialog with the returned data; any other result
                // shows the server message instead.
                if (filterResponse.getResult() == 1) {
                    new FilterDialog(GirlVideoMatchActivity.this, false, filterResponse.getData()).show();
                } else {
                    AppUtils.showToast(filterResponse.getMsg());
                }
                filterRequesting = false;
            }
        });
    }

    private void fetchStatus() {
        HashMap params = AppUtils.buildParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/videopa/status"), new RequestParams(params), new BaseJsonHandler(GirlVideoMatchStatusResponse.class) {
            @Override
            public void onSuccess(final HttpBaseResponse response) {
                // While a start request is pending, its own callbacks close the progress dialog,
                // so a poll must leave it open.
                if (!startRequesting) {
                    dismissProgressDialog();
                }
                // Only a result of 1 updates the screen; other results and network failures are
                // ignored, and the next poll 5 seconds later tries again.
                if (response.getResult() == 1) {
                    GirlVideoMatchStatusResponse moduleResponse = (GirlVideoMatchStatusResponse) response;
                    updateStatus(moduleResponse.getData());
                }
            }
        });
    }

    private void updateStatus(GirlVideoMatchStatusResponse.GirlVideoMatchStatus status) {
        onlineText.setText(status.getOnlinenum() + "");
        chatNumText.setText(status.getChatnum() + "");
        // The recommendation count is shown in the start button's tips line, which stays hidden
        // until matching begins.
        startTipsText.setText(status.getRecomnum() + "");
        onlineText.setVisibility(View.VISIBLE);
        chatNumText.setVisibility(View.VISIBLE);
        faces.clear();
        // A null or empty face list leaves faces empty, so avatars from the previous poll are
        // cleared, not kept.
        if (status.getFaces() != null && status.getFaces().size() > 0) {
            faces.addAll(status.getFaces());
        }
        faceAdapter.notifyDataSetChanged();
    }

    private void stopStatusPolling() {
        if (handler != null) {
            handler.removeCallbacks(statusPoller);
            handler = null;
        }
    }

    private void startLive() {
        // Stops a second start while already matching; the start button stays clickable in that
        // state.
        if (matching) {
            return;
        }
        loading(false);
        // Set before the request goes out and cleared first in both callbacks, so poll responses
        // in between keep the progress dialog open.
        startRequesting = true;
        HashMap map = AppUtils.buildParams();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/videopa/start_live"), new RequestParams(map), new BaseJsonHandler(GirlVideoMatchStartResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                startRequesting = false;
                dismissProgressDialog();
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                startRequesting = false;
                dismissProgressDialog();
                GirlVideoMatchStartResponse moduleResponse = (GirlVideoMatchStartResponse) response;
                if (moduleResponse.getResult() == 1 && moduleResponse.getData() != null) {
                    // State 1 starts streaming to the returned RTMP address, and the UI switches
                    // only if startRtmp returns true; state 0 shows the returned data in a
                    // MatchInfoDialog; any other state changes nothing.
                    if (moduleResponse.getData().getState() == 1) {
                        if (!CallManager.getInstance().startRtmp(moduleResponse.getData().getRtmp())) {
                            return;
                        }
                        showMatchingOnUi();
                    } else if (moduleResponse.getData().getState() == 0) {
                        dismissProgressDialog();
                        new MatchInfoDialog(GirlVideoMatchActivity.this, moduleResponse.getData()).show();
                    }
                } else {
                    dismissProgressDialog();
                    AppUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private void showMatchingOnUi() {
        // The switch is posted to the UI thread because it changes view visibility and text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMatchingState();
                dismissProgressDialog();
            }
        });
    }

    private void showMatchingState() {
        beautyBtn.setVisibility(View.GONE);
        filterBtn.setVisibility(View.INVISIBLE);
        // The title follows the same rule as the preview: video wording only when videoAuth is
        // true and fastChatAudio is false.
        startTitleText.setText((videoAuth && !fastChatAudio) ? AppUtils.getString(R.string.video_matching) : AppUtils.getString(R.string.voice_matching));
        startTipsText.setVisibility(View.VISIBLE);
        startCloseBtn.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.VISIBLE);
        windowBtn.setVisibility(View.VISIBLE);
        // Set last, after every control has been switched, so back and start see the new state
        // only once the UI shows it.
        matching = true;
    }

    /**
     * Puts the controls back into the idle layout, clears matching and stops the call in
     * CallManager; it runs from back and from the close button.
     */
    public void stopMatching() {
        beautyBtn.setVisibility(View.VISIBLE);
        filterBtn.setVisibility(View.VISIBLE);
        windowBtn.setVisibility(View.GONE);
        // Shows the video or voice start label by the same rule as the matching title.
        startTitleText.setText((videoAuth && !fastChatAudio) ? AppUtils.getString(R.string.start_video_match) : AppUtils.getString(R.string.start_voice_match));
        startTipsText.setVisibility(View.GONE);
        startCloseBtn.setVisibility(View.GONE);
        tipsText.setVisibility(View.GONE);
        matching = false;
        CallManager.getInstance().stopCall();
    }

    /**
     * Holds the avatar image view of one row item so binding does not look it up again.
     */
    private class FaceViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView faceView;

        FaceViewHolder(View itemView) {
            super(itemView);
            faceView = itemView.findViewById(R.id.talnevia_view);
        }
    }

    /**
     * Raw-typed adapter over the shared faces list; each entry is cast to String and loaded as an
     * image URL.
     */
    private class FaceAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // Reports zero items when the list is null, so the row can be drawn before any poll
            // has filled it.
            if (faces == null) {
                return 0;
            }
            return faces.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FaceViewHolder faceViewHolder = (FaceViewHolder) holder;
            String face = (String) faces.get(position);
            AppUtils.loadImage(faceViewHolder.faceView, face);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates without attaching to the parent, because the RecyclerView adds the item
            // view itself.
            View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.girl_video_match_users_item, parent, false);
            return new FaceViewHolder(itemview);
        }
    }
}
