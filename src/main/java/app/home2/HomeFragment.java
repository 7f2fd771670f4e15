/*
 * Home screen: a snapping carousel of server-fetched users, with the centered user's nickname,
 * avatar and sex and age in a header. onViewCreated starts the fetch; success refills users, jumps
 * to a large middle position and starts a main-thread Handler chain that advances one item every 3
 * seconds. Dragging, pausing and teardown cancel the chain; settling or resuming start it again.
 * currentPosition is a raw adapter position, reduced modulo the list size whenever users is
 * indexed. Host button clicks branch on the logged-in user's sex behind a camera and microphone
 * permission check.
 */
package app.home2;

import com.yanzhenjie.permission.AndPermission;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.bumptech.glide.Glide;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.viso.common.bean.HomeUserListBean;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.pay.PayProportionResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.DataJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.find.activity.HomeFindActivity;
import com.qy.viso.find.util.GalleryLayoutManager;
import com.qy.viso.find.util.GalleryRecyclerView;
import com.qy.viso.find.view.CarouselAdapter;
import com.qy.viso.main.activity.LiveAndPartyPrepareActivity;
import com.qy.viso.main.activity.RankActivity;
import com.qy.viso.main.fragment.ActionFragment;
import com.qy.viso.me.activity.TaskScheduleActivity;
import com.qy.viso.mission.activity.MissionApplyActivity;

import io.agora.vlive.protocol.model.response.GetSealResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.chat.JumpRouter;
import logging.Logger2;
import app.prefs.LoveClubPrefs;
import app.ui.CenterOffsetDecoration;
import app.ui.ViewClickListener;
import app.util.AppUtils;
import app.util.StoragePaths;

public class HomeFragment extends ActionFragment implements View.OnClickListener {
    private static final String TAG = "a";
    /**
     * Package-visible so PayConfigCallback can show, hide and set the free-match label.
     */
    TextView freeText;
    private TextView nicknameText, ageText;
    ImageView avatarView;
    private GalleryRecyclerView galleryView;
    private CarouselAdapter adapter;
    /**
     * Refilled in place on each successful load rather than replaced, and passed to the adapter
     * after each refill.
     */
    private List<HomeUserListBean.DataBean> users = new ArrayList<>();
    /**
     * Set when startAutoScroll begins a chain and cleared only by stopAutoScroll, so repeated
     * start calls post nothing extra.
     */
    private boolean scrollScheduled = false;
    /**
     * True from a drag start until the list goes idle; while it is set, the auto-scroll task does
     * nothing.
     */
    private boolean userScrolling = false;
    /**
     * A raw adapter position, not a list index. It is set to Integer.MAX_VALUE / 2 after a load
     * and grows by one per automatic step.
     */
    private int currentPosition = 0;
    /**
     * Bound to the main looper in setupAutoScroll, so autoScrollTask runs on the UI thread.
     */
    private Handler handler;
    private Runnable autoScrollTask;
    /**
     * Optional; while it is null, taps on the match-room button do nothing.
     */
    private ViewClickListener matchListener;

    /**
     * Attaches an empty arguments Bundle; nothing in this class reads arguments.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onVisible() {
    }

    public void setMatchListener(ViewClickListener listener) {
        this.matchListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id; any id without a case is ignored.
        switch (v.getId()) {
            case R.id.iv_match_room:
                if (matchListener != null) {
                    matchListener.onClick(v);
                }
                break;
            case R.id.iv_home_top_rank:
                startActivity(new Intent(getActivity(), RankActivity.class));
                break;

            case R.id.iv_home_top_party:
                startActivity(new Intent(getActivity(), HomeFindActivity.class));
                break;
            // The host button (random match or new live) starts what the Start button does.
            case R.id.home_yuanfen:
            case R.id.con:
                // Both branches request camera and microphone with request code 200. Denial opens
                // the permission settings dialog, and only a grant continues.
                if (UserLoginInfo.getInstance().getSex() == 1) {
                    new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                        @Override
                        public void onFailed(int requestCode, List deniedList) {
                            AndPermission.defaultSettingDialog(getActivity()).show();
                        }

                        @Override
                        public void onSucceed(int requestCode, List grantedList) {
                            // Re-reads sex once permission is granted: sex 1 applies for a mission
                            // through the server, and any other value opens MissionApplyActivity
                            // directly.
                            if (UserLoginInfo.getInstance().getSex() == 1) {
                                applyForMission();
                            } else {
                                Intent intent = new Intent(getActivity(), MissionApplyActivity.class);
                                startActivity(intent);
                            }
                        }
                    }).checkPermission(getActivity(), 200, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                } else {
                    new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                        @Override
                        public void onFailed(int requestCode, List deniedList) {
                            AndPermission.defaultSettingDialog(getActivity()).show();
                        }

                        @Override
                        public void onSucceed(int requestCode, List grantedList) {
                            // Users whose sex is not 1 reach the party flow only through the
                            // server seal check.
                            checkSealAndOpenParty();
                        }
                    }).checkPermission(getActivity(), 200, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot false because the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_new_home, container, false);
        view.findViewById(R.id.iv_match_room).setOnClickListener(this);
        view.findViewById(R.id.iv_home_top_rank).setOnClickListener(this);
        view.findViewById(R.id.iv_home_top_party).setOnClickListener(this);
        view.findViewById(R.id.home_yuanfen).setOnClickListener(this);
        view.findViewById(R.id.con).setOnClickListener(this);
        nicknameText = view.findViewById(R.id.home_username);
        ageText = view.findViewById(R.id.home_userinfo_age);
        freeText = view.findViewById(R.id.tv_free);

        // The same home_yuanfen view registered for clicks above; its label is chosen by sex
        // further down.
        TextView hostButtonView = (TextView) view.findViewById(R.id.home_yuanfen);
        TextView tvMessage = (TextView) view.findViewById(R.id.home_title2);
        avatarView = view.findViewById(R.id.iv_con);
        galleryView = view.findViewById(R.id.carousel_view);
        adapter = new CarouselAdapter();
        galleryView.setAdapter(adapter);
        // A horizontal, non-reversed layout; the same layoutManager is later handed to the snap
        // helper to find the centered child.
        LinearLayoutManager layoutManager = new GalleryLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        galleryView.setLayoutManager(layoutManager);
        galleryView.addItemDecoration(new CenterOffsetDecoration(-20));
        // Snapping makes every scroll settle with one item centered, which lets the idle handler
        // read the current position from the snap view.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(galleryView);
        adapter.setOnItemClickListener(new CarouselAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                currentPosition = position;
                // Maps the raw clicked position into the list; for example, position 1073741825
                // with 4 users gives index 1.
                int i = currentPosition % users.size();
                HomeUserListBean.DataBean dataBean = users.get(i);
                // uid is parsed as an int, so a non-numeric uid throws NumberFormatException here.
                JumpRouter.openUserInfo(getContext(), Integer.parseInt(dataBean.getUid()), dataBean.getTalnevia());

            }
        });

        galleryView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // SETTLING is ignored. Only the start of a drag and the return to idle change
                // state.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        userScrolling = true;
                        stopAutoScroll();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        userScrolling = false;
                        // findSnapView returns null when no child can be found, for example with
                        // no items, and currentPosition then keeps its last value.
                        View centerView = snapHelper.findSnapView(layoutManager);
                        if (centerView != null) {
                            currentPosition = recyclerView.getChildAdapterPosition(centerView);
                        }
                        showCurrentUser();

                        // Automatic smooth scrolls also end in IDLE, so every automatic step
                        // passes through here; because scrollScheduled is still true, this call
                        // adds no second chain.
                        startAutoScroll();
                        break;
                }
            }
        });
        // Only builds the handler and task; nothing is posted until startAutoScroll runs.
        setupAutoScroll();
        // Shows the home message already saved in prefs, such as one stored by an earlier
        // PayConfigCallback success.
        tvMessage.setText(LoveClubPrefs.getHomeMsg());
        // Sex 1 gets the random-match label and a pay-config request that drives freeText; others
        // get the new-live label, and freeText stays as inflated.
        if (UserLoginInfo.getInstance().getSex() == 1) {
            hostButtonView.setText(getResources().getString(R.string.random_match));
            loadPayConfig();
        } else {
            hostButtonView.setText(getResources().getString(R.string.new_live));
        }
        return view;
    }

    /**
     * Posts the base params to /cfg/initCfg; the response is parsed as PayProportionResponse and
     * handled by PayConfigCallback, which holds this fragment.
     */
    private void loadPayConfig() {
        HashMap hashMap = AppUtils.getBaseParams();
        RequestParams requestParams = new RequestParams(hashMap);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/cfg/initCfg"), requestParams, new PayConfigCallback(this, PayProportionResponse.class));
    }

    // Advances the carousel every 3 seconds while the user isn't dragging it
    private void setupAutoScroll() {
        handler = new Handler(Looper.getMainLooper());
        autoScrollTask = new Runnable() {
            @Override
            public void run() {
                // Returns without rescheduling when the user is dragging or the list is empty.
                // That ends the chain while scrollScheduled stays true, so startAutoScroll stays a
                // no-op until stopAutoScroll clears the flag.
                if (!userScrolling && users != null && users.size() > 0) {
                    currentPosition++;
                    // Smooth-scrolls to the next raw position; when the scroll settles, the idle
                    // handler resyncs currentPosition from the snapped view.
                    galleryView.smoothScrollToPosition(currentPosition);
                    // Each run posts the next one, forming a self-repeating 3-second chain until
                    // removeCallbacks cancels it.
                    scheduleAutoScroll();
                    showCurrentUser();
                }
            }
        };
    }

    private void startAutoScroll() {
        // Repeated calls from idle, resume or load post nothing while a chain is already
        // scheduled.
        if (!scrollScheduled) {
            scrollScheduled = true;
            scheduleAutoScroll();
        }
    }

    private void stopAutoScroll() {
        if (handler != null && autoScrollTask != null) {
            // Removes any pending run; clearing the flag afterwards lets the next startAutoScroll
            // post again. Calling this more than once is harmless.
            handler.removeCallbacks(autoScrollTask);
        }
        scrollScheduled = false;
    }

    private void scheduleAutoScroll() {
        if (handler != null && autoScrollTask != null) {
            // 3000 ms is the gap between automatic steps.
            handler.postDelayed(autoScrollTask, 3000);
        }
    }

    /**
     * Posts the base params to /social/mission/getHomeUser. A failure only shows a toast and
     * leaves the current list and carousel untouched.
     */
    private void loadHomeUsers() {
        HashMap<String, String> map = AppUtils.getBaseParams();
        RequestParams params = new RequestParams(map);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/mission/getHomeUser"), params, new BaseJsonHandler(HomeUserListBean.class) {
            @Override
            public void onFailure(Throwable th) {
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                HomeUserListBean bean = (HomeUserListBean) httpBaseResponse;
                Log.i(TAG, "HomeUserListBean: " + bean.toString());
                // The response can arrive after the view has been destroyed; returning here avoids
                // touching views that are gone.
                if (getView() == null) {
                    return;
                }
                // Replaces the contents of users with the new list.
                users.clear();
                // bean.getData() must be non-null, because ArrayList.addAll throws
                // NullPointerException on null.
                users.addAll(bean.getData());
                adapter.setItems(users);
                // Start in the middle so the carousel can scroll both ways
                currentPosition = Integer.MAX_VALUE / 2;
                // Jumps without animation. With 4 users, position 1073741823 maps to index 3, so
                // the first user shown is not necessarily index 0.
                galleryView.scrollToPosition(currentPosition);
                showCurrentUser();

                // Starts the chain only if none is scheduled, so a reload while one is running
                // keeps the existing timing.
                startAutoScroll();
            }
        });
    }

    /**
     * Looks up users by currentPosition modulo the list size. Any exception, such as
     * ArithmeticException from an empty list, is swallowed, and header fields not yet set keep
     * their old values.
     */
    private void showCurrentUser() {
        try {
            int currentItem = currentPosition % users.size();
            nicknameText.setText(users.get(currentItem).getNickname());
            Glide.with(getContext()).load(users.get(currentItem).getFlag()).into(avatarView);
            AppUtils.setSexAndAge(ageText, users.get(currentItem).getSex(), users.get(currentItem).getAge());
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks /live/party/get_seal_v2 whether a party may be opened and routes on response.result.
     */
    private void checkSealAndOpenParty() {
        HashMap<String, String> map = AppUtils.getBaseParams();
        RequestParams params = new RequestParams(map);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/party/get_seal_v2"), params, new DataJsonHandler<GetSealResponse>(GetSealResponse.class) {

            @Override
            public void onSuccess(GetSealResponse response) {
                // Result -2 shows the message and opens TaskScheduleActivity; any other value but
                // 1 only shows the message; 1 opens the live and party prepare screen.
                if (response.result == -2) {
                    AppUtils.showMessage(response.msg);
                    Intent intent = new Intent(getActivity(), TaskScheduleActivity.class);
                    startActivity(intent);
                } else if (response.result != 1) {
                    AppUtils.showMessage(response.msg);
                } else {
                    LiveAndPartyPrepareActivity.start(getActivity());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // On failure, logs the exception through Logger2 and shows a network-error toast.
                Log.d(TAG, "dev getSeal failed");
                Logger2.getInstance().logException(e);
                AppUtils.showToast(R.string.fail_to_net);
            }
        });
    }

    /**
     * Posts the base params plus type=4 to /social/mission/ask. Result 1 opens
     * MissionApplyActivity, -10008 shows the insufficient-coin dialog, and any other result shows
     * the server message.
     */
    private void applyForMission() {
        HashMap<String, String> map = AppUtils.getBaseParams();
        map.put("type", "4");
        RequestParams params = new RequestParams(map);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/mission/ask"), params, new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable th) {
                // Runs the base handler's failure handling before showing the toast.
                super.onFailure(th);
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    Intent liveIntent = new Intent(getActivity(), MissionApplyActivity.class);
                    // The talnevia extra is added only when svgaSuffix is non-empty.
                    if (!TextUtils.isEmpty(StoragePaths.svgaSuffix)) {
                        liveIntent.putExtra("talnevia", StoragePaths.svgaSuffix);
                    }
                    startActivity(liveIntent);
                } else {
                    if (response.getResult() == -10008) {
                        JumpRouter.showInsufficientCoinDialog();
                    } else {
                        AppUtils.showMessage(response.getMsg());
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        stopAutoScroll();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removes the pending task before the views it scrolls are released.
        stopAutoScroll();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing cancels the chain; onResume restarts it only if users have already been loaded.
        stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no users yet, the success handler in loadHomeUsers starts scrolling instead.
        if (users != null && !users.isEmpty()) {
            startAutoScroll();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch starts only after the view exists, so the success handler can fill views built
        // in onCreateView.
        loadHomeUsers();
    }

    @Override
    public void render() {
    }
}
