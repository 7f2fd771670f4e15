/*
 * Shows a dialog that cannot be cancelled by back or outside touch, lists report reasons fetched
 * from the server, and reports the user in toUid. Tapping a row sets selectedContent, which both
 * the row highlight and the submit step read. On submit, a reason with a positive rid takes a
 * video snapshot; its JPEG bytes are kept in screenshotData, and handler message 1 starts an
 * upload through the shared ImageUploader, whose callbacks post back to the same handler. Other
 * reasons, or a failed snapshot, are sent as a plain form post. On either path, result 1 closes
 * the dialog.
 */
package com.qy.viso.agora.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.ReportResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import fa.DialogFactory;
import ui.LoadingDialog;
import app.util.AppUtils;
import app.util.ImageUploader;
import logging.Logger2;
import app.login.LoginManager;
import avchat.ScreenshotCallback;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 举报窗口
 */
public class VideoReportDialog extends Dialog implements ImageUploader.UploadCallback {

    /**
     * Created in setupViews and filled later by the response to loadReportConfig.
     */
    private ReportAdapter adapter;
    /**
     * The tapped reason, or null; rows are matched by rid, so tapping the selected row again
     * clears it.
     */
    private ReportResponse.ReportContent selectedContent = null;
    private String toUid;
    private Context context;
    private LoadingDialog loadingDialog;
    /**
     * JPEG bytes written by the snapshot callback and read when message 1 starts the upload; set
     * back to null after a successful report.
     */
    private byte[] screenshotData = null;

    public VideoReportDialog(Context context, String touid) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        this.toUid = touid;
        this.setupWindow();
    }

    private void setupWindow() {
        Window window = this.getWindow();
        if (window != null) {
            // The content view is set before setupViews looks up its views by id.
            window.setContentView(R.layout.dialog_avchat_video_report);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            this.setupViews();
            //不能通过点击以外位置关闭窗口
            this.setCancelable(false);
            this.setCanceledOnTouchOutside(false);
            // Runs after setupViews because the success callback writes into adapter.
            this.loadReportConfig();
        }
    }

    private void setupViews() {
        this.findViewById(R.id.dialog_avchat_video_report_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        });

        this.findViewById(R.id.dialog_avchat_video_report_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // 竖直列表
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.dialog_avchat_video_report_recyclerview);
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new ReportAdapter(context));
    }

    //
    // adapter 相关
    //
    private class ReportAdapter extends RecyclerView.Adapter<ReportViewHolder> {
        private LayoutInflater inflater;
        /**
         * Raw list of reasons; each element is cast to ReportContent when bound, and getItemCount
         * treats null as empty.
         */
        private List items;

        ReportAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        void setItems(List items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(final  ReportViewHolder holder, int position) {
            ReportViewHolder item = holder;
            bindItem(item,  position);
        }

        public void bindItem(final  ReportViewHolder holder,  int position) {
            try {
                // A wrong element type is caught and logged, leaving that row unbound rather than
                // stopping the list.
                final ReportResponse.ReportContent content = (ReportResponse.ReportContent) items.get(position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping toggles: the same rid deselects, and any other row replaces the
                        // selection; the full refresh redraws every icon because the old selection
                        // may be on any row.
                        if (selectedContent != null && selectedContent.getRid() == content.getRid()) {
                            selectedContent = null;
                        } else {
                            selectedContent = content;
                        }
                        notifyDataSetChanged();
                    }
                });
                holder.title.setText(content.getName());
                if (selectedContent != null && selectedContent.getRid() == content.getRid()) {
                    holder.icon.setImageResource(R.drawable.item_select);
                } else {
                    holder.icon.setImageResource(R.drawable.shape_oval_transparent_stroke_1dp_999999);
                }
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }

        }

        @Override
        public ReportViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View view = inflater.inflate(R.layout.avchat_video_report_item_layout, parent, false);
            ReportViewHolder viewHolder = new ReportViewHolder(view);
            viewHolder.title = (TextView) view.findViewById(R.id.avchat_video_report_item_text);
            viewHolder.icon = (ImageView) view.findViewById(R.id.avchat_video_report_item_icon);
            return viewHolder;
        }
    }

    /**
     * Posts the base parameters to the report-config endpoint; only result 1 with a non-empty list
     * fills the adapter, and any other result shows the server's message.
     */
    private void loadReportConfig() {
        HashMap map = AppUtils.getBaseParams();
        String url = ApiDomains.buildApiUrl("/user/rt_report_cfg");
        ApiClient.postWithBuvid(url, new RequestParams(map), new BaseJsonHandler(ReportResponse.class) {

            @Override
            public void onFailure(Throwable t) {
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ReportResponse rsp = (ReportResponse) response;
                    if (rsp.getData() != null
                            && rsp.getData().getList() != null
                            && rsp.getData().getList().size() > 0) {
                        adapter.setItems(rsp.getData().getList());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    AppUtils.showToastText(response.getMsg());
                }
            }
        });
    }



    /**
     * Reached through handler message 1 after a snapshot; adds platform name, version code, rid
     * and touid to the base parameters, then passes them to the upload along with screenshotData.
     */
    private void sendReportWithImage() {
        if (this.selectedContent == null) {
            return;
        }


        HashMap map = AppUtils.getBaseParams();
        map.put("deviceSystemName", "android");
        map.put("version_code", "" + LoginManager.getInstance().getVersionCode());
        // rid
        map.put("rid", "" + this.selectedContent.getRid());
        // touid
        map.put("touid", this.toUid);
        // 图片
        this.uploadImageReport(map);
    }





    /**
     * Submitting needs a selection; any earlier loading dialog is dismissed before a new one is
     * shown, so only one stays on screen.
     */
    private void onSubmitClicked() {
        if (this.selectedContent == null) {
            AppUtils.showToast(R.string.report_select_type);
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogFactory.createLoadingDialog(context, AppUtils.getString(R.string.submitting), false);
        loadingDialog.show();
        // 有ID则先截图再上传,否则直接提交
        if (this.selectedContent.getRid() > 0) {
            // The snapshot arrives in this callback, so the report can only be sent after it
            // returns.
            AgoraAVChatManager.getInstance().takeSnapshot(new ScreenshotCallback() {
                @Override
                public void onScreenshot(Bitmap bitmap) {
                    if (bitmap == null) {
                        // 截图失败则不带图片直接提交
                        submitReport(selectedContent);
                        return ;
                    }
                    // The initial capacity is the uncompressed bitmap size. JPEG is written at
                    // the highest quality value, 100.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream(bitmap.getByteCount());
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                    screenshotData = bos.toByteArray();

                    // Hands off to the handler so sendReportWithImage runs on its looper thread,
                    // not on whatever thread delivers the snapshot.
                    handler.sendEmptyMessage(1);
                }
            });
        } else {
            submitReport(this.selectedContent);
        }
    }

    private void uploadImageReport(HashMap map) {
        ImageUploader uploader = ImageUploader.getInstance();
        // The shared uploader reports back through onBytesWritten, onStatus and onResponse on
        // this dialog.
        uploader.setCallback(this);

        // The key is the current time in milliseconds joined to the uid as text, e.g. time 1000
        // and uid 42 give "100042".
        String key = "" + (System.currentTimeMillis() + String.valueOf(UserLoginInfo.getInstance().getUid()));
        String type = "msg";

        // Uses the same add_report endpoint as the plain path, but sends the JPEG bytes with the
        // form map.
        uploader.upload(screenshotData, key, type, ApiDomains.buildApiUrl("/user/add_report"), map, "image/jpeg", 60000);
    }



    //
    // 远程数据交互
    //
    private void submitReport(ReportResponse.ReportContent content) {
        // Plain path with no image: only the base parameters, rid and touid. Failure leaves this
        // dialog open so the user can submit again.
        HashMap map = AppUtils.getBaseParams();
        // rid
        map.put("rid",  "" + content.getRid() );
        map.put("touid", this.toUid);
        String url = ApiDomains.buildApiUrl("/user/add_report");
        ApiClient.postWithBuvid(url, new RequestParams(map), new BaseJsonHandler(HttpBaseResponse.class) {

            @Override
            public void onFailure(Throwable t) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                AppUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (response.getResult() == 1) {
                    AppUtils.showToast(R.string.report_success);
                    dismiss();
                } else {
                    AppUtils.showToastText(response.getMsg());
                }
            }
        });
    }


    private class ReportViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon;

        public ReportViewHolder(View itemView) {
            super(itemView);
        }
    }

    //
    // 图片上传相关
    //
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Code 1 starts the image upload, and code 2 carries the uploader's response text in
            // obj; only these two codes have cases here.
            switch (message.what) {

                case 1: // 压缩后上传
                    sendReportWithImage();
                    break;

                case 2: // 上传完成
                    String str = (String) message.obj;
                    Logger2.getInstance().log(str);
                    handleSubmitResponse(str);
                    break;
            }
            super.handleMessage(message);
        }
    };
    /**
     * The loading dialog is dismissed before parsing, so it closes on every outcome. A null parse
     * result, as Gson gives for empty text, and malformed JSON both show the network-failure
     * toast.
     */
    private void handleSubmitResponse(String response) {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Gson gson = new Gson();
            HttpBaseResponse rsp = gson.fromJson(response, HttpBaseResponse.class);
            if (rsp == null) {
                AppUtils.showToast(R.string.fail_to_net);
                return;
            }
            if (rsp.getResult() == 1) {
                AppUtils.showToast(R.string.report_success);
                // The selection and bytes are cleared so they are not carried into a later showing
                // of the same dialog.
                screenshotData = null;
                selectedContent = null;
                this.dismiss();
            } else {
                AppUtils.showToastText(rsp.getMsg());
            }
        } catch (JsonSyntaxException e) {
            Logger2.getInstance().logError(response + "\n" + e);
            AppUtils.showToast(R.string.fail_to_net);
        }
    }

    // 上传回调消息
    @Override
    public void onBytesWritten(int bytes) {
        // Message.obtain takes from the shared pool, and arg1 carries the bytes written.
        Message msg = Message.obtain();
        msg.what = 4;
        msg.arg1 = bytes;
        this.handler.sendMessage(msg);
    }

    @Override
    public void onStatus(int err) {
        // Code 3 carries the status value in arg1.
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = err;
        this.handler.sendMessage(msg);
    }

    @Override
    public void onResponse(int code, String response) {
        // Code 2 puts the code in arg1 and the body in obj, which sends the reply to
        // handleSubmitResponse on the handler's thread.
        Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1 = code;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
