/*
 * Base for fragments that fill items holding a main and a sub TextView, look up a button config by
 * type, and draw their content through the abstract render, which onTabReselected calls again.
 */
package com.qy.viso.main.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.chat.moko.R;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.qy.viso.common.bean.http.pay.BtnConfigResponse;

import java.util.List;

import ui.BaseVisibleFragment;

public abstract class ActionFragment extends BaseVisibleFragment {
    /**
     * Skips a null item and any missing TextView; the sub line is hidden when its text is empty.
     */
    protected void setItemTexts(View item, String title, String subTitle) {
        if (item == null) return;
        TextView main = item.findViewById(R.id.tv_main);
        if (main != null) {
            main.setText(title);
        }
        TextView sub = item.findViewById(R.id.tv_sub);
        if (sub != null) {
            sub.setText(subTitle);
            sub.setVisibility(StringUtil.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
        }
    }

    protected void setItemText(View item, @StringRes int title, String subTitle) {
        setItemTexts(item, getString(title), subTitle);
    }

    /**
     * Returns the first config whose type matches, or null for a null or empty list or when
     * nothing matches.
     */
    protected BtnConfigResponse.BtnConfig findButtonConfig(List<BtnConfigResponse.BtnConfig> buttons, int type) {
        if (buttons == null || buttons.isEmpty()) return null;
        for (BtnConfigResponse.BtnConfig configButton: buttons) {
            if (configButton.getType() == type) {
                return configButton;
            }
        }
        return null;
    }

    public abstract void render();

    /**
     * Empty hook that subclasses may override.
     */
    public void onRefreshView() {}

    /** The bottom tab of this page was tapped again while it shows: the content is drawn anew. */
    public void onTabReselected() {
        render();
    }
}
