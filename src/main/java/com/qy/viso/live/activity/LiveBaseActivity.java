/*
 * Base activity for the live screens: it keeps the display awake, applies the language held by
 * LanguageManager to the context, and offers helpers that subclasses call. Permission requests map
 * a type of 1, 2 or 3 to a permission set and reuse the type as the request code, so
 * onRequestPermissionsResult can re-check the same set and pass the outcome to the one stored
 * callback. Action sheets and centred dialogs share configureWindow for a transparent status bar,
 * while the sheet dialog, a stack of sheets and an open dialog are kept in fields. Camera helpers
 * fetch the shared camera manager lazily, and agoraContext creates the live engine when none
 * exists.
 */
package com.qy.viso.live.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.chat.moko.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.qy.viso.MOKOApplication;
import com.qy.viso.base.activity.BaseAppCompatActivity;

import app.locale.LanguageManager;
import app.util.DeviceInfo;

import io.agora.capture.video.camera.CameraManager;
import io.agora.vlive.AgoraContext;
import io.agora.vlive.ui.actionsheets.AbstractActionSheet;

import java.util.Stack;

public class LiveBaseActivity extends BaseAppCompatActivity {

    private static final String TAG = LiveBaseActivity.class.getSimpleName();

    /**
     * Receives whether every permission in the requested set is granted, either at once when
     * nothing is missing or after the system prompt returns.
     */
    public interface PermissionCallback {
        void onResult(boolean success);
    }

    /**
     * Single slot: a newer request replaces the callback of an earlier one, and it is not cleared
     * after use, so a late result reaches the most recent callback.
     */
    private PermissionCallback permissionCallback = null;

    /**
     * The sheet dialog currently shown, replaced each time showActionSheet runs.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Raw stack of sheets read by each sheet's dismiss listener; the top entry is the sheet
     * re-shown when the one above it closes.
     */
    private Stack actionSheetStack = new Stack<AbstractActionSheet>();

    protected static final String[] cameraAudioPermissions = new String[] {
            android.Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Dialog owned by subclasses; dismissDialog closes it and resets the field to null.
     */
    protected Dialog dialog;

    /**
     * Set checked and requested for type and request code 1.
     */
    protected static final String[] liveRoomPermissions = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Set checked and requested for type and request code 2.
     */
    protected static final String[] audioPermissions = new String[] {
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Set checked and requested for type and request code 3.
     */
    protected static final String[] mediaAudioPermissions = new String[] {
            Manifest.permission.READ_MEDIA_AUDIO
    };

    /**
     * Stops at the first permission not granted and logs it; an empty array yields true.
     */
    private boolean checkAllPermissionsGranted(String[] permissions) {
        for (String perm : permissions) {
            if (!isPermissionGranted(perm)) {
                Log.d(TAG, "xdf perm " + perm + " not granted.");
                return false;
            }
        }

        return true;
    }

    private boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks the full set for the request code instead of reading grantResults, so the
        // answer reflects the current state of every permission in the set; codes other than 1, 2
        // and 3 are ignored.
        if (requestCode == 2) {
            if (permissionCallback != null) {
                permissionCallback.onResult(checkAllPermissionsGranted(audioPermissions));
            }
        }
        else if (requestCode == 1) {
            if (permissionCallback != null) {
                permissionCallback.onResult(checkAllPermissionsGranted(liveRoomPermissions));
            }
        }
        else if (requestCode == 3) {
            if (permissionCallback != null) {
                permissionCallback.onResult(checkAllPermissionsGranted(mediaAudioPermissions));
            }
        }
    }

    // Type 1: camera and audio, 2: audio only, 3: media audio. The type is also the request code.
    protected void requestPermissionsForType(int type, PermissionCallback callback) {
        // Stored before asking so onRequestPermissionsResult can reach it; a type outside 1 to 3
        // leaves perms null, nothing is requested and the callback is never called.
        this.permissionCallback = callback;
        String[] perms = null;

        if (type == 1) {
            perms = liveRoomPermissions;
        }
        else if (type == 2) {
            perms = audioPermissions;
        }
        else if (type == 3) {
            perms = mediaAudioPermissions;
        }

        if (perms != null) {
            // Only the prompt path is asynchronous; when everything is already granted the
            // callback runs right away. Example: type 2 with RECORD_AUDIO granted calls
            // onResult(true) with no prompt.
            if (!checkAllPermissionsGranted(perms)) {
                ActivityCompat.requestPermissions(this, perms, type);
            }
            else if (callback != null) {
                callback.onResult(true);
            }
        }
    }

    protected void showPermissionDeniedAndFinish() {
        Toast.makeText(this, R.string.permission_not_granted, Toast.LENGTH_LONG).show();
        finish();
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void dismissBottomSheet() {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

    protected void configureWindow(Window window, boolean dark) {
        // Enable edge-to-edge support.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The window now draws behind a transparent status bar, so content needs its own padding,
        // as applyWindowInsetsPadding provides.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // Set status bar icon color based on background brightness.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // True asks for dark status bar icons over a light background; LAYOUT_STABLE is added only
        // when the value is false.
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Apply window insets padding to the given view for edge-to-edge support.
     */
    protected void applyWindowInsetsPadding(View view) {
        if (view == null) {
            return;
        }

        final LiveBaseActivity activity = this;

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            // Bottom takes the larger of navigation bar and keyboard height, so content rises
            // above an open keyboard; a 48 px bar and an 800 px keyboard give 800.
            int bottom = Math.max(insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom,
                    insets.getInsets(WindowInsetsCompat.Type.ime()).bottom);
            int left = insets.getInsets(WindowInsetsCompat.Type.systemBars()).left;
            int right = insets.getInsets(WindowInsetsCompat.Type.systemBars()).right;

            // The top padding comes from DeviceInfo's status bar height for this activity.
            int systemBarHeight = DeviceInfo.getStatusBarHeight(activity);
            view.setPadding(left, systemBarHeight, right, bottom);

            // Insets are returned unconsumed so child views still receive them.
            return insets;
        });

        // Asks for an inset pass now so the padding is applied without waiting for a later layout
        // change.
        ViewCompat.requestApplyInsets(view);
    }

    protected void showActionSheet(final AbstractActionSheet actionSheet) {
        // Closes any sheet already showing before building a new dialog, so this method keeps at
        // most one sheet dialog open.
        dismissBottomSheet();

        bottomSheetDialog = new BottomSheetDialog(this, R.style.live_room_dialog);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.setContentView(actionSheet);

        // False gives the sheet window the transparent status bar together with LAYOUT_STABLE.
        configureWindow(bottomSheetDialog.getWindow(), false);

        bottomSheetDialog.setOnDismissListener(dialog -> {
            if (actionSheetStack.isEmpty()) {
                return;
            }

            // Only the sheet at the top of the stack pops on dismiss; closing any other sheet
            // leaves the stack unchanged.
            if (actionSheet != actionSheetStack.peek()) {
                return;
            }

            actionSheetStack.pop();

            if (!actionSheetStack.isEmpty()) {
                // The earlier sheet view is still inside its old dialog's container, and a view
                // that has a parent cannot be set as content again, so that parent is emptied
                // first.
                ViewGroup vg = (ViewGroup) ((AbstractActionSheet) actionSheetStack.peek()).getParent();
                vg.removeAllViews();
                // Re-showing builds a new dialog whose own dismiss listener repeats this pop for
                // the next sheet down.
                showActionSheet((AbstractActionSheet) actionSheetStack.peek());
            }
        });

        bottomSheetDialog.show();
    }

    protected Dialog showConfirmDialog(int titleId, int messageId,
                                       View.OnClickListener listener) {

        // Returns null instead of showing when the activity is closing, so callers must allow a
        // null result.
        if (isFinishing() || isDestroyed()) {
            return null;
        }

        final Dialog confirmDialog = new Dialog(this, R.style.live_room_dialog_center_in_window);
        confirmDialog.setContentView(R.layout.live_room_dialog);
        ((AppCompatTextView) confirmDialog.findViewById(R.id.dialog_title)).setText(titleId);
        ((AppCompatTextView) confirmDialog.findViewById(R.id.dialog_message)).setText(messageId);
        // The negative button only closes the dialog; its label comes from the layout.
        confirmDialog.findViewById(R.id.dialog_negative_button).setOnClickListener(v -> {
            confirmDialog.dismiss();
        });

        confirmDialog.findViewById(R.id.dialog_positive_button).setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so the listener can open another
            // dialog.
            confirmDialog.dismiss();
            listener.onClick(v);
        });

        configureWindow(confirmDialog.getWindow(), false);
        // Showing can still throw when the window cannot be added; the error is swallowed and null
        // returned.
        try {
            confirmDialog.show();
            return confirmDialog;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same dialog as showConfirmDialog, but title and message are strings and both button labels
     * and actions come from the caller.
     */
    protected Dialog showTwoButtonDialog(String title, String desc,
                                         int okButtonResId, int cancelButtonResId,
                                         final View.OnClickListener okListener,
                                         final View.OnClickListener cancelListener) {

        if (isFinishing() || isDestroyed()) {
            return null;
        }

        final Dialog okDialog = new Dialog(this, R.style.live_room_dialog_center_in_window);
        okDialog.setContentView(R.layout.live_room_dialog);
        ((AppCompatTextView) okDialog.findViewById(R.id.dialog_title)).setText(title);
        ((AppCompatTextView) okDialog.findViewById(R.id.dialog_message)).setText(desc);

        AppCompatTextView cancelButton = (AppCompatTextView) okDialog.findViewById(R.id.dialog_negative_button);
        cancelButton.setText(cancelButtonResId);
        cancelButton.setOnClickListener(v -> {
            okDialog.dismiss();
            cancelListener.onClick(v);
        });

        AppCompatTextView positiveButton = (AppCompatTextView) okDialog.findViewById(R.id.dialog_positive_button);
        positiveButton.setText(okButtonResId);
        positiveButton.setOnClickListener(v -> {
            okDialog.dismiss();
            okListener.onClick(v);
        });

        configureWindow(okDialog.getWindow(), false);
        try {
            okDialog.show();
            return okDialog;
        } catch (Exception e) {
            return null;
        }
    }

    protected Dialog showSingleButtonDialog(String title, String desc, int okButtonResId,
                                            final View.OnClickListener okListener) {

        if (isFinishing() || isDestroyed()) {
            return null;
        }

        final Dialog okDialog = new Dialog(this, R.style.live_room_dialog_center_in_window);
        // Uses the layout variant with a single positive button.
        okDialog.setContentView(R.layout.live_room_dialog_single_button);
        ((AppCompatTextView) okDialog.findViewById(R.id.dialog_title)).setText(title);
        ((AppCompatTextView) okDialog.findViewById(R.id.dialog_message)).setText(desc);

        AppCompatTextView positiveButton = (AppCompatTextView) okDialog.findViewById(R.id.dialog_positive_button);
        positiveButton.setText(okButtonResId);
        positiveButton.setOnClickListener(v -> {
            okDialog.dismiss();
            okListener.onClick(v);
        });

        configureWindow(okDialog.getWindow(), false);
        try {
            okDialog.show();
            return okDialog;
        } catch (Exception e) {
            return null;
        }
    }

    protected Dialog showDefaultSingleButtonDialog(String title, String desc,
                                                          final View.OnClickListener okListener) {
        // Fills in the default positive label resource.
        return showSingleButtonDialog(title, desc, R.string.dialog_positive_button, okListener);
    }

    protected void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // Failures while dismissing are ignored.
            }
            // Reset even when dismiss throws, so a second call does nothing.
            dialog = null;
        }
    }

    /**
     * Fetched from the application on first need and kept afterwards; it stays null while the
     * application has none.
     */
    private CameraManager cameraManager;

    /**
     * Runs before every camera action: it retries the fetch while the field is null and enables
     * the preprocessor on every call that finds a manager.
     */
    private void initCameraManager() {
        if (cameraManager == null) {
            cameraManager = ((MOKOApplication)getApplication()).getCameraManager();
        }
        if (null == cameraManager) {
            Log.w(TAG, "No cameraVideoManager");
        }
        if (null != cameraManager) {
            cameraManager.enablePreprocessor(true);
        }
    }

    protected void startCameraCapture() {
        initCameraManager();
        if (null == cameraManager) {
            Log.w(TAG, "xdf mCameraVideoManager is null, cannot start capture.");
            return;
        }
        // Logs the caller's stack trace to show where capture was started.
        Log.d(TAG, "xdf startCapture " + Log.getStackTraceString(new Throwable()));
        cameraManager.startCapture();
    }

    protected void stopCameraCapture() {
        initCameraManager();
        if (null != cameraManager) {
            cameraManager.stopCapture();
        }
    }

    protected void switchCameraFacing() {
        initCameraManager();
        if (null != cameraManager) {
            cameraManager.switchCamera();
        }
    }

    protected void keepScreenOn(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected AgoraContext agoraContext() {
        AgoraContext context = AgoraContext.getInstance();
        // The live engine is set up on first use by a live screen.
        if (context.rtcEngine() == null) {
            // Init runs only while no engine exists, so later calls return the same context
            // unchanged.
            context.init(getApplicationContext(), getString(R.string.live_agora_app_id));
        }
        return context;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before anything reads resources, so strings and layouts
        // resolve in the language LanguageManager holds.
        super.attachBaseContext(LanguageManager.getInstance().attachContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Each subclass that passes through this onCreate keeps the display awake while its window
        // is visible.
        keepScreenOn(window);
    }
}
