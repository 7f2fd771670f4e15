/*
 * Shows a draggable floating window that plays the room owner's live video. While the window is
 * up, it keeps the RTC engine from AgoraContext joined to that room's channel. show() builds the
 * view, joins the channel and registers rtcHandler once; a later show() with a different room
 * object clears the video and rejoins through onResume(). rtcHandler places a renderer for the
 * owner in videoLayout when the owner joins. close() leaves the channel and removes the window,
 * while onPause() and onResume() leave and rejoin without touching the window. A press shorter
 * than 150 ms closes the window and opens the full room.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.live.activity.LiveRoomActivity;

import io.agora.capture.video.camera.VideoModule;
import io.agora.framework.RtcVideoConsumer;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.vlive.AgoraContext;
import io.agora.vlive.protocol.model.response.EnterRoomResponse;

import task.TaskScheduler;

public class VideoFloatWindow implements View.OnTouchListener {
    private static VideoFloatWindow instance;
    private static String logTag = "浮窗";
    /**
     * Null means no window is built; show() reads it both to detect a room switch and to decide
     * whether to build.
     */
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static Context appContext;
    /**
     * True while the view is not attached; close() resets it so the next show() adds the rebuilt
     * view.
     */
    public static boolean firstShow = true;
    //当前浮窗的房间信息
    public static EnterRoomResponse.RoomInfo roomInfo;
    private FrameLayout videoLayout;
    private View floatView;
    //浮窗圆角矩形
    private androidx.cardview.widget.CardView floatCard;
    //浮窗初始y轴
    private int startY;
    //浮窗最大y轴
    private int maxY;
    private int lastX;
    private int lastY;
    private long downTime;
    private long upTime;


    public static VideoFloatWindow getInstance() {
        if (instance == null) {
            instance = new VideoFloatWindow();
        }
        return instance;
    }

    public void close() {
        if (windowManager != null && floatView != null) {
            try {
                // All three steps share one try: if any of them throws, the later ones are
                // skipped, but the fields below are still reset.
                AgoraContext.getInstance().removeHandler(rtcHandler);
                AgoraContext.getInstance().rtcEngine().leaveChannel();
                windowManager.removeView(floatView);
            } catch (Exception e) {
                Log.w(logTag, "remove view exception");
            }
            // roomInfo is not cleared here, so startLiveRoom() can still read it after calling
            // close().
            floatView = null;
            windowManager = null;
            firstShow = true;
        }
    }

    //弹出浮窗
    public void show(Context context, EnterRoomResponse.RoomInfo room, final View.OnClickListener clickListener) {
        Log.d(logTag, "xdf create float");
        appContext = context;
        if (room == null) return;

        // roomChanged must be computed before roomInfo is replaced. It is true only when the
        // window already exists and room is a different object. References are compared, so
        // passing the same object again changes nothing, while an equal but new RoomInfo counts as
        // a change.
        boolean roomChanged = windowManager != null && roomInfo != room;
        roomInfo = room;
        if (roomChanged) {
            // Clears the old owner's surface and drops the handler, which onResume() adds back
            // after joining the new channel. roomInfo was set just above because onResume() reads
            // its channelName.
            videoLayout.removeAllViews();
            AgoraContext.getInstance().removeHandler(rtcHandler);
            onResume();
        }
        // On a room switch the window already exists, so this block is skipped and onResume()
        // alone handles the switch.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            floatView = LayoutInflater.from(appContext).inflate(R.layout.view_float_video, null);
            RelativeLayout floatRootView = (RelativeLayout) floatView.findViewById(R.id.float_root_view);
            ImageView floatCloseView = (ImageView) floatView.findViewById(R.id.iv_float_close);
            floatCard = (androidx.cardview.widget.CardView) floatView.findViewById(R.id.float_card_view);
            videoLayout = (FrameLayout) floatView.findViewById(R.id.owner_video_layout);

            //关闭按钮点击
            floatCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //调用方点击处理
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                    //已经被清掉
                    if (VideoFloatWindow.roomInfo == null) return;
                    //矩形浮窗结束直播
                    close();
                }
            });

            // The channel is joined here when the view is first built, and in onResume(), which
            // show() also calls when the room changes.
            RtcEngine rtcEngine = AgoraContext.getInstance().rtcEngine();

            //先退出当前频道，再以角色 2 重新加入
            rtcEngine.leaveChannel();
            rtcEngine.setClientRole(2);
            //默认使用内部视频源
            rtcEngine.setVideoSource(new RtcVideoConsumer(VideoModule.instance()));

            //加入房间
            rtcEngine.joinChannel(null, roomInfo.channelName, null, UserLoginInfo.getInstance().getUid());
            // rtcHandler is added right after each joinChannel, here and in onResume(), and
            // removed in close(), onPause() and on a room switch.
            AgoraContext.getInstance().addHandler(rtcHandler);

            //浮窗样式大小参数类
            layoutParams = new WindowManager.LayoutParams();
            //设置层级
            layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
            //设置格式 实现透明效果
            layoutParams.format = PixelFormat.RGBA_8888;
            //设置焦点行为
            layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            //设置对齐方式
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
            layoutParams.width = DeviceInfo.dpToPx(100);
            layoutParams.height = DeviceInfo.dpToPx(168);

            // Worked example: if getScreenHeight returns 2000 and dpToPx returns 525 for 175 and
            // 555 for 185, startY is 475 and maxY is 445. The window then starts 30 px below the
            // limit and moves up to maxY the first time it is released on the right.
            startY = DeviceInfo.getScreenHeight(appContext) / 2 - DeviceInfo.dpToPx(175);
            maxY = DeviceInfo.getScreenHeight(appContext) / 2 - DeviceInfo.dpToPx(185);
            layoutParams.y = startY;

            floatRootView.setOnTouchListener(this);
            // The root and the card share this listener, so a drag that starts on either one moves
            // the window.
            floatCard.setOnTouchListener(this);
        }

        if (firstShow) {
            windowManager.addView(floatView, layoutParams);
            firstShow = false;
        }
    }

    //生命周期逻辑重置
    public void onPause() {
        Log.d(logTag, "xdf on pause");
        // Leaves the channel and unregisters rtcHandler but keeps the window and roomInfo, so
        // onResume() rejoins the same room.
        AgoraContext.getInstance().rtcEngine().leaveChannel();
        AgoraContext.getInstance().removeHandler(rtcHandler);
    }

    public void onResume() {
        Log.d(logTag, "xdf on resume");

        // roomInfo must be set, since joinChannel reads its channelName. show() also calls this on
        // a room switch.
        RtcEngine rtcEngine = AgoraContext.getInstance().rtcEngine();
        //先退出当前频道，再以角色 2 重新加入
        rtcEngine.leaveChannel();
        rtcEngine.setClientRole(2);
        //默认使用内部视频源
        rtcEngine.setVideoSource(new RtcVideoConsumer(VideoModule.instance()));

        //加入房间
        rtcEngine.joinChannel(null, roomInfo.channelName, null, UserLoginInfo.getInstance().getUid());
        AgoraContext.getInstance().addHandler(rtcHandler);
    }

    protected SurfaceView createRemoteView(int uid) {
        Log.d(logTag, "xdf setupRemoteSurfaceVideo " + uid);

        // The surface is bound to uid through AgoraContext, but the caller still has to add it to
        // a layout for it to show.
        SurfaceView surface = RtcEngine.CreateRendererView(appContext);
        AgoraContext.getInstance().setupRemoteVideo(new VideoCanvas(surface, 1, uid));
        return surface;
    }

    /**
     * Added and removed through AgoraContext by show(), onResume(), onPause() and close(). Only
     * onUserJoined changes the UI; the other callbacks only log.
     */
    private IRtcEngineEventHandler rtcHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            Log.e("mRtcHandler", "onJoinChannelSucce:" + channel + " uid:" + uid);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            Log.e("mRtcHandler", "onLeaveChannel");
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            Log.e("mRtcHandler", "onUserJoined:" + uid);

            // Only the room owner's uid gets a video view; other users who join are only logged.
            // The view work is posted to the UI thread, because Android views may only be changed
            // there.
            if (uid == roomInfo.ownerId) {
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SurfaceView localSurface = createRemoteView(uid);
                        if (localSurface != null) {
                            // Any earlier surface is removed first, so a rejoin by the owner
                            // replaces the view instead of stacking a second one.
                            videoLayout.removeAllViews();
                            videoLayout.addView(localSurface);
                        }
                    }
                });
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            // No view is removed here; the owner's last surface stays in videoLayout until the
            // next join, room switch or close.
            super.onUserOffline(uid, reason);
        }
    };

    //浮窗点击处理
    public void startLiveRoom(Context context) {
        if (roomInfo != null) {
            //关闭当前界面
            this.close();

            Intent intent = new Intent();

            intent.setClass(context, LiveRoomActivity.class);
            //传递关键信息更新界面设置
            intent.putExtra("is-room-owner", false);
            intent.putExtra("room-name", VideoFloatWindow.roomInfo.roomName);
            intent.putExtra("room-id", VideoFloatWindow.roomInfo.roomId);

            context.startActivity(intent);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                floatCard.setClickable(false);
                downTime = System.currentTimeMillis();
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                floatCard.setClickable(false);
                // dx and dy are the finger movement since the previous event, in raw screen
                // pixels.
                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);
                //只要移动手指 当前view就会在屏幕移动
                //获取布局参数
                WindowManager.LayoutParams params = layoutParams;
                //根据小手的位置 来更新view的显示
                params.x -= dx;
                // x is decreased because END gravity measures it from the right edge, so a finger
                // moving right (positive dx) lowers x and shifts the window right.
                params.y += dy;
                //1.更新的view 位置params
                if (VideoFloatWindow.windowManager != null) {
                    VideoFloatWindow.windowManager.updateViewLayout(floatView, params);
                }
                //2.更新移动后的初始化位置
                lastX = (int) event.getRawX();
                // Resetting lastX and lastY on every move keeps each delta relative to the
                // previous event.
                lastY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                upTime = System.currentTimeMillis();
                // After close() the window manager is null, so only the tap check below runs.
                if (VideoFloatWindow.windowManager != null) {
                    //手指抬起 自动吸附到屏幕左侧或者右侧
                    if ((int) event.getRawX() > windowManager.getDefaultDisplay().getWidth() / 2) {
                        //小窗在右侧
                        layoutParams.x = 0;
                        // y is clamped to maxY only on a right-side release; on the left the
                        // dragged y is kept.
                        if (layoutParams.y > maxY) {
                            layoutParams.y = maxY;
                        }
                    } else {
                        //小窗在左侧
                        layoutParams.x = windowManager.getDefaultDisplay().getWidth() - DeviceInfo.dpToPx(86);
                    }
                    windowManager.updateViewLayout(floatView, layoutParams);
                }
                //点击
                if ((upTime - downTime) < 150) {
                    // A press shorter than 150 ms is a tap even after a drag; startLiveRoom then
                    // closes this window and opens the room with appContext.
                    startLiveRoom(appContext);
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling also runs.
        return false;
    }
}
