/*
 * Shows a small draggable avatar window for a live room on top of the app and opens the room when
 * it is tapped. Closing it tells the server the user left, then leaves the RTC channel. show()
 * builds the view and its layout params only while windowManager is null, and adds the view only
 * while firstShow is true; close() resets both so the next show() rebuilds and re-adds it. Most
 * state is static and shared by every caller. onTouch() drags the window, snaps it to a side on
 * release and treats a press shorter than 150 ms as a tap.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.DataJsonHandler;
import com.qy.viso.live.activity.LiveRoomActivity;

import io.agora.rtc.RtcEngine;
import io.agora.vlive.protocol.model.response.EnterRoomResponse;
import io.agora.vlive.protocol.model.response.LeaveRoomResponse;

import java.util.Map;

public class FloatWindow implements View.OnTouchListener {
    private static FloatWindow instance;
    private static String logTag = "浮窗";
    /**
     * Null means the view has not been built yet or was closed; show() rebuilds everything when it
     * finds it null.
     */
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static Context appContext;
    /**
     * True while the view is not attached to the window manager; show() adds the view only then,
     * and close() sets it back.
     */
    public static boolean firstShow = true;
    //当前浮窗的房间信息
    public static EnterRoomResponse.RoomInfo roomInfo;
    //浮窗对象
    private View floatView;
    private ImageView floatImage;
    private int lastX;
    private int lastY;
    private long downTime;
    private long upTime;
    //浮窗初始y轴
    private int startY;
    //浮窗最大y轴
    private int maxY;
    private RtcEngine rtcEngine;

    /**
     * Creates the shared object on the first call and returns the same one afterwards.
     */
    public static FloatWindow getInstance() {
        if (instance == null) {
            instance = new FloatWindow();
        }
        return instance;
    }

    //浮窗点击处理
    public static void startLiveRoom(Context context) {
        // Does nothing once the leave-room callback has cleared roomInfo; the floating window
        // itself is left open here.
        if (roomInfo != null) {
            Intent intent = new Intent();

            intent.setClass(context, LiveRoomActivity.class);
            //传递关键信息更新界面设置
            intent.putExtra("is-room-owner", false);
            intent.putExtra("room-name", FloatWindow.roomInfo.roomName);
            intent.putExtra("room-id", FloatWindow.roomInfo.roomId);

            context.startActivity(intent);
        }
    }

    //关闭浮窗
    public void close() {
        // Runs only after show() has built the window; a second close() finds windowManager null
        // and sends no second leave request.
        if (windowManager != null && floatView != null) {
            try {
                windowManager.removeView(floatView);
            } catch (Exception e) {
                Log.w(logTag, "remove view exception");
            }
            // floatView keeps its old object, but because windowManager is now null the next
            // show() inflates a new one anyway.
            windowManager = null;
            firstShow = true;

            //通知服务端离开房间
            Map params = AppUtils.getCommonParams();
            // roomInfo must still be set here; it is cleared only later, inside the response
            // callback.
            params.put("roomId", roomInfo.roomId);
            params.put("reason", "float_window_close");
            ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/party/leave_room"),
                    new RequestParams(params), new DataJsonHandler(LeaveRoomResponse.class) {
                        // roomInfo is cleared and the RTC channel left once the server
                        // answers, whether the request succeeds or fails.
                        public void onLeaveRoom(LeaveRoomResponse resp) {
                            roomInfo = null;
                            //最后离开频道
                            if (rtcEngine != null) {
                                rtcEngine.leaveChannel();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            Log.w(logTag, "leave room request failed", error);
                            // Failure passes null, so onLeaveRoom must not read its argument.
                            onLeaveRoom(null);
                        }

                        @Override
                        public void onSuccess(Object resp) {
                            onLeaveRoom((LeaveRoomResponse) resp);
                        }
                    });
        }
    }

    //弹出浮窗
    public void show(Context context, EnterRoomResponse.RoomInfo room, RtcEngine rtc, final View.OnClickListener clickListener) {
        // appContext and rtcEngine are replaced even when room is null and the call returns right
        // after.
        appContext = context;
        rtcEngine = rtc;
        if (room == null) return;

        roomInfo = room;
        // When the window already exists only roomInfo changes; the avatar image is not reloaded
        // for the new room.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            floatView = LayoutInflater.from(appContext).inflate(R.layout.view_float, null);
            RelativeLayout floatRootView = (RelativeLayout) floatView.findViewById(R.id.float_root_view);
            ImageView floatCloseView = (ImageView) floatView.findViewById(R.id.iv_float_close);
            floatImage = (ImageView) floatView.findViewById(R.id.iv_float_img);

            //关闭按钮点击
            floatCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //调用方点击处理
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                    //已经被清掉
                    if (FloatWindow.roomInfo == null) return;
                    //矩形浮窗结束直播
                    close();
                }
            });

            if (FloatWindow.roomInfo != null) {
                // The avatar is loaded only when the owner and its talnevia value are present;
                // otherwise the layout's own image stays.
                if (FloatWindow.roomInfo.owner != null && !TextUtils.isEmpty(FloatWindow.roomInfo.owner.talnevia)) {
                    Glide.with(FloatWindow.appContext).load(FloatWindow.roomInfo.owner.talnevia).into(floatImage);
                }
            }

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
            // With END gravity, x is the distance from the right screen edge, and with
            // CENTER_VERTICAL, y is the offset from the vertical center.
            layoutParams.width = DeviceInfo.dpToPx(78);
            layoutParams.height = DeviceInfo.dpToPx(68);

            // Worked example: if getScreenHeight returns 2000 and dpToPx returns 825 for 275 and
            // 555 for 185, startY is 1000 - 825 = 175 and maxY is 1000 - 555 = 445.
            startY = DeviceInfo.getScreenHeight(appContext) / 2 - DeviceInfo.dpToPx(275);
            maxY = DeviceInfo.getScreenHeight(appContext) / 2 - DeviceInfo.dpToPx(185);
            layoutParams.y = startY;


            // The root and the image share this listener, so a drag that starts on either one
            // moves the window.
            floatRootView.setOnTouchListener(this);
            floatImage.setOnTouchListener(this);
        }

        if (firstShow) {
            // firstShow keeps a repeated show() from adding the same view twice, which the window
            // manager would reject.
            windowManager.addView(floatView, layoutParams);
            firstShow = false;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                floatImage.setClickable(false);
                // downTime is compared with upTime on release to tell a tap from a drag.
                downTime = System.currentTimeMillis();
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                floatImage.setClickable(false);
                // dx and dy are the finger movement since the previous event, in raw screen
                // pixels.
                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);
                //只要移动手指 当前view就会在屏幕移动
                //获取布局参数
                WindowManager.LayoutParams params = layoutParams;
                //根据小手的位置 来更新view的显示
                params.x -= dx;
                // x is decreased because END gravity measures it from the right edge: a finger
                // moving 20 px left gives dx = -20, x grows by 20 and the window follows 20 px
                // left.
                params.y += dy;
                //1.更新的view 位置params
                if (FloatWindow.windowManager != null) {
                    FloatWindow.windowManager.updateViewLayout(floatView, params);
                }
                //2.更新移动后的初始化位置
                lastX = (int) event.getRawX();
                // lastX and lastY are reset on every move, so each delta is relative to the
                // previous event, not to the press point.
                lastY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                upTime = System.currentTimeMillis();
                // After close() the window manager is null, so only the tap check below runs.
                if (FloatWindow.windowManager != null) {
                    //手指抬起 自动吸附到屏幕左侧或者右侧
                    if ((int) event.getRawX() > windowManager.getDefaultDisplay().getWidth() / 2) {
                        //小窗在右侧
                        layoutParams.x = 0;
                        // y is clamped to maxY only when the window snaps right; a release on the
                        // left keeps its dragged y.
                        if (layoutParams.y > maxY) {
                            layoutParams.y = maxY;
                        }
                    } else {
                        //小窗在左侧
                        layoutParams.x = windowManager.getDefaultDisplay().getWidth() - DeviceInfo.dpToPx(86);
                    }
                    // On the left side, x = width - 86 dp puts the window's right edge 86 dp from
                    // the left, so the 78 dp wide window sits 8 dp in from the left edge.
                    windowManager.updateViewLayout(floatView, layoutParams);
                }
                //点击
                if ((upTime - downTime) < 150) {
                    startLiveRoom(appContext);
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // after this.
        return false;
    }
}
