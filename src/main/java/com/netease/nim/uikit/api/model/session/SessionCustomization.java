package com.netease.nim.uikit.api.model.session;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.util.ArrayList;

/**
 * How a chat screen is set up: the action buttons of its input bar.
 */
public class SessionCustomization {
    public ArrayList<BaseAction> actions;
}
