/*
 * Shows a bottom-anchored dialog whose gift grid is filled once, at construction, from a copy of
 * GiftCache's IM gift list. Later cache changes do not reach an open dialog. A tap on a cell
 * stores its position in selected and redraws the grid. The send button reads that position, turns
 * the gift's id into a string and passes it to the listener. Receivers are held only for
 * getSelectedReceivers to report, and showTop replaces them.
 */
package com.netease.nim.uikit.popuwindow;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.netease.nim.uikit.bean.IMGiftBean;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.qy.viso.common.bean.GiftModel;

import java.util.ArrayList;
import java.util.List;

import app.util.ImageLoader;

/**
 * The gift picker shown from the bottom: the receiver at the top (showTop), the gift catalogue
 * (GiftCache's IM gifts) in a grid, this user's balance (updateCoin) and the send button. A send
 * hands the picked gift to the listener; with showAVChat the dialog also offers a video call to
 * the receiver. In a room several receivers can be listed; the picked ones are getSelectedReceivers.
 */
public class GiftDialog extends Dialog {

    public interface GiftItemClickListener {
        void sendAVChatVideo();

        /** giftResId is the gift's picture; hasFlg is true for a gift from the backpack. */
        void sendGift(String giftId, String giftName, int count, int giftUnitPrice, String giftResId, boolean hasFlg);
    }

    /** A user a gift can go to. */
    public static class GiftReceiver {
        public final String uid;
        public final String avatar;
        /**
         * Defaults to true, so a newly added receiver counts as picked until something clears it.
         */
        public boolean selected = true;

        public GiftReceiver(String uid, String avatar) {
            this.uid = uid;
            this.avatar = avatar;
        }
    }

    private GiftItemClickListener listener;
    private final List<GiftModel> gifts = new ArrayList<>();
    private final List<GiftReceiver> receivers = new ArrayList<>();
    /**
     * -1 means nothing is picked; sendSelected does nothing while it stays negative.
     */
    private int selected = -1;
    private final ImageView receiverAvatar;
    private final TextView noticeText;
    private final TextView coinText;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public GiftDialog(Context context, boolean showAVChat) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_dialog_gift);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // These lookups need setContentView to have run first, or they return null.
        receiverAvatar = findViewById(R.id.im_gift_receiver_avatar);
        noticeText = findViewById(R.id.im_gift_notice);
        coinText = findViewById(R.id.im_gift_coin);
        View videoButton = findViewById(R.id.im_gift_video);
        videoButton.setVisibility(showAVChat ? View.VISIBLE : View.GONE);
        videoButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.sendAVChatVideo();
            }
        });
        findViewById(R.id.im_gift_send).setOnClickListener(v -> sendSelected());

        // A snapshot: the grid's positions index this list, so it must not change without
        // notifying the adapter.
        gifts.addAll(GiftCache.getInstance().getGiftList());
        RecyclerView grid = findViewById(R.id.im_gift_grid);
        grid.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LinearLayout item = new LinearLayout(parent.getContext());
                item.setOrientation(LinearLayout.VERTICAL);
                item.setGravity(Gravity.CENTER_HORIZONTAL);
                // 48dp turned into pixels, e.g. density 3 gives 144 px square icons.
                int size = (int) (48 * parent.getResources().getDisplayMetrics().density);
                item.addView(new ImageView(parent.getContext()), new LinearLayout.LayoutParams(size, size));
                item.addView(new TextView(parent.getContext()));
                item.addView(new TextView(parent.getContext()));
                // Children are added in a fixed order (icon, name, price), and onBindViewHolder
                // reads them back by index 0, 1 and 2.
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                GiftModel gift = gifts.get(position);
                LinearLayout item = (LinearLayout) holder.itemView;
                ImageLoader.loadDefaultImage((ImageView) item.getChildAt(0), gift.getGiftPic());
                ((TextView) item.getChildAt(1)).setText(gift.getName());
                ((TextView) item.getChildAt(2)).setText(String.valueOf(gift.getCoin()));
                item.setSelected(position == selected);
                // Until a gift is picked, every cell is fully opaque; after that, only the picked
                // cell is. With selected 2, cell 2 shows at 1 and the rest at 0.6.
                item.setAlpha(selected < 0 || position == selected ? 1f : 0.6f);
                item.setOnClickListener(v -> {
                    // Reads the holder's current position rather than the bound one, since
                    // bindings are reused. If the holder is detached this is -1, which clears the
                    // pick.
                    selected = holder.getAdapterPosition();
                    // Redraws every cell so the old pick loses its highlight and alpha.
                    notifyDataSetChanged();
                });
            }

            @Override
            public int getItemCount() {
                return gifts.size();
            }
        };
        grid.setAdapter(adapter);
    }

    public void setListener(GiftItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the receiver at the top; the gift goes to this user alone. */
    public void showTop(String uid, String avatar) {
        // Only one receiver is kept; any earlier list is dropped.
        receivers.clear();
        receivers.add(new GiftReceiver(uid, avatar));
        ImageLoader.loadAvatar(receiverAvatar, avatar);
    }

    /** The receivers a gift goes to: those picked at the top. */
    public List<GiftReceiver> getSelectedReceivers() {
        List<GiftReceiver> picked = new ArrayList<>();
        for (GiftReceiver receiver : receivers) {
            if (receiver.selected) {
                picked.add(receiver);
            }
        }
        return picked;
    }

    public void setNoticeText(String text) {
        noticeText.setText(text);
        // Null or empty text hides the notice entirely.
        noticeText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** Shows this user's coins (and gold, when given). */
    public void updateCoin(int coin, String gold) {
        // For example, coin 50 with gold "12" shows "50 / 12"; with no gold it shows "50".
        coinText.setText(TextUtils.isEmpty(gold) ? String.valueOf(coin) : coin + " / " + gold);
    }

    private void sendSelected() {
        // Also guards against a stale position if gifts were shorter than the last pick.
        if (selected < 0 || selected >= gifts.size() || listener == null) {
            return;
        }
        GiftModel gift = gifts.get(selected);
        // Only IMGift entries carry an id; for any other GiftModel the send is skipped.
        String id = gift instanceof IMGiftBean.IMGift ? String.valueOf(((IMGiftBean.IMGift) gift).getId()) : null;
        if (id == null) {
            return;
        }
        // Always sends a count of one and marks the gift as not from the backpack.
        listener.sendGift(id, gift.getName(), 1, gift.getCoin(), gift.getGiftPic(), false);
    }
}
