/*
 * Shows a text block that can be cut to a set number of lines, with a toggle below it that
 * switches between the cut and full heights. setText waits for the next pre-draw to learn the line
 * count. It then shows the toggle only when the text is longer than maxLines and applies the
 * remembered expanded flag. Tapping the toggle flips the line limit and updates that flag.
 */
package com.qy.viso.dynamic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.moko.R;

import app.text.HighlightMovementMethod;

import app.util.AppUtils;


public class ExpandTextView extends LinearLayout {
    private TextView contentView;
    private TextView toggleView;

    private String collapseLabel = AppUtils.getString(R.string.collapse);
    private String expandLabel = AppUtils.getString(R.string.full_text);

    private int maxLines;
    private int lineSpacing;
    private boolean expanded;

    /**
     * This constructor does not read attributes, so maxLines stays 0: no line limit is set and
     * setText always hides the toggle.
     */
    public ExpandTextView(Context context) {
        super(context);
        initViews();
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initViews();
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initViews();
    }

    /**
     * maxLines comes from index 1 of the styleable array (default 3) and lineSpacing from index 0
     * in pixels (default 0); the array is recycled even if a read throws.
     */
    private void readAttributes(AttributeSet attrs) {
        final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.ExpandTextView, 0, 0);

        try {
            maxLines = typedArray.getInt(1, 3);
            lineSpacing = typedArray.getDimensionPixelOffset(0, 0);
        } finally {
            typedArray.recycle();
        }
    }

    private void initViews() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.layout_magic_text, this);
        contentView = findViewById(R.id.contentText);
        if (maxLines > 0) {
            contentView.setMaxLines(maxLines);
        }
        if (lineSpacing > 0) {
            contentView.setLineSpacing(lineSpacing, 1.0f);
        }

        toggleView = findViewById(R.id.textPlus);
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice rests on the toggle's trimmed text matching a fixed literal, not on
                // the expanded field: a match expands to Integer.MAX_VALUE lines, and any other
                // text collapses back to maxLines.
                if ("全文".equals(toggleView.getText().toString().trim())) {
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    toggleView.setText(collapseLabel);
                    setExpand(true);
                } else {
                    contentView.setMaxLines(maxLines);
                    toggleView.setText(expandLabel);
                    setExpand(false);
                }
            }
        });
    }

    /**
     * This only stores the flag; setText reads it so that new text keeps the current expanded or
     * collapsed state.
     */
    public void setExpand(boolean expand) {
        expanded = expand;
    }

    public void setExpandStatusListener(ExpandStatusListener expandStatusListener) {
    }

    public void setText(CharSequence text) {
        // The listener is added before the text is set so that it fires after the new text is laid
        // out. It removes itself so it runs once per call, and returning true lets the draw go on.
        // Example: with maxLines 3 and text laid out in 5 lines, the toggle shows and the text is
        // cut to 3 lines unless expanded is true.
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                final int lines = contentView.getLineCount();

                if (maxLines > 0 && lines > maxLines) {
                    if (expanded) {
                        contentView.setMaxLines(Integer.MAX_VALUE);
                        toggleView.setText(collapseLabel);
                    } else {
                        contentView.setMaxLines(maxLines);
                        toggleView.setText(expandLabel);
                    }
                    toggleView.setVisibility(VISIBLE);
                } else {
                    toggleView.setVisibility(GONE);
                }

                return true;
            }
        });
        contentView.setText(text);

        contentView.setMovementMethod(new HighlightMovementMethod(getResources().getColor(R.color.gray_cc)));
    }

    public interface ExpandStatusListener {

    }
}
