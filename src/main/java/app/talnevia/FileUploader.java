/*
 * Uploads byte payloads to the image endpoint through the shared ImageUploader, either one bitmap
 * or file at a time or a list of file paths in sequence. Each upload is started and each server
 * response is handled by a handler message, so requestUpload and handleUploadResponse run on the
 * looper of the thread that built this object. In list mode the counters fileIndex, uploadedBytes
 * and currentFileSize carry progress across files: each successful response advances the index and
 * either reads the next file or reports the collected keys. A failed response or file read stops
 * the run with onFailure.
 */
package app.talnevia;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.UploadFileResponse;
import com.qy.viso.common.constant.ApiDomains;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logging.Logger2;
import app.login.LoginManager;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.ImageUploader;

public class FileUploader {
    private final int singleMode = 1;
    private final int multiMode = 2;

    /**
     * Set by the public entry points: uploadBitmap and uploadFile choose single mode, uploadFiles
     * chooses list mode; doUpload and the response handler branch on it.
     */
    private int mode = singleMode;
    private UploadCallback listener;
    /**
     * Payload of the upload in flight, replaced by each entry point or by uploadNextFile and
     * cleared by release.
     */
    private byte[] fileBytes;

    private int uploadedBytes;//已经上传的字节数
    /**
     * Progress denominator, taken as given from uploadFiles; with zero the float division gives
     * infinity or NaN rather than an exception.
     */
    private int totalSize;//最大的字节数
    private int currentFileSize;//当前正在上传的文件大小
    private int fileIndex;//当前正在上传的文件下标
    private List files;//等待上传的文件列表
    /**
     * Sent as the type form field.
     */
    private String fileType = "pic";//voice,    video
    private String duration = "";
    private String size = "";
    /**
     * Server keys in file order for a list upload; this same list object is passed to onSuccess
     * and is cleared by the next uploadFiles call.
     */
    private List uploadedList = new ArrayList();
    /**
     * What 1 starts a request and what 2 carries a response body; the what 3 and what 4 messages
     * posted by the upload callback reach the default branch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    requestUpload();
                    break;
                case 2:
                    String strContent = (String) msg.obj;
                    Logger2.getInstance().log(strContent);
                    handleUploadResponse(strContent);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    public interface UploadCallback {
        void onProgress(int progress);

        void onSuccess(List fileList);

        void onFailure();

        void onSingleSuccess(String s);
    }

    public FileUploader(UploadCallback listener) {
        this.listener = listener;
    }

    /**
     * A response counts as success only when it parses, result is 1 and data is non-null; data is
     * the server key for the uploaded file. A parse exception is logged with the raw body and
     * reported as onFailure.
     */
    private void handleUploadResponse(String content) {
        if (null != handler) {
            // Drops progress messages still queued for the upload that just finished.
            handler.removeMessages(4);
        }

        try {
            Gson gson = new Gson();
            UploadFileResponse uploadFileResponse = gson.fromJson(content, UploadFileResponse.class);

            if (uploadFileResponse != null && uploadFileResponse.getResult() == 1 && uploadFileResponse.getData() != null) {
                if (mode == singleMode) {
                    if (listener != null) {
                        listener.onSingleSuccess(uploadFileResponse.getData());
                    }
                } else if (mode == multiMode) {
                    // Accumulates finished bytes so the next file's progress starts from them:
                    // with files of 300 and 200 bytes and totalSize 500, 100 bytes into the second
                    // file gives (300 + 100) * 100 / 500 = 80 percent.
                    uploadedBytes += currentFileSize;
                    uploadedList.add(uploadFileResponse.getData());
                    fileIndex++;

                    if (fileIndex < files.size()) {
                        // Returning here means completion is reported only after the last file.
                        uploadNextFile();
                        return;
                    }

                    //已经全部上传完成
                    if (uploadedList != null || uploadedList.size() == files.size()) {
                        if (listener != null) {
                            listener.onSuccess(uploadedList);
                        }
                    }
                }
            } else {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        } catch (Exception exception) {
            Logger2.getInstance().logError(content + "\n" + exception);
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    /**
     * Common params plus platform, version code and type; dur and size are added only for voice
     * uploads.
     */
    private void requestUpload() {
        HashMap<String, String> params = AppUtils.createParams();
        params.put("deviceSystemName", "android");
        params.put("version_code", LoginManager.getInstance().getVersionCode() + "");
        params.put("type", fileType);

        if ("voice".equals(fileType)) {
            params.put("dur", duration);
            params.put("size", size);
        }

        doUpload(params);
    }

    /**
     * Reads files[fileIndex] synchronously on the calling thread, so entries must be path strings;
     * a read error reports onFailure and the index does not advance.
     */
    private void uploadNextFile() {
        try {
            fileBytes = FileUtils.readFileBytes((String) files.get(fileIndex));
            handler.sendEmptyMessage(1);
        } catch (Exception exception) {
            Logger2.getInstance().logException(exception);
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    private void doUpload(HashMap<String, String> params) {
        if (mode == multiMode) {
            // Remembered so the success handler can add this file's size to uploadedBytes.
            currentFileSize = fileBytes.length;
            Logger2.getInstance().log("fileBytes:" + fileBytes.length);
        }

        ImageUploader imageUploader = ImageUploader.getInstance();
        imageUploader.setCallback(new ImageUploader.UploadCallback() {
            @Override
            public void onBytesWritten(int i) {
                if (mode == multiMode) {
                    int percent = (int) ((uploadedBytes + i) * 100.0F / totalSize);

                    if (listener != null) {
                        listener.onProgress((int) (percent * 1.7));
                    }
                } else {
                    // Single-mode progress is posted as what-4 messages.
                    Message msg = Message.obtain();
                    msg.what = 4;
                    msg.arg1 = i;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onResponse(int i, String s) {
                // The body is passed to the handler so parsing and listener calls happen on its
                // thread.
                Message msg = Message.obtain();
                msg.what = 2;
                msg.arg1 = i;
                msg.obj = s;
                handler.sendMessage(msg);
            }

            @Override
            public void onStatus(int i) {
                if (mode == multiMode) {
                    return;
                }

                Message msg = Message.obtain();
                msg.what = 3;
                msg.arg1 = i;
                handler.sendMessage(msg);
            }
        });

        // The upload name is the current time in milliseconds followed by the user id, sent in
        // form field file with an image/jpeg content type.
        imageUploader.upload(fileBytes, System.currentTimeMillis() + String.valueOf(UserLoginInfo.getInstance().getUid()), "file", ApiDomains.getImageIndexUrl(), params, "image/jpeg", 60000);
    }

    /**
     * Only drops the payload reference; the listener stays attached and ImageUploader is not
     * touched.
     */
    public void release() {
        fileBytes = null;
    }

    public String getFileType() {
        return fileType;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setPicType() {
        fileType = "pic";
    }

    public void setVoiceType() {
        fileType = "voice";
    }

    public void setVideoType() {
        fileType = "video";
    }

    /**
     * Encodes as PNG into a buffer presized to the bitmap's raw byte count, then posts what 1.
     */
    public void uploadBitmap(Bitmap bitmap) {
        this.mode = singleMode;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bitmap.getByteCount());
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        fileBytes = baos.toByteArray();
        handler.sendEmptyMessage(1);
    }

    /**
     * An IOException from reading reports onFailure and no request is made.
     */
    public void uploadFile(String path) {
        try {
            mode = singleMode;
            fileBytes = FileUtils.readFileBytes(path);
            handler.sendEmptyMessage(1);
        } catch (IOException e) {
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    /**
     * Resets every list-mode counter and the key list before starting, so totals from an earlier
     * run never carry over. An empty or null list fails inside uploadNextFile and is reported as
     * onFailure.
     */
    public void uploadFiles(List files, int maxLength) {
        mode = multiMode;
        this.totalSize = maxLength;
        this.fileIndex = 0;
        this.currentFileSize = 0;
        this.uploadedBytes = 0;
        this.uploadedList.clear();
        this.files = files;
        Logger2.getInstance().log("mMaxLength:" + totalSize);
        uploadNextFile();
    }
}
