package io.agora.vlive.ui.actionsheets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the live screens' bottom sheets: a vertical panel on the rooms' dark colour that a screen
 * shows in a bottom-sheet dialog (LiveBaseActivity.showActionSheet). Sheets stack; closing the top
 * one shows the one below.
 */
public abstract class AbstractActionSheet extends LinearLayout {

    public AbstractActionSheet(Context context) {
        this(context, null);
    }

    public AbstractActionSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(0x1F, 0x1B, 0x2E));
    }
}
