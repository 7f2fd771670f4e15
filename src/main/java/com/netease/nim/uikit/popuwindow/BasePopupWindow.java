package com.netease.nim.uikit.popuwindow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the app's full-screen popups: it covers the screen (the subclass's content decides
 * where its panel sits and closes the popup on a touch outside it), takes focus so back closes
 * it, and has a see-through background.
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow() {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
