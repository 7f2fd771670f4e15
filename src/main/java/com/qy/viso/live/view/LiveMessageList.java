/*
 * Shows a live room's chat feed as a bottom-anchored list capped at 500 entries. Callers add
 * entries through addMessage or addSimpleMessage, which builds a ChatMessage2, folds repeated
 * gifts into the last row, appends through MessageAdapter and scrolls to the newest row.
 * MessageViewHolder.bind then turns each entry into styled spans with a tappable name, an optional
 * translate icon and a level badge. Tapping the icon runs ChatMessage2.translate, whose state
 * changes redraw the list through the refreshCallback set at bind time. setup or setupWithDarkMode
 * must run first, since adding messages and setNarrow use the adapter and layout manager without
 * null checks.
 */
package com.qy.viso.live.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.qy.viso.common.bean.GiftModel;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.TranslateResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.ArrayList;
import java.util.Map;

import app.util.AppUtils;
import app.util.DensityUtil;

public class LiveMessageList extends RecyclerView {
    private static final String TAG = "LiveMessageList";
    /**
     * Body text colour for the light style; dark mode uses DARK_TRANSLUCENT_COLOR instead when
     * bind picks colours.
     */
    private static final int LIGHT_GRAY_COLOR = Color.rgb(196, 196, 196);
    private static final int DARK_TRANSLUCENT_COLOR = Color.argb(101, 35, 35, 35);
    /**
     * Localized join and leave notices, loaded in setupWithDarkMode and swapped in for type 0
     * messages whose first extra is 1 or 0.
     */
    private String joinedText;
    private String leftText;
    private LayoutInflater inflater;
    private MessageAdapter adapter;
    private LinearLayoutManager layoutManager;
    private boolean darkMode;
    /**
     * When true, rows show only the name prefix and drop the message body; setNarrow toggles it
     * and rebinds every row.
     */
    private boolean narrow = false;

    public interface OnUserClickListener {
        void onUserClick(String userId);
    }

    private OnUserClickListener userClickListener = null;

    /**
     * One feed entry. Its type picks layout and rendering: 1 is chat text that can be translated,
     * 2 a gift with its own layout, 3 content rendered from HTML, and 0 and any other value render
     * as name plus text.
     */
    private static class ChatMessage2 {
        int type;
        String userId;
        String userName;
        String content;
        String levelText;
        String levelIconUrl;
        OnClickListener clickListener;
        String translatedText;
        /**
         * 0 means not requested, 1 request in flight, 2 finished whether it succeeded or failed;
         * bind shows the inline icon, a ' ...' placeholder or the result for these states.
         */
        int translateState = 0;
        /**
         * Set on every bind to redraw the list; it stays null until the entry has been bound once,
         * so a translation finishing before then only updates the fields.
         */
        Runnable refreshCallback;
        int giftId;
        int giftCount;
        // Used for merging gift messages.
        String senderName;
        /**
         * elapsedRealtime of the latest merged send, compared against the 10-second merge window
         * in addMessage; this clock is monotonic and ignores wall-clock changes.
         */
        long lastTime;
        /**
         * Number of identical sends this row stands for; starts at 1 and appears as the '×N'
         * suffix once a merge happens.
         */
        int comboCount;

        ChatMessage2(int type, String userId, String userName, String content,
                     String levelText, String levelIconUrl) {
            this.type = type;
            this.userId = userId;
            this.userName = userName;
            this.content = content;
            this.levelText = levelText;
            this.levelIconUrl = levelIconUrl;
        }

        /**
         * Requests a translation of content at most once: only type 1 entries in state 0 proceed,
         * so taps while a request is pending or done are logged and ignored. The state moves to 1
         * and the list redraws to show the placeholder before the post goes out.
         */
        public void translate() {
            if (translateState != 0 || type != 1) {
                Log.w(TAG, "translated " + translateState + " or invalid type " + type);
                return;
            }

            translateState = 1;
            if (refreshCallback != null) {
                refreshCallback.run();
            }

            Map<String, String> params = AppUtils.createParams();
            params.put("input", content);
            params.put("target_uid", "" + UserLoginInfo.getInstance().getUid());
            ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/v1-1/im/msg_trans"),
                    new RequestParams(params),
                    new BaseJsonHandler(TranslateResponse.class) {
                        @Override
                        public void onSuccess(HttpBaseResponse data) {
                            // Marked finished even when the result is not 1 or has no output, so
                            // the placeholder clears and a null translatedText is shown as an
                            // empty line after the icon.
                            translateState = 2;
                            TranslateResponse response = (TranslateResponse) data;
                            if (response.getResult() == 1
                                    && response.getData() != null
                                    && response.getData().getOutput() != null) {
                                translatedText = response.getData().getOutput();
                                Log.d(TAG, "xdf translated " + translatedText);
                            }
                            if (refreshCallback != null) {
                                refreshCallback.run();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            // A failed request also ends in state 2 with no text; the inline icon
                            // is not offered again, because translate only proceeds from state 0.
                            translateState = 2;
                            if (refreshCallback != null) {
                                refreshCallback.run();
                            }
                        }
                    });
        }
    }

    private class MessageAdapter extends RecyclerView.Adapter {
        /**
         * Raw list of ChatMessage2 entries, oldest first; the last element is the newest row and
         * the merge candidate in addMessage.
         */
        private ArrayList messages = new ArrayList<ChatMessage2>();

        private void clear() {
            messages.clear();
        }

        private GiftModel findGift(int giftId) {
            return GiftCache.getInstance().getGift(giftId);
        }

        /**
         * Keeps at most 500 entries: once the list holds 500 the oldest is dropped before
         * appending, so the 501st add removes row 0. Callers must notify the adapter themselves.
         */
        void addItem(ChatMessage2 item) {
            final int maxSize = 500;

            if (messages.size() == maxSize) {
                messages.remove(0);
            }
            messages.add(item);
        }

        /**
         * Returns the newest entry, or null for an empty list so gift merging starts a fresh row.
         */
        ChatMessage2 getLastMessage() {
            if (messages.isEmpty()) {
                return null;
            }
            return (ChatMessage2) messages.get(messages.size() - 1);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            return ((ChatMessage2)(messages.get(position))).type;
        }

        /**
         * Binds the text, routes row taps to the entry's own click listener (none for
         * addSimpleMessage), and loads the gift icon for type 2 rows. A gift missing from
         * GiftCache clears the icon so a recycled row does not keep the previous gift's image.
         */
        public void bindMessage(MessageViewHolder holder, int position) {
            ChatMessage2 message = (ChatMessage2) messages.get(position);
            holder.bind(message);
            holder.textView.setClickable(true);
            holder.textView.setOnClickListener(view -> {
                Log.d(TAG, "xdf item click: " + message.clickListener);
                if (message.clickListener != null) {
                    message.clickListener.onClick(view);
                }
            });

            // Reassigned on each bind so translation updates redraw through notifyDataSetChanged,
            // which rebinds every visible row.
            message.refreshCallback = () -> adapter.notifyDataSetChanged();

            if (message.type == 2 && holder.giftIcon != null) {
                GiftModel gift = findGift(message.giftId);
                if (gift == null) {
                    Log.w(TAG, "Gift not found");
                    holder.giftIcon.setImageResource(android.R.color.transparent);
                    return;
                }
                AppUtils.setImageUrl(holder.giftIcon, gift.getGiftUrl());
            }
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.d(TAG, "xdf view type " + viewType);
            // Type 2 gets the gift layout with an icon; every other type shares the plain layout,
            // so views absent from a layout come back null from findViewById and bind checks for
            // them.
            if (viewType == 2) {
                return new MessageViewHolder(inflater.inflate(R.layout.item_live_message_gift, parent, false), viewType);
            } else {
                return new MessageViewHolder(inflater.inflate(R.layout.message_item_layout, parent, false), viewType);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindMessage((MessageViewHolder) holder, position);
        }
    }

    private static class MessageItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, State state) {
            super.getItemOffsets(rect, view, parent, state);
            // Pads each row by 2 dp above and below, leaving 4 dp between neighbouring rows.
            rect.bottom = rect.top = DensityUtil.dpToPxInt(2);
        }
    }

    private class MessageViewHolder extends ViewHolder {
        private RelativeLayout container;
        private AppCompatTextView textView;
        private SimpleDraweeView giftIcon;
        private View divider;
        private AppCompatTextView translationView;
        private TextView levelView;
        private AppCompatImageView levelIcon;
        /**
         * The view type the holder was created for; RecyclerView only reuses holders for the same
         * type, so it matches the bound entry's type.
         */
        private int messageType;

        MessageViewHolder(View itemView, int messageType) {
            super(itemView);
            container = itemView.findViewById(R.id.live_message_item_layout);
            textView = itemView.findViewById(R.id.live_message_item_text);
            giftIcon = itemView.findViewById(R.id.live_message_gift_icon);
            divider = itemView.findViewById(R.id.divider);
            translationView = itemView.findViewById(R.id.live_message_translation);
            levelView = itemView.findViewById(R.id.tv_lev);
            levelIcon = itemView.findViewById(R.id.iv_lve);
            this.messageType = messageType;
        }

        /**
         * Builds the row text. Null name or content become empty strings; the prefix is the name
         * plus ': ' only when both are non-empty, e.g. 'Ann' and 'hi' give prefix 'Ann: ' of
         * length 5, which is bold, tinted and tappable, while the rest takes the body colour.
         */
        void bind(ChatMessage2 message) {
            String userName;
            String content;

            userName = message.userName;
            content = message.content;

            if (userName == null) {
                userName = "";
            }
            if (content == null) {
                content = "";
            }

            int backgroundResId = darkMode ? R.drawable.round_scalable_gray_transparent_bg
                    : R.drawable.round_scalable_gray_bg;
            int nameColor = darkMode ? android.graphics.Color.BLACK : Color.argb(0xcc, 0xa1, 0xff, 0xfa);
            int color = darkMode ? DARK_TRANSLUCENT_COLOR : LIGHT_GRAY_COLOR;

            // Hides the translation line first so a recycled holder does not keep an earlier
            // entry's translation; it is shown again only for type 1 entries whose translation has
            // started.
            if (divider != null && translationView != null) {
                divider.setVisibility(View.GONE);
                translationView.setVisibility(View.GONE);
            }

            container.setBackgroundResource(backgroundResId);

            // HTML entries skip the name prefix, the spans and the level badge.
            if (messageType == 3) {
                // Rendered as HTML
                textView.setText(Html.fromHtml(content), TextView.BufferType.SPANNABLE);
                return;
            }

            String prefix = userName + ((StringUtil.isEmpty(userName) || StringUtil.isEmpty(content)) ? "" : ": ");
            // Narrow mode keeps only the prefix, so the body colour span set below covers an empty
            // range.
            if (!narrow) {
                content = prefix + content;
            } else {
                content = prefix;
            }

            Log.d(TAG, "xdf hide divider translation type " + messageType
                    + " state " + message.translateState + " divider " + divider
                    + " view " + translationView);
            ImageSpan imageSpan = null;
            // Untranslated text gets two trailing spaces and the last one later carries the
            // clickable translate icon, e.g. 'Ann: hi' becomes 'Ann: hi  ' with the icon at index
            // 8. Once translation has started, the icon moves to the start of the separate
            // translation line instead.
            if (messageType == 1) {
                if (message.translateState == 0) {
                    imageSpan = new ImageSpan(getContext(), R.drawable.icon_translate);
                    content += "  ";
                } else {
                    if (divider != null && translationView != null) {
                        Log.d(TAG, "xdf state " + message.translateState);
                        divider.setVisibility(View.VISIBLE);
                        translationView.setVisibility(View.VISIBLE);
                        String text = " " + (message.translatedText != null ? message.translatedText : "");
                        // While the request is pending the line reads ' ...'; in both cases the
                        // leading space holds the icon span at index 0.
                        if (message.translateState == 1) {
                            text = " ...";
                        }
                        SpannableString translationContent = new SpannableString(text);
                        translationContent.setSpan(new ImageSpan(getContext(), R.drawable.icon_translate), 0, 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        translationView.setText(translationContent);
                    }
                }
            }
            SpannableString spannableString = new SpannableString(content);
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            ForegroundColorSpan nameColorSpan = new ForegroundColorSpan(nameColor);
            ForegroundColorSpan textColorSpan = new ForegroundColorSpan(color);
            spannableString.setSpan(boldSpan, 0, prefix.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(nameColorSpan, 0, prefix.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (!narrow || messageType != 2) {
                spannableString.setSpan(textColorSpan, prefix.length(), spannableString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // LinkMovementMethod is set only when a clickable span exists and cleared otherwise,
            // so recycled rows without links drop link handling.
            boolean useSpannableLinkMovementMethod = false;
            if (imageSpan != null) {
                spannableString.setSpan(imageSpan, content.length() - 1, content.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Log.d(TAG, "xdf translate clicked");
                        message.translate();
                    }
                };
                spannableString.setSpan(clickableSpan, content.length() - 1, content.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                useSpannableLinkMovementMethod = true;
            }
            // The name becomes a link only when userId is non-empty; taps go to the
            // OnUserClickListener if one is set.
            if (!StringUtil.isEmpty(message.userId)) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Log.d(TAG, "xdf user clicked");
                        if (userClickListener != null) {
                            userClickListener.onUserClick(message.userId);
                        }
                    }
                };
                spannableString.setSpan(clickableSpan, 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                useSpannableLinkMovementMethod = true;
            }
            textView.setMovementMethod(useSpannableLinkMovementMethod ? LinkMovementMethod.getInstance() : null);
            textView.setText(spannableString);

            // The level icon and text appear together only when an icon URL is given, and are
            // hidden otherwise when the layout contains them.
            if (!TextUtils.isEmpty(message.levelIconUrl)) {
                levelIcon.setVisibility(VISIBLE);
                levelView.setVisibility(VISIBLE);
                Glide.with(getContext()).load(message.levelIconUrl).into(levelIcon);
                levelView.setText(message.levelText);
            } else {
                if (levelIcon != null) {
                    levelIcon.setVisibility(GONE);
                    levelView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Appends one entry and scrolls to it. For gifts (type 2) args holds the gift id and count,
     * and content is the sender's display name placed into the party_send_gift template as {0}
     * with the count as {1}. For type 0, args[0] of 0 or 1 replaces content with the left or
     * joined notice.
     */
    public void addMessage(int messageType, String senderId, String userName, String content,
                           String levelText, String levelIconUrl,
                           OnClickListener listener,
                           int ... args) {
        // A gift merges into the last row when that row is a gift with the same id, count, sender
        // id and sender name, sent within 10000 ms. Example: two sends of gift 7 ×1 by one user 4
        // s apart leave one row whose comboCount goes from 1 to 2 and whose text ends in '  ×2'; a
        // third send 15 s after the second starts a new row.
        if (messageType == 2 && args != null && args.length >= 2) {
            ChatMessage2 lastMessage = adapter.getLastMessage();
            final long mergeThreshold = 10000L;
            long now = SystemClock.elapsedRealtime();
            if (lastMessage != null
                    && lastMessage.type == 2
                    && lastMessage.giftId == args[0]
                    && lastMessage.giftCount == args[1]
                    && TextUtils.equals(lastMessage.userId, senderId)
                    && TextUtils.equals(lastMessage.senderName, content)
                    && now - lastMessage.lastTime <= mergeThreshold) {
                lastMessage.comboCount ++;
                lastMessage.lastTime = now;
                String prefix = getResources().getString(R.string.party_send_gift);
                prefix = prefix.replace("{0}", content);
                prefix = prefix.replace("{1}", String.valueOf(args[1]));
                lastMessage.content = prefix + "  ×" + lastMessage.comboCount;
                // Only the last row changed, so only it is rebound before scrolling back to it.
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                return;
            }
        }
        ChatMessage2 message = new ChatMessage2(messageType, senderId, userName, content, levelText, levelIconUrl);
        message.clickListener = listener;
        // A new gift row stores the values later sends are compared against and starts its combo
        // at 1, with no '×' suffix yet.
        if (messageType == 2 && args != null) {
            message.giftId = args[0];
            message.giftCount = args[1];
            message.senderName = content;
            message.comboCount = 1;
            message.lastTime = SystemClock.elapsedRealtime();
            String prefix = getResources().getString(R.string.party_send_gift);
            prefix = prefix.replace("{0}", content);
            prefix = prefix.replace("{1}", String.valueOf(args[1]));
            message.content = prefix;
        } else if (messageType == 0 && args != null && args.length > 0) {
            // Other values of args[0] keep the caller's content.
            switch (args[0]) {
                case 0:
                    message.content = leftText;
                    break;
                case 1:
                    message.content = joinedText;
                    break;
            }
        }
        adapter.addItem(message);
        adapter.notifyDataSetChanged();
        layoutManager.scrollToPosition(adapter.getItemCount() - 1);
        Log.d(TAG, "xdf itemCount " + adapter.getItemCount());
    }

    /**
     * Same as addMessage without a row click listener.
     */
    public void addSimpleMessage(int messageType, String senderId, String userName, String content,
                                 String levelText, String levelIconUrl,
                                 int ... extras) {
        addMessage(messageType, senderId, userName, content, levelText, levelIconUrl, null, extras);
    }

    /**
     * Tells a parent whether a vertical drag of y should go to this list: a positive y checks
     * scrolling toward older rows, a negative one toward newer rows. Zero, an empty list or a list
     * that was never set up answers false.
     */
    public boolean canScroll(float y) {
        if (adapter == null || adapter.getItemCount() <= 0) {
            return false;
        }
        if (y != 0) {
            return canScrollVertically(y > 0 ? -1 : 1);
        } else {
            return false;
        }
    }

    public void clearMessages() {
        if (this.adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            if (layoutManager != null) {
                layoutManager.scrollToPosition(0);
            }
        }
    }

    public LiveMessageList(Context context) {
        super(context);
    }

    public LiveMessageList(Context context,
                           @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveMessageList(Context context,
                           @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setup() {
        setupWithDarkMode(false);
    }

    /**
     * Creates the inflater, adapter and a vertical layout manager and loads the notice strings;
     * darkMode only changes the colours and backgrounds chosen in bind.
     */
    public void setupWithDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        inflater = LayoutInflater.from(getContext());
        adapter = new MessageAdapter();

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps a short feed anchored at the bottom next to the newest
        // message.
        layoutManager.setStackFromEnd(true);
        setLayoutManager(layoutManager);
        setAdapter(adapter);

        addItemDecoration(new MessageItemDecoration());
        joinedText = getResources().getString(R.string.live_system_notification_member_joined);
        leftText = getResources().getString(R.string.live_system_notification_member_left);
    }

    /**
     * Hit-tests a point in screen coordinates by shifting it into view-local space; edges count as
     * inside and a view that is not VISIBLE never matches. Example: a 300×400 view at (100, 200)
     * turns point (150, 650) into (50, 450), which exceeds the height and so is outside.
     */
    public boolean isPointInside(float x, float y) {
        if (this.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);

        x -= location[0];
        y -= location[1];

        return x >= 0 && y >= 0 && x <= getWidth() && y <= getHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // After a resize the newest row is scrolled back into view; the null check covers resizes
        // before setup.
        if (layoutManager != null && adapter != null) {
            layoutManager.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Needs setup to have run, since it rebinds through the adapter.
     */
    public void setNarrow(boolean narrow) {
        this.narrow = narrow;
        adapter.notifyDataSetChanged();
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        userClickListener = listener;
    }
}
