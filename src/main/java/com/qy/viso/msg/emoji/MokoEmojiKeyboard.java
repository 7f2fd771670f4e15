/*
 * Emoji panel that edits an EditText attached through setEditText. An eight-column grid inserts a
 * tapped emoji at the cursor, a backspace button sends DEL key events, and a send button runs the
 * listener set by setOnSendClickListener. Every constructor calls initViews, which builds all
 * views in code and overlays both buttons at the bottom-right corner over the grid. A TextWatcher
 * on the attached field keeps send enabled only while the trimmed text is non-empty. A
 * self-reposting runnable repeats deletion while backspace is held.
 */
package com.qy.viso.msg.emoji;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.moko.R;

import java.util.ArrayList;
import java.util.List;

import emojis.Emoji;
import emojis.EmojiRepository;

public class MokoEmojiKeyboard extends FrameLayout {

    /**
     * Filled only in initViews, and only if EmojiRepository has already loaded; otherwise the grid
     * stays empty for this view's life.
     */
    private final List<Emoji> emojis = new ArrayList<>();

    private EditText editText;

    private TextView sendButton;

    private Runnable sendClickListener;

    /**
     * Moved from the old field to the new one in setEditText, so only the attached field drives
     * the send button.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSendButton();
        }
    };

    /**
     * Started by a long press on backspace. Each run deletes one character and schedules itself 80
     * ms later, until a touch up or cancel, or detaching from the window, removes it.
     */
    private final Runnable deleteRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            deleteChar();
            postDelayed(this, 80L);
        }
    };

    public MokoEmojiKeyboard(Context context) {
        super(context);
        initViews();
    }

    public MokoEmojiKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MokoEmojiKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void deleteChar() {
        if (editText == null) {
            return;
        }
        requestEditFocus();
        // A DEL key down and up lets the field apply its own delete behaviour, removing the
        // selection or the character before the cursor, instead of editing the text here.
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    private int dpToPx(float dp) {
        // The result is rounded to whole pixels: at density 0.75, 0.5 dp gives 0.375, which rounds
        // to 0. That is why the border width below is raised to at least 1.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    private void requestEditFocus() {
        if (editText != null && !editText.hasFocus()) {
            editText.requestFocus();
        }
    }

    private boolean hasInputText() {
        // Whitespace alone counts as empty, so a field holding only spaces keeps send disabled.
        return editText != null && editText.getText() != null && editText.getText().toString().trim().length() > 0;
    }

    private void initViews() {
        setBackgroundColor(Color.parseColor("#F7F7F7"));
        if (EmojiRepository.isLoaded()) {
            emojis.addAll(EmojiRepository.getEmojis());
        }

        GridView gridView = new GridView(getContext());
        gridView.setNumColumns(8);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setSelector(android.R.color.transparent);
        // The 56 dp bottom padding, with clipToPadding off, lets the last row scroll clear of the
        // 44 dp buttons and their 8 dp bottom margin (52 dp in all).
        gridView.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(56));
        gridView.setClipToPadding(false);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojis.size();
            }

            @Override
            public Object getItem(int position) {
                return emojis.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (emojis.get(position).getResId() == 0) {
                    // No art for this emoji: the cell shows its character.
                    TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                    textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(44)));
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                    textView.setTextColor(Color.BLACK);
                    textView.setText(new String(Character.toChars(emojis.get(position).getCodePoint())));
                    return textView;
                }
                ImageView imageView;
                // The adapter declares a single view type, so a recycled view may be a TextView
                // from a character cell; in that case a new ImageView is made.
                if (convertView instanceof ImageView) {
                    imageView = (ImageView) convertView;
                } else {
                    imageView = new ImageView(getContext());
                }
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(44)));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setPadding(dpToPx(6), dpToPx(6), dpToPx(6), dpToPx(6));
                imageView.setImageResource(emojis.get(position).getResId());
                return imageView;
            }
        });
        // A tap inserts the emoji's code point whether the cell shows art or the plain character.
        gridView.setOnItemClickListener((parent, view, position, id) -> insertEmoji(emojis.get(position).getCodePoint()));
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ImageView deleteButton = new ImageView(getContext());
        deleteButton.setImageResource(R.drawable.ic_moko_emoji_backspace);
        deleteButton.setScaleType(ImageView.ScaleType.CENTER);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.WHITE);
        backgroundDrawable.setCornerRadius(dpToPx(8));
        backgroundDrawable.setStroke(Math.max(1, dpToPx(0.5f)), Color.parseColor("#E5E5E5"));
        RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#22000000")), backgroundDrawable, null);
        deleteButton.setBackground(rippleDrawable);
        deleteButton.setContentDescription("delete");
        deleteButton.setOnClickListener(v -> deleteChar());
        // Returning true keeps a plain click from also firing when the press ends, so the
        // runnable's first run is the only immediate deletion.
        deleteButton.setOnLongClickListener(v -> {
            deleteRepeatRunnable.run();
            return true;
        });
        // Returns false so click and long-click handling still receive the event; this listener
        // only stops the repeat when the finger lifts or the gesture is cancelled.
        deleteButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(deleteRepeatRunnable);
            }
            return false;
        });

        LayoutParams deleteParams = new LayoutParams(dpToPx(56), dpToPx(44), Gravity.END | Gravity.BOTTOM);
        // The 92 dp end margin is the send button's 72 dp width plus its 12 dp margin plus an 8 dp
        // gap, which places backspace just left of send.
        deleteParams.setMargins(0, 0, dpToPx(92), dpToPx(8));
        addView(deleteButton, deleteParams);

        sendButton = new TextView(getContext());
        sendButton.setText(R.string.send);
        sendButton.setTextColor(Color.WHITE);
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setSingleLine(true);
        sendButton.setEllipsize(TextUtils.TruncateAt.END);
        sendButton.setPadding(dpToPx(4), 0, dpToPx(4), 0);
        sendButton.setBackgroundResource(R.drawable.nim_message_button_bottom_send_selector);
        sendButton.setOnClickListener(v -> {
            // The text is checked again here, on top of the button's enabled state.
            if (sendClickListener != null && hasInputText()) {
                sendClickListener.run();
            }
        });

        LayoutParams sendParams = new LayoutParams(dpToPx(72), dpToPx(44), Gravity.END | Gravity.BOTTOM);
        sendParams.setMargins(0, 0, dpToPx(12), dpToPx(8));
        addView(sendButton, sendParams);
        // Sets the disabled look at start, since no field is attached yet.
        updateSendButton();
    }

    private void insertEmoji(int codePoint) {
        if (editText == null || editText.getText() == null) {
            return;
        }
        requestEditFocus();
        String emojiText = new String(Character.toChars(codePoint));
        // getSelectionStart and getSelectionEnd return -1 when the field has no selection, so they
        // are clamped to 0 and the emoji goes at the start.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // min and max order a backward selection: start 5 and end 2 replace the range 2 to 5, and
        // equal ends simply insert at the cursor.
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emojiText);
    }

    private void updateSendButton() {
        if (sendButton == null) {
            return;
        }
        boolean enabled = hasInputText();
        sendButton.setEnabled(enabled);
        // A disabled button is also dimmed to 45% opacity.
        sendButton.setAlpha(enabled ? 1.0f : 0.45f);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a running repeat so it does not keep posting after the view leaves the window.
        removeCallbacks(deleteRepeatRunnable);
        super.onDetachedFromWindow();
    }

    public void show() {
        // Only makes the panel visible; this class never hides it.
        setVisibility(VISIBLE);
    }

    /**
     * Passing null detaches the current field: insertion and deletion then do nothing and send
     * stays disabled.
     */
    public void setEditText(EditText editText) {
        if (this.editText != null) {
            this.editText.removeTextChangedListener(textWatcher);
        }
        this.editText = editText;
        if (this.editText != null) {
            this.editText.addTextChangedListener(textWatcher);
        }
        updateSendButton();
    }

    public void setOnSendClickListener(Runnable sendClickListener) {
        this.sendClickListener = sendClickListener;
    }
}
