/*
 * Lets the user pick an app language from a fixed list and apply it. The adapter and the click
 * handling share mSelectedIndex, and the save button shows only while that index differs from
 * mInitialIndex. Saving sends the chosen code to the server. On success it applies the language
 * locally, shows a dialog that cannot be cancelled, and requests the app config. When the config
 * request finishes, it restarts at WelcomeActivity in a fresh task. That restart comes no sooner
 * than CONFIG_REDIRECT_DELAY_MS after the request starts, and a 3 s fallback timer covers a
 * request that never answers.
 */
package com.qy.viso.settings.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.DoubleUtils;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.common.bean.http.pay.PayProportionResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.welcome.WelcomeActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.locale.LanguageManager;
import app.login.LoginManager;
import app.util.AppUtils;
import app.util.StoragePaths;

public class LanguageSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keeps the switching dialog up for at least this long after the config request starts: a
     * reply after 200 ms waits 500 ms more, and a reply after 900 ms redirects at once.
     */
    private static final int CONFIG_REDIRECT_DELAY_MS = 700;
    /**
     * Spinner edge length in dp, turned into pixels with the screen density, so 36 dp at density 3
     * gives 108 px.
     */
    private static final int LOADER_SIZE_DP = 36;

    /**
     * List position is what mInitialIndex and mSelectedIndex refer to. The id goes to
     * LanguageManager to apply the language and build the dialog locale, and the code is sent to
     * the server and matched against the current language code. Ids do not follow list order:
     * Vietnamese is 4 but comes last, and 23 sits right after 9.
     */
    private final List<LanguageItem> languages = Arrays.asList(
            new LanguageItem(1, "zh-CN", "简体中文"), // Simplified Chinese
            new LanguageItem(2, "zh-TW", "繁體中文"), // Traditional Chinese
            new LanguageItem(3, "en", "English"), // English
            new LanguageItem(6, "ar", "العربية"), // Arabic
            new LanguageItem(7, "bn", "বাংলা"), // Bengali
            new LanguageItem(8, "de", "Deutsch"), // German
            new LanguageItem(9, "es", "Español"), // Spanish
            new LanguageItem(23, "es-419", "Español (Latinoamérica)"), // Latin American Spanish
            new LanguageItem(10, "fil", "Filipino"), // Filipino
            new LanguageItem(11, "fr", "Français"), // French
            new LanguageItem(12, "hi", "हिन्दी"), // Hindi
            new LanguageItem(13, "in", "Bahasa Indonesia"), // Indonesian
            new LanguageItem(14, "it", "Italiano"), // Italian
            new LanguageItem(15, "ja", "日本語"), // Japanese
            new LanguageItem(16, "ko", "한국어"), // Korean
            new LanguageItem(17, "ms", "Bahasa Melayu"), // Malay
            new LanguageItem(18, "pt", "Português (Brasil)"), // Portuguese
            new LanguageItem(19, "ru", "Русский"), // Russian
            new LanguageItem(20, "th", "ไทย"), // Thai
            new LanguageItem(21, "tr", "Türkçe"), // Turkish
            new LanguageItem(22, "ur", "اردو"), // Urdu
            new LanguageItem(4, "vi", "Tiếng Việt"));// Vietnamese
    /**
     * Its visibility is switched in selectItem, shown only while the checked row differs from the
     * row that was active on entry.
     */
    private View mSaveButton;
    /**
     * Index of the language active when the screen opened, used as the baseline for showing the
     * save button and for skipping a save.
     */
    private int mInitialIndex;
    /**
     * Checked row; the adapter reads it on every bind, so each change needs notifyItemChanged on
     * the affected rows.
     */
    private int mSelectedIndex;
    private LanguageAdapter mLanguageAdapter;
    /**
     * Set by showSwitchingDialog and closed only by the dismiss runnable in loadConfig.
     */
    private Dialog mSwitchingDialog;
    /**
     * Set the first time the redirect runs, so any later run of the same runnable does nothing.
     */
    private boolean configLoaded;
    private static class LanguageItem {
        private final int id;
        private final String code;
        private final String label;

        private LanguageItem(int id, String code, String label) {
            this.id = id;
            this.code = code;
            this.label = label;
        }
    }

    /**
     * Renders one row per entry in languages, with the check icon shown only on the row at
     * mSelectedIndex.
     */
    private class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder> {

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_language_settings, parent, false);
            return new LanguageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, int position) {
            holder.bind(languages.get(position), position == mSelectedIndex);
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }
    }

    private class LanguageViewHolder extends RecyclerView.ViewHolder {

        private final TextView mNameView;

        private final ImageView mSelectedIcon;

        private LanguageViewHolder(View itemView) {
            super(itemView);
            mNameView = itemView.findViewById(R.id.language_settings_item_name);
            mSelectedIcon = itemView.findViewById(R.id.language_settings_item_select);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Position can be NO_POSITION while the list is laying out or changing, so
                    // taps at that moment are dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        selectItem(position);
                    }
                }
            });
        }

        private void bind(LanguageItem item, boolean selected) {
            mNameView.setText(item.label);
            mSelectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Must run after setContentView. The starting selection comes from LanguageManager's current
     * code, so the matching row is checked when the list first binds.
     */
    public void initViews() {
        TextView topTitle = findViewById(R.id.top_title);
        topTitle.setText(AppUtils.getResString(R.string.language));
        findViewById(R.id.top_back).setOnClickListener(this);
        mSaveButton = findViewById(R.id.language_settings_save);
        mSaveButton.setOnClickListener(this);

        mInitialIndex = findLanguageIndex(LanguageManager.getInstance().getLanguageCode());
        mSelectedIndex = mInitialIndex;

        RecyclerView recyclerView = findViewById(R.id.language_settings_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLanguageAdapter = new LanguageAdapter();
        recyclerView.setAdapter(mLanguageAdapter);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.top_back) {
            finish();
        } else if (id == R.id.language_settings_save) {
            saveLanguage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_settings);
        initViews();
    }

    /**
     * Ignores taps on the row that is already checked and refreshes only the old and new rows.
     * With English (index 2) active, tapping index 0 shows save, and tapping index 2 again hides
     * it.
     */
    private void selectItem(int position) {
        if (mSelectedIndex == position) {
            return;
        }
        int previousIndex = mSelectedIndex;
        mSelectedIndex = position;
        mLanguageAdapter.notifyItemChanged(previousIndex);
        mLanguageAdapter.notifyItemChanged(mSelectedIndex);
        mSaveButton.setVisibility(mSelectedIndex != mInitialIndex ? View.VISIBLE : View.GONE);
    }

    // Falls back to the English entry when the code is not in the list.
    private int findLanguageIndex(String code) {
        // Stays 0 only if no "en" entry exists. Matching is exact, so "es" and "es-419" are
        // different entries, and a code like "en-US" falls back to English at index 2. A code met
        // before "en", such as "zh-CN", returns before the fallback is recorded.
        int defaultIndex = 0;
        for (int i = 0; i < languages.size(); i++) {
            LanguageItem item = languages.get(i);
            if (item.code.equals("en")) {
                defaultIndex = i;
            }
            if (item.code.equals(code)) {
                return i;
            }
        }
        return defaultIndex;
    }

    private void saveLanguage() {
        // Ignores rapid repeat taps and saves when nothing changed.
        if (DoubleUtils.isFastDoubleClick() || mInitialIndex == mSelectedIndex) {
            return;
        }
        // Stops an out-of-range index before languages.get is called.
        if (mSelectedIndex >= languages.size() || mSelectedIndex < 0) {
            return;
        }
        final LanguageItem selectedItem = languages.get(mSelectedIndex);
        // Sends the common request parameters plus the selected language code.
        HashMap params = AppUtils.getBaseParams();
        params.put("lang_set", selectedItem.code);
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/user/set_lang"),
                new RequestParams(params), new BaseJsonHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        AppUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();
                        // A result of 1 means the server accepted it. The dialog must be shown
                        // before loadConfig so that the dismiss runnable finds it. Any other
                        // result shows the server message and leaves the screen as it is.
                        if (response.getResult() == 1) {
                            LanguageManager.getInstance().applyLanguage(selectedItem.id, true); // Apply selected language.
                            AppUtils.onLanguageChanged(null);
                            showSwitchingDialog(selectedItem.id);
                            loadConfig();
                        } else {
                            AppUtils.showToastMessage(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Runs after a successful save. A 3 s fallback redirect is posted first. When the config
     * request ends either way, scheduleDismiss replaces that fallback with a timer set so the
     * redirect lands CONFIG_REDIRECT_DELAY_MS after startTime.
     */
    private void loadConfig() {
        // Uptime is used so wall-clock changes cannot distort the elapsed time.
        final long startTime = SystemClock.uptimeMillis();
        // Main-looper handler, so the dialog is dismissed and the activity started on the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable dismissRunnable = () -> {
            if (!configLoaded) {
                configLoaded = true;
                try {
                    if (mSwitchingDialog != null && mSwitchingDialog.isShowing()) {
                        mSwitchingDialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
                goToWelcome();
            }
        };
        // Fallback redirect in case the config request takes too long.
        handler.postDelayed(dismissRunnable, 3000L);

        // Fetches the config in the new language; the timers above decide when the screen moves
        // on.
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/cfg/initCfg"), new RequestParams(AppUtils.getBaseParams()),
                new BaseJsonHandler(PayProportionResponse.class, false) {
                    // Redirect no earlier than CONFIG_REDIRECT_DELAY_MS after the request started.
                    private void scheduleDismiss() {
                        // Example: a reply after 200 ms gives a delay of 500; after 900 ms it
                        // gives -200, clamped to 0 so the redirect runs at once.
                        long elapsed = SystemClock.uptimeMillis() - startTime;
                        long delay = CONFIG_REDIRECT_DELAY_MS - elapsed;
                        // Cancels the pending 3 s fallback so only one redirect is queued. If the
                        // fallback already fired, configLoaded makes the re-post do nothing.
                        handler.removeCallbacks(dismissRunnable);
                        handler.postDelayed(dismissRunnable, Math.max(0, delay));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        scheduleDismiss();
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Config is stored only for a result of 1 with the expected response type,
                        // but the redirect is scheduled in every case.
                        if (response != null && response.getResult() == 1
                                && response instanceof PayProportionResponse) {
                            PayProportionResponse resp = (PayProportionResponse) response;
                            if (resp.getData() != null) {
                                try {
                                    // Storage errors are logged and swallowed, so a bad config
                                    // still reaches scheduleDismiss below.
                                    StoragePaths.recordState = resp.getData().getMissionTickSecond();
                                    LoginManager.getInstance().saveConfig(resp.getData());
                                } catch (Throwable e) {
                                    Log.w("LanguageSettings", "setCfg failed", e);
                                }
                            }
                        }
                        scheduleDismiss();
                    }
                });
    }

    /**
     * Uses the application context with NEW_TASK and CLEAR_TASK, so the old task's activities are
     * removed and the app starts again from WelcomeActivity in the new language.
     */
    private void goToWelcome() {
        Context appContext = getApplicationContext();
        Intent intent = new Intent(appContext, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(intent);
    }

    /**
     * This activity's resources still use the old locale, so the message is read through a context
     * built with the target language's locale, falling back to current resources if that fails.
     * The dialog is built in code as a white rounded card, 260 dp wide, holding a spinner above a
     * text line.
     */
    private void showSwitchingDialog(int languageId) {
        String message;
        try {
            Configuration configuration = new Configuration(getResources().getConfiguration());
            configuration.setLocale(LanguageManager.localeOf(languageId));
            message = createConfigurationContext(configuration)
                    .getString(R.string.lang_switch_loading);
        } catch (Throwable ignored) {
            message = getString(R.string.lang_switch_loading);
        }

        float density = getResources().getDisplayMetrics().density;

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        // Dp values scaled by density: at density 3 these give 72 px on each side, 66 px at the
        // top and 60 px at the bottom.
        int horizontalPadding = (int) (24 * density);
        int verticalPadding = (int) (22 * density);
        int bottomPadding = (int) (20 * density);
        container.setPadding(horizontalPadding, verticalPadding, horizontalPadding, bottomPadding);

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(18 * density);
        container.setBackground(background);

        ProgressBar progressBar = new ProgressBar(this);
        int loaderSize = (int) (LOADER_SIZE_DP * density);
        container.addView(progressBar, new LinearLayout.LayoutParams(loaderSize, loaderSize));

        TextView loadingText = new TextView(this);
        loadingText.setText(message);
        loadingText.setTextColor(0xFF1F1B2E);
        loadingText.setTextSize(15f);
        loadingText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (12 * density);
        container.addView(loadingText, textParams);

        mSwitchingDialog = new Dialog(this);
        mSwitchingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSwitchingDialog.setContentView(container);
        // Neither back nor an outside tap closes it; only the dismiss runnable in loadConfig does.
        mSwitchingDialog.setCancelable(false);
        mSwitchingDialog.setCanceledOnTouchOutside(false);
        if (mSwitchingDialog.getWindow() != null) {
            // A transparent window background lets the rounded corners of the card show.
            mSwitchingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            mSwitchingDialog.getWindow().setLayout((int) (260 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A failed show is ignored; the redirect from loadConfig still follows.
        try {
            mSwitchingDialog.show();
        } catch (Exception ignored) {
        }
    }
}
