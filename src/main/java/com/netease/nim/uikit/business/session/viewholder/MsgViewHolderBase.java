package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chat.moko.R;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

/**
 * One message of the chat list. The item is a row holding the body frame (bodyParentView), into
 * which the subclass's content layout is inflated; received messages sit at the start, sent ones
 * at the end. Subclasses look up their views once (inflateContentView) and fill them per message
 * (bindContentView).
 */
public abstract class MsgViewHolderBase {
    protected Context context;
    /** The whole item. */
    protected View view;
    /** The frame that holds the content layout. */
    protected View bodyParentView;
    protected IMMessage message;
    protected View.OnLongClickListener longClickListener;
    private MsgAdapter adapter;

    /** Builds the item view for this holder. */
    public View create(MsgAdapter adapter, ViewGroup parent) {
        this.adapter = adapter;
        context = parent.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout body = new FrameLayout(context);
        row.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(getContentResId(), body, true);
        view = row;
        bodyParentView = body;
        longClickListener = v -> adapter.getEventListener() != null
                && adapter.getEventListener().onViewHolderLongClick(v, message);
        body.setOnClickListener(v -> onItemClick());
        body.setOnLongClickListener(longClickListener);
        inflateContentView();
        return row;
    }

    /** Shows this message in the item. */
    public void bind(IMMessage message) {
        this.message = message;
        layoutDirection();
        bindContentView();
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected MsgAdapter getAdapter() {
        return adapter;
    }

    /** A received message comes from the peer of its session; a sent one from this user. */
    protected boolean isReceivedMessage() {
        return message.getFromAccount() != null && message.getFromAccount().equals(message.getSessionId());
    }

    protected <T extends View> T findView(int id) {
        return view.findViewById(id);
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    /** Puts the body at the start for a received message, at the end for a sent one, on its bubble. */
    protected void layoutDirection() {
        boolean received = isReceivedMessage();
        ((LinearLayout.LayoutParams) bodyParentView.getLayoutParams()).gravity = received ? Gravity.START : Gravity.END;
        int background = received ? leftBackground() : rightBackground();
        if (background != 0) {
            bodyParentView.setBackgroundResource(background);
        } else {
            bodyParentView.setBackground(null);
        }
    }

    /** The bubble of a received message; 0 for none. */
    protected int leftBackground() {
        return R.drawable.im_bubble_left;
    }

    /** The bubble of a sent message; 0 for none. */
    protected int rightBackground() {
        return R.drawable.im_bubble_right;
    }

    /** A tap on the message body; a plain message has no tap action, subclasses add theirs. */
    protected void onItemClick() {
    }

    /**
     * Applies the message's chat bubble to bubbleView: the sender's bubble (set on the message by
     * MessageContentHelper.addBubble) or else the plain left/right look. setBubbleCallback learns
     * whether the sender's bubble is used; textView gets the colour of its side.
     */
    protected void getBubbleInfo(final View bubbleView, TextView textView) {
        Map<String, Object> extension = message.getLocalExtension();
        Object bubble = extension != null ? extension.get("bubble") : null;
        boolean hasBubble = bubble instanceof String && !TextUtils.isEmpty((String) bubble);
        if (hasBubble) {
            final IMMessage boundMessage = message;
            Glide.with(context).load((String) bubble).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    if (message != boundMessage) {
                        return;
                    }
                    bubbleView.setBackground(resource);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    if (message != boundMessage) {
                        return;
                    }
                    bubbleView.setBackground(placeholder);
                }
            });
        }
        setBubbleCallback(hasBubble);
        setBubbleTextColor(textView, isReceivedMessage());
    }

    /** Told whether the sender's own bubble is drawn; the plain look needs nothing more. */
    protected void setBubbleCallback(boolean hasBubble) {
    }

    /** Dark text on a received (left) bubble, the accent colour on a sent one. */
    protected void setBubbleTextColor(View textView, boolean isLeftBubble) {
        if (textView instanceof TextView) {
            ((TextView) textView).setTextColor(context.getResources().getColor(
                    isLeftBubble ? R.color.black_light_333333 : R.color.msg_right_text_bg));
        }
    }
}
