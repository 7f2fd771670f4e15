package com.qy.viso.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the gift count-number renderer: a transparent surface that draws the gift image at
 * each point of a number shape (for example "520") for runTime ms, then tells its listener. It
 * draws plain frames on a render thread; where no surface exists (no display) it only keeps the
 * timing, so the effect queue still moves on.
 */
public class GiftSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /** Told on the main thread once a run has ended. */
    public interface GiftSurfaceListener {
        void onSurfaceFinished();
    }

    private static final long FRAME_MS = 16;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private GiftSurfaceListener listener;
    private Bitmap bitmap;
    private float bitmapScale = 1f;
    private int runTime = 3000;
    private float pointScale = 1f;
    private int offsetX;
    private int offsetY;
    private List<Point> points = new ArrayList<>();
    /** When set, the points appear one after another over the first half of the run. */
    private boolean appearInOrder;
    private volatile boolean surfaceReady;
    private volatile Thread renderThread;

    public GiftSurfaceView(Context context) {
        this(context, null);
    }

    public GiftSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    public void setListener(GiftSurfaceListener listener) {
        this.listener = listener;
    }

    /** The image drawn at every point, scaled by scale. */
    public void setImageBitmap(Bitmap bitmap, float scale) {
        this.bitmap = bitmap;
        this.bitmapScale = scale;
    }

    public void setRunTime(int runTime) {
        this.runTime = runTime;
    }

    /** Point coordinates are multiplied by scale and moved by (offsetX, offsetY). */
    public void setPointScale(float scale, int offsetX, int offsetY) {
        this.pointScale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setListPoint(List<Point> points) {
        setListPoint(points, false);
    }

    public void setListPoint(List<Point> points, boolean appearInOrder) {
        this.points = points != null ? new ArrayList<>(points) : new ArrayList<Point>();
        this.appearInOrder = appearInOrder;
    }

    /** Starts one run; a run still going is replaced. */
    public void start() {
        final Thread old = renderThread;
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (old != null) {
                    old.interrupt();
                }
                render();
            }
        }, "GiftSurface");
        renderThread = thread;
        thread.start();
    }

    private void render() {
        final Thread self = Thread.currentThread();
        long startAt = SystemClock.uptimeMillis();
        try {
            while (renderThread == self) {
                long elapsed = SystemClock.uptimeMillis() - startAt;
                if (elapsed >= runTime) {
                    break;
                }
                drawFrame(elapsed);
                Thread.sleep(FRAME_MS);
            }
        } catch (InterruptedException e) {
            return;
        }
        if (renderThread != self) {
            return;
        }
        drawFrame(-1);
        renderThread = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSurfaceFinished();
                }
            }
        });
    }

    /** Draws the frame at elapsed ms; a negative time clears the surface. */
    private void drawFrame(long elapsed) {
        if (!surfaceReady) {
            return;
        }
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (elapsed < 0 || bitmap == null || bitmap.isRecycled()) {
                return;
            }
            List<Point> pts = points;
            int shown = pts.size();
            if (appearInOrder && runTime > 0) {
                shown = (int) Math.min(pts.size(), pts.size() * elapsed * 2 / runTime + 1);
            }
            // Fades out over the last fifth of the run.
            float tail = runTime - elapsed;
            paint.setAlpha(tail < runTime / 5f ? (int) (255 * tail * 5 / runTime) : 255);
            Matrix matrix = new Matrix();
            float half = bitmap.getWidth() * bitmapScale / 2f;
            for (int i = 0; i < shown; i++) {
                Point p = pts.get(i);
                matrix.setScale(bitmapScale, bitmapScale);
                matrix.postTranslate(p.x * pointScale + offsetX - half, p.y * pointScale + offsetY - half);
                canvas.drawBitmap(bitmap, matrix, paint);
            }
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
