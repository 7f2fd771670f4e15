/*
 * Horizontal bar for segmented recording, where the drawn length is currentTime / totalTime of the
 * width. Time advances inside onDraw: while the state is START, each frame adds the uptime elapsed
 * since the previous frame and schedules the next frame, so drawing acts as the clock.
 * addBreakTime and removeLastBreakTime set currentTime directly to a break value. Every change of
 * currentTime is reported to the optional progress listener. setCurrentState(START) resets the
 * frame clock and must be called before time can grow.
 */
package com.qy.viso.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * Recording progress split into sections. While the state is START the bar grows in real time
 * from the last break; each addBreakTime marks the end of a section with a white tick, and
 * removeLastBreakTime takes the last section back.
 */
public class SectionProgressBar extends View {

    public enum State {
        START,
        PAUSE
    }

    public interface OnProgressListener {
        /**
         * @param time recorded time in milliseconds
         */
        void onProgress(float time);
    }

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint breakPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinkedList<Long> breakTimes = new LinkedList<>();
    private State currentState = State.PAUSE;
    private long totalTime;
    /**
     * Recorded time in ms, held as a float. It grows only while drawing in START, and is capped at
     * totalTime when totalTime is positive.
     */
    private float currentTime;
    /**
     * Uptime of the last counted frame. It only has meaning while in START, which is why entering
     * START resets it.
     */
    private long lastFrameTime;
    private OnProgressListener progressListener;

    public SectionProgressBar(Context context) {
        this(context, null);
    }

    public SectionProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressPaint.setColor(0xFFFF4E7E);
        breakPaint.setColor(Color.WHITE);
    }

    /**
     * @param totalTime full length of the bar in milliseconds
     */
    public void setTotalTime(Context context, long totalTime) {
        // A value of zero or less turns drawing off, though time still counts while in START.
        this.totalTime = totalTime;
        invalidate();
    }

    public void setProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    public void setCurrentState(State state) {
        currentState = state;
        if (state == State.START) {
            // Restarting the frame clock keeps paused time between sections from being counted;
            // without it, the first START frame would add the whole pause.
            lastFrameTime = SystemClock.uptimeMillis();
        }
        invalidate();
    }

    public State getCurrentState() {
        return currentState;
    }

    public float getCurrentTime() {
        return currentTime;
    }

    /**
     * @param time total recorded time at the end of the section, in milliseconds
     */
    public void addBreakTime(long time) {
        breakTimes.add(time);
        // currentTime jumps to the break value, replacing any drift from frame timing with the
        // caller's recorded time.
        currentTime = time;
        notifyProgress();
        invalidate();
    }

    public void removeLastBreakTime() {
        if (!breakTimes.isEmpty()) {
            breakTimes.removeLast();
        }
        // Rolls back to the previous break, or to 0 when none remain. For example, breaks 2000 and
        // 5000 become 2000 after one call. On an empty list the call only resets to 0 and
        // notifies.
        currentTime = breakTimes.isEmpty() ? 0 : breakTimes.getLast();
        notifyProgress();
        invalidate();
    }

    private void notifyProgress() {
        if (progressListener != null) {
            progressListener.onProgress(currentTime);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentState == State.START) {
            long now = SystemClock.uptimeMillis();
            // Adds the elapsed uptime between frames; frames at 1000 and 1016 ms add 16 ms.
            currentTime += now - lastFrameTime;
            lastFrameTime = now;
            // The cap applies only with a positive length, so the drawn bar never passes the full
            // width.
            if (totalTime > 0 && currentTime > totalTime) {
                currentTime = totalTime;
            }
            notifyProgress();
        }
        // Without a length the bar cannot scale, so nothing is drawn and no further frame is
        // requested.
        if (totalTime <= 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // With a 300 px width, 4500 ms of 15000 ms fills 90 px.
        canvas.drawRect(0, 0, width * currentTime / totalTime, height, progressPaint);
        float tickWidth = Math.max(1, 2 * getResources().getDisplayMetrics().density);
        for (Long breakTime : breakTimes) {
            // Each tick ends at its break position and extends left by tickWidth, which is 2 dp
            // and never less than 1 px.
            float x = width * (float) breakTime / totalTime;
            canvas.drawRect(x - tickWidth, 0, x, height, breakPaint);
        }
        // The next frame is requested only while recording and below the full length. At the cap,
        // or in PAUSE, the animation stops until something invalidates the view again.
        if (currentState == State.START && currentTime < totalTime) {
            postInvalidateOnAnimation();
        }
    }
}
