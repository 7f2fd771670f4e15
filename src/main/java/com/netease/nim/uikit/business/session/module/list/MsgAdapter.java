/*
 * Picks a view holder class for each message by the class of its attachment, gives each holder
 * class a RecyclerView view type in the order it first appears, and creates one holder per item
 * from that class. The attachment-to-holder map is static, so it is shared by every adapter, while
 * the list of view types belongs to each adapter. onCreateViewHolder reads a type by its index, so
 * it depends on getItemViewType having produced that index first, which RecyclerView does.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.viso.agora.helper.AgoraAVChatType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat's message list: each message is shown by the view holder registered for its
 * attachment class (register), a message without a registered attachment as text.
 */
public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.Holder> {

    /** What the message views hand to the chat screen. */
    public interface ViewHolderEventListener {
        /** A call record was tapped: call the peer back with this type. */
        void onAVChatItemClick(AgoraAVChatType type);

        /** A message was long-pressed; true when it was handled. */
        boolean onViewHolderLongClick(View view, IMMessage message);
    }

    /**
     * Insertion order matters: holderOf returns the first entry whose key matches the attachment,
     * so a superclass registered before its subclass takes the subclass's messages too.
     */
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> HOLDERS =
            new LinkedHashMap<>();

    /**
     * The caller's list is read directly on every call, so any change to it must be followed by a
     * notify call on this adapter.
     */
    private final List<IMMessage> messages;
    private final ViewHolderEventListener eventListener;
    /**
     * Holder classes in the order first seen; a class's index here is its view type.
     */
    private final List<Class<? extends MsgViewHolderBase>> types = new ArrayList<>();

    public MsgAdapter(List<IMMessage> messages, ViewHolderEventListener eventListener) {
        this.messages = messages;
        this.eventListener = eventListener;
    }

    /** Shows messages whose attachment is of this class with this view holder. */
    public static void register(Class<? extends MsgAttachment> attachment, Class<? extends MsgViewHolderBase> holder) {
        HOLDERS.put(attachment, holder);
    }

    public ViewHolderEventListener getEventListener() {
        return eventListener;
    }

    /**
     * Falls back to the text holder when the message has no attachment or no registered class
     * matches it.
     */
    private static Class<? extends MsgViewHolderBase> holderOf(IMMessage message) {
        MsgAttachment attachment = message.getAttachment();
        if (attachment != null) {
            for (Map.Entry<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> e : HOLDERS.entrySet()) {
                if (e.getKey().isInstance(attachment)) {
                    return e.getValue();
                }
            }
        }
        return MsgViewHolderText.class;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, if the first message is plain text, the text holder gets type 0, and the
        // first gift message after it gets type 1; later messages of either kind reuse those
        // numbers.
        Class<? extends MsgViewHolderBase> type = holderOf(messages.get(position));
        int index = types.indexOf(type);
        if (index < 0) {
            types.add(type);
            index = types.size() - 1;
        }
        return index;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MsgViewHolderBase viewHolder;
        try {
            // The holder class needs a public no-argument constructor; otherwise creation fails
            // loudly, naming the class.
            viewHolder = types.get(viewType).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + types.get(viewType), e);
        }
        // create builds the item view and wires its listeners; the holder is kept on Holder so
        // onBindViewHolder can reuse it for each message.
        return new Holder(viewHolder.create(this, parent), viewHolder);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.viewHolder.bind(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final MsgViewHolderBase viewHolder;

        Holder(View itemView, MsgViewHolderBase viewHolder) {
            super(itemView);
            this.viewHolder = viewHolder;
        }
    }
}
