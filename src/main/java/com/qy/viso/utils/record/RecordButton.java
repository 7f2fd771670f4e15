package com.qy.viso.utils.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import record.OnRecordStateChangedListener;

/**
 * The round record button of the video recorder. Each tap flips it between idle and recording
 * and reports the new state (1 recording, 0 stopped); performClick() flips it the same way, so a
 * screen can undo a start that failed. While recording it draws a red square inside the ring.
 */
public class RecordButton extends View implements View.OnClickListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRecordStateChangedListener listener;
    private boolean recording;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnRecordStateChangedListener(OnRecordStateChangedListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    @Override
    public void onClick(View v) {
        recording = !recording;
        invalidate();
        if (listener != null) {
            listener.onRecordStateChanged(recording ? 1 : 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 8f);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, cy, r - r / 16f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFF3473);
        if (recording) {
            float half = r / 3f;
            canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
        } else {
            canvas.drawCircle(cx, cy, r * 0.7f, paint);
        }
    }
}
