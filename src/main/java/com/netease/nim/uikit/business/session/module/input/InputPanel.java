package com.netease.nim.uikit.business.session.module.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.bean.IMGiftBean;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.gift.GiftPanel;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.viso.common.bean.GiftModel;
import com.qy.viso.common.bean.http.BackpackGetResponse;
import com.qy.viso.msg.emoji.MokoEmojiKeyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * The input bar of a chat: a text field with emoji keyboard and send key, the action buttons
 * (calls) and the gift panel. What it builds goes to the container's ModuleProxy: text messages
 * to sendMessage, gifts to sendGiftMessage.
 */
public class InputPanel {
    /** Scene of the gift panel in a 1:1 chat (its first category gets the 1v1 gifts). */
    private static final int GIFT_SCENE_IM = 2;

    private final Container container;
    private final Activity activity;
    private final View view;
    private final EditText messageEditText;
    private final MokoEmojiKeyboard emojiKeyboard;
    private final View giftPanelView;
    private final TextView sweetLevelView;
    private final LinearLayout actionsLayout;
    private final List<BaseAction> actions = new ArrayList<>();
    private GiftPanel giftPanel;

    public InputPanel(Container container, View view, List<BaseAction> actions, Activity activity) {
        this.container = container;
        this.view = view;
        this.activity = activity;
        messageEditText = view.findViewById(R.id.editTextMessage);
        emojiKeyboard = view.findViewById(R.id.im_input_emoji_keyboard);
        giftPanelView = view.findViewById(R.id.im_input_gift_panel);
        sweetLevelView = view.findViewById(R.id.im_input_sweet_level);
        actionsLayout = view.findViewById(R.id.im_input_actions);

        emojiKeyboard.setEditText(messageEditText);
        emojiKeyboard.setOnSendClickListener(this::sendText);
        view.findViewById(R.id.im_input_send).setOnClickListener(v -> sendText());
        view.findViewById(R.id.im_input_emoji).setOnClickListener(v -> toggle(emojiKeyboard));
        view.findViewById(R.id.im_input_gift).setOnClickListener(v -> toggle(giftPanelView));
        messageEditText.setOnClickListener(v -> switchToTextLayout(true));
        setActions(actions);
    }

    /** Applies the chat's set-up; with none, the actions given at construction stay. */
    public void setCustomization(SessionCustomization customization) {
        if (customization != null && customization.actions != null) {
            setActions(customization.actions);
        }
    }

    private void setActions(List<BaseAction> list) {
        actions.clear();
        actions.addAll(list);
        actionsLayout.removeAllViews();
        int size = ScreenUtil.dip2px(36);
        for (final BaseAction action : actions) {
            action.setContainer(container);
            ImageView button = new ImageView(activity);
            button.setImageResource(action.getIconResId());
            button.setContentDescription(activity.getString(action.getTitleId()));
            button.setOnClickListener(v -> action.onClick());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(ScreenUtil.dip2px(16));
            actionsLayout.addView(button, params);
        }
    }

    /** Builds a text message of the field's text and hands it to the screen. */
    private void sendText() {
        String text = messageEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(container.account, container.sessionType, text);
        container.proxy.sendMessage(message, null);
    }

    /** Shows one of the emoji keyboard and the gift panel (or hides it when shown). */
    private void toggle(View panel) {
        boolean show = panel.getVisibility() != View.VISIBLE;
        hideInputKeyBord();
        emojiKeyboard.setVisibility(View.GONE);
        giftPanelView.setVisibility(View.GONE);
        if (show) {
            panel.setVisibility(View.VISIBLE);
            container.proxy.onInputPanelExpand();
        }
    }

    /** Back to the text field alone; with showKeyboard the soft keyboard opens on it. */
    public void switchToTextLayout(boolean showKeyboard) {
        emojiKeyboard.setVisibility(View.GONE);
        giftPanelView.setVisibility(View.GONE);
        messageEditText.setVisibility(View.VISIBLE);
        if (showKeyboard) {
            messageEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void clearInputText() {
        messageEditText.setText("");
    }

    /** Closes the keyboard and both panels. */
    public void collapse(boolean immediately) {
        hideInputKeyBord();
        emojiKeyboard.setVisibility(View.GONE);
        giftPanelView.setVisibility(View.GONE);
        if (!immediately) {
            view.requestLayout();
        }
    }

    /** This bar has no voice input, so it never records. */
    public boolean isRecording() {
        return false;
    }

    public void hideInputKeyBord() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        messageEditText.clearFocus();
    }

    /**
     * The chat info arrived: shows the intimacy level over the gifts and fills the gift panel
     * (built once) from the gift cache.
     */
    public void updateSweetGifts(int sweetLevel) {
        sweetLevelView.setText(activity.getString(R.string.im_sweet_level, sweetLevel));
        if (giftPanel == null) {
            giftPanel = new GiftPanel();
            giftPanel.init(activity, giftPanelView, null, null, null, new GiftPanel.OnItemClickListener() {
                @Override
                public void onGiftItemClick(AdapterView<?> parent, View v, int position) {
                    GiftModel gift = (GiftModel) parent.getAdapter().getItem(position);
                    int id = gift instanceof IMGiftBean.IMGift ? ((IMGiftBean.IMGift) gift).getId() : 0;
                    container.proxy.sendGiftMessage(String.valueOf(id), 1, gift.getCoin(), gift.getName(), false);
                }

                @Override
                public void onBackPackItemClick(AdapterView<?> parent, View v, int position) {
                    BackpackGetResponse.BackpackGet gift = (BackpackGetResponse.BackpackGet) parent.getAdapter().getItem(position);
                    container.proxy.sendGiftMessage(String.valueOf(gift.getId()), 1, gift.getCoin(), gift.getName(), true);
                }
            }, GIFT_SCENE_IM);
        }
    }

    /** A backpack gift was sent: its count left is now num. */
    public void updateBackpack(String id, int num) {
        if (giftPanel != null && id != null && TextUtils.isDigitsOnly(id) && !id.isEmpty()) {
            giftPanel.updateBackpack(Integer.parseInt(id), num);
        }
    }

    /** A screen opened from the panel (a recharge) returned: the backpack may have changed. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && giftPanel != null) {
            giftPanel.updateBackpack();
        }
    }
}
