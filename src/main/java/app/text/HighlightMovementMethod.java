/*
 * Makes ClickableSpans in a TextView respond to touch with a temporary background highlight. On
 * ACTION_DOWN it turns the touch point into a text offset, selects the first clickable span there
 * and lays a BackgroundColorSpan over it. On ACTION_UP it calls that span's onClick and removes
 * the highlight. The spans found on down are kept in fields and read on up, so up depends on an
 * earlier down. Every event is then passed to Touch.onTouchEvent for scrolling.
 */
package app.text;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.chat.moko.R;

import core.AppContext;

public class HighlightMovementMethod extends BaseMovementMethod {
    public final String tag = HighlightMovementMethod.class.getSimpleName();
    private boolean idle = true;
    private int highlightColor;
    private  int defaultBackground ;

    public HighlightMovementMethod(int highlightColor) {
        this.highlightColor = highlightColor;
        // Resolved once from the application context when the method is constructed.
        this.defaultBackground = AppContext.getContext().getResources().getColor(R.color.transparent);
    }


    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Padding is subtracted to reach the text area and scroll is added to reach layout
            // coordinates; for example, a touch at y 120 with top padding 20 and scrollY 300 maps
            // to y 400.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Only the first span found at that offset is selected, highlighted and later clicked.
            clickSpans = buffer.getSpans(off, off, ClickableSpan.class);
            if (clickSpans.length > 0) {
                setIdle(false);
                Selection.setSelection(buffer,
                        buffer.getSpanStart(clickSpans[0]),
                        buffer.getSpanEnd(clickSpans[0]));
                // A new span is made on each press and kept in a field so the same object can be
                // removed on up or cancel.
                highlightSpan = new BackgroundColorSpan(highlightColor);
                buffer.setSpan(highlightSpan, buffer.getSpanStart(clickSpans[0]),
                        buffer.getSpanEnd(clickSpans[0]),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }else {
                setIdle(true);
                widget.setBackgroundColor(defaultBackground);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Uses the spans saved at the last down; if none were found, only the selection and
            // background are cleared.
            if (clickSpans.length > 0) {
                clickSpans[0].onClick(widget);
                if (highlightSpan != null) {
                    buffer.removeSpan(highlightSpan);
                }
            }
            Selection.removeSelection(buffer);
            widget.setBackgroundResource(R.color.transparent);
        } else if (action != MotionEvent.ACTION_MOVE) {
            if (highlightSpan != null) {
                buffer.removeSpan(highlightSpan);
            }
            widget.setBackgroundResource(R.color.transparent);
        }

        return Touch.onTouchEvent(widget, buffer, event);
    }


    private void setIdle(boolean b) {
        idle = b;
    }

    /**
     * Shared between the down and up events of one gesture.
     */
    private ClickableSpan[] clickSpans;
    private BackgroundColorSpan highlightSpan;
}
