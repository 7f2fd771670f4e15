package io.agora.vlive.ui.actionsheets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the live screens' bottom sheets: a vertical panel that a screen shows in a bottom-sheet
 * dialog (LiveBaseActivity.showActionSheet). Sheets stack; closing the top one shows the one below.
 */
public abstract class AbstractActionSheet extends LinearLayout {

    public AbstractActionSheet(Context context) {
        this(context, null);
    }

    public AbstractActionSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
