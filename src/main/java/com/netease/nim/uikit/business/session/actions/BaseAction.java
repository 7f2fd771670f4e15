package com.netease.nim.uikit.business.session.actions;

import com.netease.nim.uikit.business.session.module.Container;

/**
 * A button of the chat input bar: its icon and label, and what a tap does in the chat it is
 * bound to.
 */
public abstract class BaseAction {
    private final int iconResId;
    private final int titleId;
    private Container container;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    protected Container getContainer() {
        return container;
    }

    public abstract void onClick();
}
