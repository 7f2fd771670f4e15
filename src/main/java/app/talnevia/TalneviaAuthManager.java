/*
 * Sends a recorded video file for real-person verification: loadVideoFile reads the file, a what-1
 * message builds the request, and the server reply returns as a what-2 message that is parsed and
 * reported to the listener. Progress and status messages from the uploader are posted too but
 * reach the handler's default branch. Because both steps go through the handler, listener calls
 * run on the looper of the thread that created the manager.
 */
package app.talnevia;

import android.os.Handler;
import android.os.Message;

import com.chat.moko.R;
import com.google.gson.Gson;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.TalneviaAuthResponse;
import com.qy.viso.common.constant.ApiDomains;

import java.io.IOException;
import java.util.HashMap;

import logging.Logger2;
import app.login.LoginManager;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.ImageUploader;

public class TalneviaAuthManager {
    private TalneviaAuthListener listener;

    /**
     * The constructor always overwrites this default; the value "2" also adds
     * realperson_reason_version to the request.
     */
    private String authType = "1";
    /**
     * File bytes read by loadVideoFile, kept until the next load or release.
     */
    private byte[] imageBytes;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    requestAuth();
                    break;
                case 2:
                    String strContent = (String) msg.obj;
                    Logger2.getInstance().log(strContent);
                    handleAuthResponse(strContent);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    public interface TalneviaAuthListener {
        void onAuthSuccess(TalneviaAuthResponse.TalneviaAuthData data);

        void onAuthFailure(String msg);
    }

    public TalneviaAuthManager(TalneviaAuthListener listener, String authType) {
        this.listener = listener;
        this.authType = authType;
    }

    /**
     * Success needs result 1 and non-null data. Otherwise the server's msg is passed on, or the
     * localized network-failure text when the body parsed to null, as an empty body does. A parse
     * exception reports a fixed error text.
     */
    private void handleAuthResponse(String content) {
        if (null != handler) {
            handler.removeMessages(4);
        }

        try {
            Gson gson = new Gson();
            TalneviaAuthResponse baseResponse = gson.fromJson(content, TalneviaAuthResponse.class);

            if (baseResponse != null && baseResponse.getResult() == 1 && baseResponse.getData() != null) {
                if (listener != null) {
                    listener.onAuthSuccess(baseResponse.getData());
                }
            } else if (listener != null) {
                listener.onAuthFailure(baseResponse == null ? AppUtils.getString(R.string.fail_to_net) : baseResponse.getMsg());
            }
        } catch (Exception exception) {
            Logger2.getInstance().logError(content + "\n" + exception);
            if (listener != null) {
                listener.onAuthFailure("系统错误");
            }
        }
    }

    /**
     * Reached only through a what-1 message, after loadVideoFile has filled imageBytes.
     */
    private void requestAuth() {
        HashMap<String, String> params = AppUtils.createParams();
        params.put("deviceSystemName", "android");
        params.put("version_code", LoginManager.getInstance().getVersionCode() + "");
        params.put("type", authType);

        if ("2".equals(authType)) {
            params.put("realperson_reason_version", "1");
        }

        uploadVideo(params);
    }

    /**
     * Posts the bytes in form field video with a video/mp4 content type, named by the current
     * milliseconds plus the user id.
     */
    private void uploadVideo(HashMap<String, String> params) {
        ImageUploader imageUploader = ImageUploader.getInstance();
        imageUploader.setCallback(new ImageUploader.UploadCallback() {
            @Override
            public void onBytesWritten(int i) {

                Message msg = Message.obtain();
                msg.what = 4;
                msg.arg1 = i;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(int i, String s) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.arg1 = i;
                msg.obj = s;
                handler.sendMessage(msg);
            }

            @Override
            public void onStatus(int i) {
                Message msg = Message.obtain();
                msg.what = 3;
                msg.arg1 = i;
                handler.sendMessage(msg);
            }
        });

        imageUploader.upload(imageBytes, System.currentTimeMillis() + String.valueOf(UserLoginInfo.getInstance().getUid()), "video", ApiDomains.buildApiUrl("/v1-1/user/realPersonVerify"), params, "video/mp4", 60000);
    }

    /**
     * With the listener cleared, a response arriving later is still parsed and logged but reported
     * to no one.
     */
    public void release() {
        imageBytes = null;
        listener = null;
    }

    /**
     * A read failure passes the exception message to onAuthFailure and sends no request.
     */
    public void loadVideoFile(String path) {
        try {
            imageBytes = FileUtils.readFileBytes(path);
            handler.sendEmptyMessage(1);
        } catch (IOException exception) {
            if (listener != null) {
                listener.onAuthFailure(exception.getMessage());
            }
        }
    }
}
