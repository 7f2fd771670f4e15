/*
 * Lets the user compose a post from text plus either several images or one video, then uploads the
 * media and publishes the post. mediaList is the single list behind the grid: picker results
 * replace it, deletes and drags edit it through the adapter, and an entry with an empty path at
 * its end serves as the add tile. selectedType records whether the list holds images (1), a video
 * (2) or nothing (-1), and the add tile, bottom buttons and upload path all branch on it.
 * Publishing runs commitDynamic, then uploadMedia (images go through compressImages and
 * onCompressed first), then the uploader callback, and finally submitDynamic, which posts the form
 * and returns the created post to the caller.
 */
package com.qy.viso.dynamic.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.compress.Luban;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.base.view.dialog.CircleProgressDialog;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.dynamic.DynamicDetailResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.helper.picture.PictureLauncher;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.gyf.immersionbar.ImmersionBar;

import logging.Logger2;

import mainthread.MainThreadSchedulers;

import app.chat.ActivityTransitions;
import app.chat.JumpRouter;


import io.reactivex.schedulers.Schedulers;

import tips.TipsDialog;

import app.talnevia.FileUploader;
import app.talnevia.UploadListenerAdapter;

import app.util.AppUtils;
import app.util.ScreenMetrics;
import app.util.FileUtils;
import app.util.ImageLoader;

public class DynamicPublicActivity extends BaseActivity implements View.OnClickListener {
    private TextView publishButton;
    private RecyclerView imageRecycler;
    private MediaAdapter adapter;
    private EditText contentEdit;
    private TextView tipsView;
    private TextView privateText;
    private ImageView pictureButton;
    private ImageView cameraButton;
    private ImageView videoButton;
    /**
     * Set only by updateBottomButtons from the first item's picture type; updateAddButton and the
     * grid's item-click handler read it to tell image mode from video mode.
     */
    private int selectedType = -1;

    /**
     * Toggled by the footer's option icon, which only swaps the icon image; the flag is read in
     * submitDynamic, where an image post with it set must carry a non-empty reward amount.
     */
    private boolean rewardEnabled;

    /**
     * Created on the first commitDynamic call and reused for later attempts; its file type, set
     * from the first media item, decides the post's "type" field in submitDynamic.
     */
    private FileUploader uploader;

    /**
     * Sent as the "visible" form field; replaced by the "value" extra that DynamicOptionsActivity
     * returns under request code 100.
     */
    private int visibility = 2;

    private LinearLayout rewardLayout;
    private ImageView optionIcon;
    private EditText rewardEdit;


    /**
     * The constructor receives mediaList itself, and the overrides below index mediaList directly
     * instead of using the item the adapter passes in. The rest of the activity reads mediaList
     * right after adapter calls, so it relies on the adapter editing this same list.
     */
    private class MediaAdapter extends BaseItemDraggableAdapter<LocalMedia, BaseViewHolder> {

        MediaAdapter(int layoutResId, List<LocalMedia> data) {
            super(layoutResId, data);
        }

        @Override
        protected int getDefItemViewType(int position) {
            int viewType;
            // An entry with no path is the add tile, so it gets a separate view type from real
            // media.
            if (TextUtils.isEmpty(mediaList.get(position).getPath())) {
                viewType = 1638;
            } else {
                viewType = 0;
            }
            return viewType;
        }

        @Override
        protected void convert(BaseViewHolder helper, LocalMedia media) {
            // Layout positions count the header view, so the header count is subtracted to get an
            // index into mediaList.
            int position = getRealPosition(helper);
            LocalMedia m = mediaList.get(position);

            SimpleDraweeView iconView = helper.getView(R.id.dynamic_public_img_item_icon);
            View deleteView = helper.getView(R.id.dynamic_public_img_item_del);

            // The add tile shows the plus drawable and hides its delete button; only real media
            // get a delete button with a click listener.
            if (TextUtils.isEmpty(m.getPath())) {
                ImageLoader.loadResImage(iconView, R.drawable.add, false);
                deleteView.setVisibility(View.GONE);

            } else {
                deleteView.setVisibility(View.VISIBLE);
                helper.addOnClickListener(R.id.dynamic_public_img_item_del);

                int mimeType = m.getMimeType();
                String path = "";
                // Picks the file to show: a cropped but uncompressed item shows its crop, an
                // uncompressed item shows its original, and any compressed item shows its
                // compressed file. For example, an image that was cropped and then compressed
                // falls to the last branch and displays the compressed output.
                if (m.isCut() && !m.isCompressed()) {
                    // 裁剪过
                    path = m.getCutPath();
                } else if (!m.isCompressed() && (!m.isCut() || !m.isCompressed())) {
                    // 未压缩
                    path = m.getPath();
                } else if (m.isCompressed()) {
                    // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                    path = m.getCompressPath();
                }

                if (m.isCompressed()) {
                    Logger2.get().log("compress image result:", new File(m.getCompressPath()).length() / 1024 + "k");
                    Logger2.get().log("压缩地址::", m.getCompressPath());
                }

                Logger2.get().log("原图地址::", m.getPath());

                int pictureType = PictureMimeType.isPictureType(m.getPictureType());
                if (m.isCut()) {
                    Logger2.get().log("裁剪地址::", m.getCutPath());
                }
                // The video badge is visible only when PictureMimeType.isPictureType returns 2 for
                // this item's picture type.
                helper.setGone(R.id.dynamic_public_img_item_video_icon, pictureType == 2);

                // Audio entries have no image to decode, so a fixed placeholder drawable is loaded
                // instead of the file.
                if (mimeType == PictureMimeType.ofAudio()) {
                    int resId =  R.drawable.audio_placeholder;
                    ImageLoader.loadResImage(iconView, resId, false);
                } else {
                    ImageLoader.loadFileImage(iconView, path, false);
                }

            }
        }
    }

    private List<LocalMedia> mediaList = new ArrayList<>();

    /**
     * Grid cell width: screen width minus 60dp, shared across three columns. On a 1080px-wide
     * screen at density 3, 60dp is 180px, so each cell is (1080 - 180) / 3 = 300px. Computed once
     * when the class loads.
     */
    private static final int itemWidth = (int) ((ScreenMetrics.screenWidth - ScreenUtil
            .dip2px(60)) / 3f);

    /**
     * Called from onCreate and onNewIntent; any non-null "media_list" extra replaces the current
     * grid content through setMediaList.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            List<LocalMedia> selectMediaList = (List<LocalMedia>) intent.getSerializableExtra("media_list");
            if (selectMediaList != null && selectMediaList.size() >= 0) {
                setMediaList(selectMediaList);
            }
        }
    }

    /**
     * Must run after initViews, because tipsView, privateText and the three bottom buttons are
     * assigned there.
     */
    private void bindClickListeners() {
        tipsView.setOnClickListener(this);
        privateText.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
    }

    /**
     * Builds the grid with a text-input header and a reward/tips footer around the media cells,
     * and wires delete, tap, drag and text-limit handling. The publish button starts visible here
     * and is only styled and enabled later by updatePublishButton.
     */
    private void initViews() {
        TextView titleView = findViewById(R.id.top_title);
        titleView.setText(AppUtils.getString(R.string.new_moment));

        findViewById(R.id.top_back).setOnClickListener(this);
        publishButton = findViewById(R.id.top_right_text_btn);
        publishButton.setVisibility(View.VISIBLE);
        publishButton.setText(AppUtils.getString(R.string.finish));
        publishButton.setOnClickListener(this);

        imageRecycler = findViewById(R.id.dynamic_public_imgs_recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        imageRecycler.setLayoutManager(layoutManager);
        adapter = new MediaAdapter(R.layout.dynamic_public_img_item, mediaList);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // After a delete the helpers run in this order: updateAddButton restores or drops
                // the add tile, then updateBottomButtons recomputes the media type. For example,
                // deleting one of nine images leaves eight real items, so an add tile is appended.
                // Deleting the only image leaves just the add tile, which is removed, and the
                // empty list resets the type to -1 and re-enables all buttons.
                if (view.getId() == R.id.dynamic_public_img_item_del) {
                    DynamicPublicActivity.this.adapter.remove(position);
                    updateAddButton();
                    updateBottomButtons();
                    updatePublishButton();
                }

            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In image mode, tapping the add tile opens the gallery picker, and tapping a real
                // image previews the list without the add tile. The index still matches because
                // the tile is always last. In video mode the tapped item's file is played. With no
                // media (-1) nothing happens.
                int size = mediaList.size();
                if (size > 0) {
                    switch (selectedType) {
                        case 1:
                            if (TextUtils.isEmpty(mediaList.get(position).getPath())) {
                                openPicker(2);
                            } else {
                                PictureLauncher.openExternalPreview2(DynamicPublicActivity.this, position, getValidMedia());
                            }
                            break;
                        case 2:
                            PictureLauncher.openVideoPlayer(DynamicPublicActivity.this, mediaList.get(position).getPath());
                            break;
                    }
                }
            }
        });
        // Inflated against the recycler's parent so layout params resolve, but not attached there;
        // the adapter adds them as header and footer.
        View dynamicPublicTopView = getLayoutInflater().inflate(R.layout.activity_dynamic_public_top, (ViewGroup) imageRecycler.getParent(), false);
        View dynamicPublicBottomView = getLayoutInflater().inflate(R.layout.activity_dynamic_public_bottom, (ViewGroup) imageRecycler.getParent(), false);
        rewardLayout = dynamicPublicBottomView.findViewById(R.id.linear_rewark);
        optionIcon = dynamicPublicBottomView.findViewById(R.id.options_item_icon);
        rewardEdit = dynamicPublicBottomView.findViewById(R.id.ed_rewark);

        adapter.addHeaderView(dynamicPublicTopView);
        adapter.addFooterView(dynamicPublicBottomView);
        // Only flips the flag and swaps the icon image. The amount field is read when the post is
        // submitted.
        optionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardEnabled = !rewardEnabled;
                if (rewardEnabled) {
                    optionIcon.setImageResource(R.drawable.choice_icon);
                } else {
                    optionIcon.setImageResource(R.drawable.shape_oval_1_d8d8d8);
                }
            }
        });
        // 初始化拖拽逻辑
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(imageRecycler);
        // Grid cells can move both across a row and between rows, so drags are allowed in all four
        // directions.
        itemDragAndSwipeCallback.setDragMoveFlags(ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN);

        adapter.enableDragItem(itemTouchHelper);
        adapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int position) {
                Logger2.get().debug("drag start" + mediaList);

                // The picked-up cell shrinks to 85% over 200 ms, and onItemDragEnd animates it
                // back to full size.
                PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofFloat("scaleX", 1, 0.85f);
                PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofFloat("scaleY", 1, 0.85f);
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(viewHolder.itemView, scaleXValuesHolder, scaleYValuesHolder).setDuration(200);
                objectAnimator.start();

            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                Logger2.get().debug("move from: " + source.getAdapterPosition() + " to: " + target.getAdapterPosition());

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int position) {
                Logger2.get().debug("drag end:" + mediaList);

                PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofFloat("scaleX", 0.85f, 1);
                PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofFloat("scaleY", 0.85f, 1);
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(viewHolder.itemView, scaleXValuesHolder, scaleYValuesHolder).setDuration(200);
                objectAnimator.start();

            }
        });
        contentEdit = dynamicPublicTopView.findViewById(R.id.dynamic_public_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener detaches itself first, because setText and s.delete below fire
                // text-change callbacks again and would re-enter this method. It is re-attached at
                // the end.
                contentEdit.removeTextChangedListener(this);
                // getLineCount counts laid-out lines, so wrapped text counts too. Going past ten
                // lines removes one character per change.
                int lineCount = contentEdit.getLineCount();
                boolean tipsShown = false;
                if (lineCount > 10) {
                    String dest = s.toString();
                    String text = dest;
                    int start = contentEdit.getSelectionStart();
                    //监测光标是否在中间，如果是就删除
                    if (start == contentEdit.getSelectionEnd() && start < text.length() && start >= 1) {
                        String head = text.substring(0, start - 1);
                        String tail = text.substring(start);
                        text = head + tail;
                    } else {
                        //如果没有光标直接删除最后一位
                        text = text.substring(0, s.length() - 1);
                    }
                    contentEdit.setText(text);
                    contentEdit.setSelection(contentEdit.getText().length());
                    AppUtils.toast(AppUtils.getString(R.string.word_limit_reached));
                } else {
                    // Character limit: while StringUtil.counterChars reports more than 280, the
                    // character before the caret is deleted in place and the caret steps back. The
                    // limit toast shows once per change. For example, 282 counted characters with
                    // the caret at the end lose two characters. A caret at 0 stops the loop,
                    // leaving the text over the limit.
                    int selectionEnd = contentEdit.getSelectionEnd();
                    while (StringUtil.counterChars(s.toString()) > 280) {
                        if (selectionEnd > 0) { // delete the char before the cursor
                            if (!tipsShown) {
                                AppUtils.toast(AppUtils.getString(R.string.word_limit_reached));
                                tipsShown = true;
                            }
                            s.delete(selectionEnd - 1, selectionEnd);
                            selectionEnd--;
                        } else {
                            break;
                        }
                    }
                    contentEdit.setSelection(selectionEnd);
                }
                contentEdit.addTextChangedListener(this);
            }
        });
        tipsView = dynamicPublicBottomView.findViewById(R.id.dynamic_public_tips);
        // Must follow the header, footer and drag setup; the adapter is attached to the
        // RecyclerView only here.
        adapter.openLoadAnimation(2);
        imageRecycler.setAdapter(adapter);
        // These four views live in the activity layout, not in the inflated header or footer, so
        // they are looked up on the activity.
        privateText = findViewById(R.id.dynamic_public_private);
        pictureButton = findViewById(R.id.dynamic_public_bottom_picture);
        cameraButton = findViewById(R.id.dynamic_public_bottom_camera);
        videoButton = findViewById(R.id.dynamic_public_bottom_video);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initViews finds views, initViews must
        // assign the fields before bindClickListeners uses them, and handleIntent needs the
        // adapter built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_public);
        initViews();
        bindClickListeners();

        // A counter in shared preferences limits the automatic tips dialog to the first two times
        // this screen is created; the footer's tips view can still open it on demand.
        int showedRecommendTimes = (int) UserLoginInfo.getInstance().getSpUtils().get("dynamic_recommend_tips", 0);
        if (showedRecommendTimes < 2) {
            UserLoginInfo.getInstance().getSpUtils().put("dynamic_recommend_tips", ++showedRecommendTimes);
            TipsDialog dialog = new TipsDialog(this);
            dialog.show();
        }
        handleIntent(getIntent());
    }

    private int getRealPosition(RecyclerView.ViewHolder holder) {
        return holder.getLayoutPosition() - adapter.getHeaderLayoutCount();
    }

    /**
     * When an existing instance is brought back with a new intent, its "media_list" extra replaces
     * the grid content just as at creation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }


    /**
     * Keeps the add tile at the end in image mode only. If the last entry is real and there are
     * fewer than nine entries, a tile is appended. If the tile is the only entry left, it is
     * removed. It reads selectedType, so updateBottomButtons must have set it first.
     */
    private void updateAddButton() {

        if (selectedType == 1) {
            if (mediaList != null && mediaList.size() > 0 && mediaList.size() < 9) {
                LocalMedia localMedia = mediaList.get(mediaList.size() - 1);
                if (!TextUtils.isEmpty(localMedia.getPath())) {
                    adapter.addData(new LocalMedia());
                } else if (mediaList.size() == 1) {
                    adapter.remove(0);
                }
            }
        }
    }

    /**
     * Works on a copy, so the adapter's list keeps its add tile. Only the last entry is checked,
     * since the tile is only ever appended at the end.
     */
    private List<LocalMedia> getValidMedia() {
        List<LocalMedia> result = new ArrayList<>(mediaList);

        int last = result.size();
        if (last > 0) {
            LocalMedia localMedia = result.get(last - 1);
            if (TextUtils.isEmpty(localMedia.getPath())) {
                result.remove(last - 1);
            }
        }

        return result;
    }

    /**
     * Builds the publish form on top of AppUtils.baseParams. type comes from the uploader and
     * falls back to "pic". Image posts join the uploaded paths with "|", so ["a", "b"] becomes
     * "a|b", and add "gold" when the reward is on. Any other type sends only the first path as
     * "video".
     */
    private void submitDynamic(List<String> fileList) {
        loading();
        HashMap<String, String> map = AppUtils.baseParams();
        String type = "pic";
        if (uploader != null) {
            type = uploader.getFileType();
        }
        map.put("type", type);
        map.put("content", contentEdit.getText().toString());
        if (type.equals("pic")) {
            StringBuilder imgs = new StringBuilder();

            for (String log : fileList) {
                imgs.append(log);
                imgs.append("|");
            }
            map.put("imgs", imgs.substring(0, imgs.length() - 1));
            if (rewardEnabled) {
                String ct = rewardEdit.getText().toString();
                // An enabled reward with an empty amount stops the submit before the request,
                // closing the loading dialog and showing the hint.
                if (!TextUtils.isEmpty(ct)) {
                    map.put("gold", rewardEdit.getText().toString());
                } else {
                    dismissProgressDialog();
                    AppUtils.toast(getString(R.string.dynamic_public_species_hint));
                    return;
                }
            }
        } else {
            map.put("video", fileList.get(0));
        }
        map.put("visible", visibility + "");

        // On result 1 the created post is returned to the caller as the "dynamic" extra with
        // RESULT_OK, and the screen closes. Any other result shows the server message and leaves
        // the draft in place so the user can publish again.
        ApiClient.post(ApiDomains.buildApiUrl("/feed/dynamic/add"), new RequestParams(map), new BaseJsonHandler(DynamicDetailResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {

                    AppUtils.toast(AppUtils.getString(R.string.published));

                    DynamicDetailResponse dynamicDetailResponse = (DynamicDetailResponse) response;

                    Intent data = new Intent();
                    data.putExtra("dynamic", dynamicDetailResponse.getData());
                    setResult(RESULT_OK, data);

                    finish();
                } else {
                    AppUtils.toast(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                dismissProgressDialog();
                AppUtils.toast(getString(R.string.fail_to_net));
            }
        });

    }

    /**
     * Luban compresses the images on an io thread, using an ignoreBy threshold of 45. Results come
     * back on the main thread. A compression error closes the upload dialog and reports a failed
     * commit; a null result becomes an empty list so onCompressed never gets null.
     */
    private void compressImages(List<LocalMedia> medias, int totalLength) {
        Observable
                .just(medias)
                .subscribeOn(Schedulers.io())
                .map(new Function<List<LocalMedia>, List<File>>() {

                    @Override
                    public List<File> apply(List<LocalMedia> list) throws IOException {
                        List<File> result = Luban.with(DynamicPublicActivity.this).
                                ignoreBy(45).
                                loadLocalMedia(list).
                                get();
                        return result == null ? new ArrayList<>() : result;
                    }
                })
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribe(new Consumer<List<File>>() {
                    @Override
                    public void accept(List<File> files) {
                        onCompressed(medias, files, totalLength);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissUploadDialog();
                        AppUtils.toastRes(R.string.commit_fail);
                    }
                });
    }

    /**
     * updateBottomButtons runs before updateAddButton because it sets selectedType, which
     * updateAddButton checks. For example, three picked images set the type to 1, then an add tile
     * is appended, giving four entries, and publishing is enabled.
     */
    private void setMediaList(List<LocalMedia> list) {
        adapter.replaceData(list);
        updateBottomButtons();
        updateAddButton();
        updatePublishButton();
    }

    /**
     * Enabled whenever the list has any entry. updateAddButton removes a lone add tile, so a
     * non-empty list holds real media.
     */
    private void updatePublishButton() {
        if (mediaList != null && mediaList.size() > 0) {
            publishButton.setBackgroundResource(R.drawable.btn_circle_bg_selector);
            publishButton.setTextColor(getResources().getColor(R.color.main_btn_text_color));
            publishButton.setEnabled(true);
        } else {
            publishButton.setBackgroundResource(R.drawable.shape_rect_corners_50_eeeeee);
            publishButton.setTextColor(getResources().getColor(R.color.black_light_333333));
            publishButton.setEnabled(false);
        }
    }

    private void updateBottomButtons() {

        // The reward row is hidden first and shown again only for an image post when UserLoginInfo
        // reports sex 2.
        rewardLayout.setVisibility(View.GONE);
        int type = -1;
        if (mediaList == null || mediaList.size() == 0) {
            type = -1;
        } else {
            // The first entry decides the mode: a picture type starting with "image" means image
            // mode, and anything else means video.
            if (mediaList.get(0).getPictureType().startsWith("image")) {
                type = 1;

                UserLoginInfo userLoginInfo = UserLoginInfo.getInstance();

                if (userLoginInfo.getSex() == 2) {
                    rewardLayout.setVisibility(View.VISIBLE);
                }
            } else {
                type = 2;
            }
        }

        // Image mode always repaints the buttons, since the count can change within the mode. The
        // other modes repaint only when the mode changes.
        if (type == 1) {

            selectedType = type;
            LocalMedia localMedia = mediaList.get(mediaList.size() - 1);
            // 最后一个非预览图,那么就说明达到上限了
            if (mediaList.size() == 9 && !TextUtils.isEmpty(localMedia.getPath())) {
                pictureButton.setImageResource(R.drawable.dynamic_public_picture_gray);
                pictureButton.setEnabled(false);
                cameraButton.setImageResource(R.drawable.dynamic_public_camera_gray);
                cameraButton.setEnabled(false);
            } else {
                pictureButton.setImageResource(R.drawable.dynamic_public_picture);
                pictureButton.setEnabled(true);
                cameraButton.setImageResource(R.drawable.dynamic_public_camera);
                cameraButton.setEnabled(true);
            }
            videoButton.setImageResource(R.drawable.dynamic_public_video_gray);
            videoButton.setEnabled(false);
        } else if (type != selectedType) {
            if (type == -1) {
                pictureButton.setImageResource(R.drawable.dynamic_public_picture);
                pictureButton.setEnabled(true);
                cameraButton.setImageResource(R.drawable.dynamic_public_camera);
                cameraButton.setEnabled(true);
                videoButton.setImageResource(R.drawable.dynamic_public_video);
                videoButton.setEnabled(true);
            } else {
                // Video mode: picture and camera are disabled, but the video button stays enabled.
                pictureButton.setImageResource(R.drawable.dynamic_public_picture_gray);
                pictureButton.setEnabled(false);
                cameraButton.setImageResource(R.drawable.dynamic_public_camera_gray);
                cameraButton.setEnabled(false);
                videoButton.setImageResource(R.drawable.dynamic_public_video);
                videoButton.setEnabled(true);
            }
            selectedType = type;
        }
    }

    /**
     * uploading circle resource, show progress dialog
     */
    private CircleProgressDialog progressDialog;

    /**
     * open circle progress dialog
     */
    private void showUploadingDialog() {
        // Created once and reused. It must exist before the uploader's progress callback fires,
        // which is why commitDynamic calls this first.
        if (progressDialog == null) {
            progressDialog = new CircleProgressDialog(this);
        }
        progressDialog.showMessage(AppUtils.getString(R.string.uploading));
    }

    /**
     * A single video is uploaded from its original path without compression. With more than one
     * entry, the image entries with a path (the add tile has none) are compressed first. In image
     * mode the add tile makes the list at least two entries long for a single image, so images
     * take the else branch.
     */
    private void uploadMedia(int totalLength) {
        if (mediaList != null && mediaList.size() > 0) {
            if (mediaList.size() == 1) {
                //视频上传
                LocalMedia mediaBean = mediaList.get(0);
                if (mediaBean.getPictureType().startsWith("video")) {
                    List<String> fileList = new ArrayList<>();
                    for (LocalMedia bean : mediaList) {
                        String filePath = bean.getPath();
                        if (!TextUtils.isEmpty(filePath)) {
                            fileList.add(filePath);
                        }
                    }
                    uploader.uploadFiles(fileList, totalLength);
                    return;
                }
            } else {
                /* upload the image */
                //筛选不为空的媒体文件
                List<LocalMedia> medias = new ArrayList<>();
                for (LocalMedia mediaBean : mediaList) {
                    if (mediaBean.getPictureType().startsWith("image") && !TextUtils.isEmpty(mediaBean.getPath())) {
                        medias.add(mediaBean);
                    }
                }
                //异步让luban 执行压缩
                compressImages(medias, totalLength);
            }
        }
    }

    /**
     * Does nothing if the dialog was never created.
     */
    public void dismissUploadDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * open the picture selector
     *
     * @param type ：选择的类型，1：拍摄  2 ：图库 3 ：视频
     */
    private void openPicker(int type) {
        // Passes the current selection without the add tile. Both handleIntent and
        // onActivityResult request 101 read the same "media_list" extra that carries a selection
        // back.
        JumpRouter.openPictureSelect(true, type, getValidMedia());
    }


    /**
     * Opens the progress dialog, creates the uploader once, sets its type from the first item, and
     * sums the byte sizes of all files with a path as the progress total. For example, two images
     * of 300,000 and 200,000 bytes give 500,000. The sum counts the original files, not the
     * compressed ones uploaded later.
     */
    private void commitDynamic() {


        if (mediaList != null && mediaList.size() > 0) {
            showUploadingDialog();

            if (uploader == null) {
                uploader = new FileUploader(new UploadListenerAdapter() {
                    @Override
                    public void onProgress(int progress) {
                        // progressDialog is already built here, because showUploadingDialog ran
                        // before the uploader was created.
                        progressDialog.updateProgress(progress);
                    }

                    @Override
                    public void onSuccess(List filePaths) {
                        // The uploader hands back the uploaded file paths, which become the post's
                        // image or video fields.
                        dismissUploadDialog();
                        submitDynamic(filePaths);
                    }

                    @Override
                    public void onFailure() {
                        dismissUploadDialog();
                        AppUtils.toastRes(R.string.commit_fail);
                    }
                });
            }
            int totalLength = 0;
            for (int i = 0; i < mediaList.size(); i++) {
                try {
                    LocalMedia localMedia = mediaList.get(i);
                    if (i == 0) {
                        if (localMedia.getPictureType().startsWith("video")) {
                            uploader.setVideoType();
                        } else {
                            uploader.setPicType();
                        }
                    }
                    String path = localMedia.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        // Reads each whole file just to get its length. Any read error aborts the
                        // commit with a toast and closes the dialog.
                        byte[] file = FileUtils.readFileBytes(path);
                        if (file != null) {
                            totalLength += (file.length);
                        }
                    }
                } catch (Exception e) {
                    AppUtils.toastRes(R.string.file_read_fail);
                    Logger2.get().error(e);
                    dismissUploadDialog();
                    return;
                }
            }
            uploadMedia(totalLength);
        } else {
            AppUtils.toastRes(R.string.please_select);
        }
    }

    /**
     * Runs on the main thread after compression. When the counts match, outputs are paired with
     * inputs by index. A local output path is stored as the item's compress path and marks it
     * compressed; an http path clears the compress path and the compressed flag. Only entries with
     * a non-empty compress path are uploaded, so http ones are left out.
     */
    public void onCompressed(List<LocalMedia> medias, List<File> fileList, int totalLength) {
        // On a count mismatch the per-item update is skipped, and the upload uses whatever
        // compress paths the items already hold.
        if (fileList.size() == medias.size()) {
            for (int i = 0, l = medias.size(); i < l; i++) {
                String path = fileList.get(i).getPath();
                LocalMedia media = medias.get(i);
                boolean isHttp = PictureMimeType.isHttp(path);
                boolean isCompressed = !TextUtils.isEmpty(path) && isHttp;
                media.setCompressed(!isCompressed);
                media.setCompressPath(isCompressed ? "" : path);
            }
        }
        List<String> uploadList = new ArrayList<>();
        for (LocalMedia result : medias) {
            String file = result.getCompressPath();
            if (!TextUtils.isEmpty(file)) {
                uploadList.add(file);
            }
        }
        uploader.uploadFiles(uploadList, totalLength);
    }


    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    private void confirmExit() {
        // With no text and no media the screen closes at once after hiding the keyboard. Otherwise
        // the user must confirm abandoning the draft.
        if (TextUtils.isEmpty(contentEdit.getText().toString()) && mediaList.size() <= 0) {
            //关闭键盘
            AppUtils.setKeyboardVisible(false, this, contentEdit);
            finish();
            return;
        }
        final DefaultDialog defaultDialog = new DefaultDialog(this);
        defaultDialog.setMessage(AppUtils.getString(R.string.sure_to_anandon_publishing));
        defaultDialog.setNegativeButton(AppUtils.getString(R.string.continue_editing), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultDialog.dismiss();
            }
        });
        defaultDialog.setPositiveButton(AppUtils.getString(R.string.give_up), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultDialog.dismiss();
                //关闭键盘
                AppUtils.setKeyboardVisible(false, DynamicPublicActivity.this, contentEdit);
                finish();
            }
        });
        defaultDialog.show();
    }

    @Override
    public void finish() {
        // Every close, including after a successful publish, plays the exit-to-bottom transition.
        super.finish();
        ActivityTransitions.exitToBottom(this);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same discard check as the top back button.
        confirmExit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                confirmExit();
                break;
            case R.id.top_right_text_btn: {
                // The fast-double-click guard keeps a quick second tap from starting a second
                // upload.
                if (!DoubleUtils.isFastDoubleClick()) {
                    if (mediaList == null || mediaList.size() == 0) {
                        AppUtils.toast(AppUtils.getString(R.string.new_moment_not_select));
                        break;
                    }
                    commitDynamic();
                }
                break;
            }
            case R.id.dynamic_public_private: {
                // The current visibility is passed in so the options screen can show it; the
                // choice comes back under request code 100.
                Intent intent = new Intent(this, DynamicOptionsActivity.class);
                intent.putExtra("value", visibility);
                startActivityForResult(intent, 100);
                break;
            }
            case R.id.dynamic_public_tips: {
                TipsDialog dialog = new TipsDialog(this);
                dialog.show();
                break;
            }
            case R.id.dynamic_public_bottom_picture:
                openPicker(2);
                break;
            case R.id.dynamic_public_bottom_camera:
                openPicker(1);
                break;
            case R.id.dynamic_public_bottom_video:
                openPicker(3);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only confirmed results are handled. Code 100 stores the chosen visibility value and
        // shows its label. Code 101 replaces the media, and a missing list clears the grid.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    int value = data.getIntExtra("value", 0);
                    String showText = data.getStringExtra("value_name");
                    visibility = value;
                    privateText.setText(showText);
                    break;
                case 101:
                    if (data != null) {

                        List<LocalMedia> selectList = (List<LocalMedia>) data.getSerializableExtra("media_list");
                        if (null == selectList) {
                            selectList = new ArrayList<>();
                        }
                        setMediaList(selectList);
                    }
                    break;
            }

        }
    }

}
