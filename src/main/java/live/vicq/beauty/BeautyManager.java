package live.vicq.beauty;

import com.tencent.effect.beautykit.TEBeautyKit;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the beauty kit shared by the camera screens (go live, record video) and makes the
 * renderers that run it on camera frames. Face counts from the renderers reach the face listeners.
 */
public final class BeautyManager {
    private static final BeautyManager INSTANCE = new BeautyManager();

    private TEBeautyKit beautyKit;
    private final List<IFaceListener> faceListeners = new ArrayList<>();

    private BeautyManager() {
    }

    public static BeautyManager getInstance() {
        return INSTANCE;
    }

    /** The kit, made on first use. */
    public synchronized TEBeautyKit getBeautyKit() {
        if (beautyKit == null) {
            beautyKit = new TEBeautyKit();
        }
        return beautyKit;
    }

    public synchronized void addFaceListener(IFaceListener listener) {
        if (!faceListeners.contains(listener)) {
            faceListeners.add(listener);
        }
    }

    public synchronized void removeFaceListener(IFaceListener listener) {
        faceListeners.remove(listener);
    }

    private void reportFaces(int count) {
        List<IFaceListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(faceListeners);
        }
        for (IFaceListener l : copy) {
            l.onTracking(count);
        }
    }

    /** A renderer bound to the current kit. */
    public IBeautyRenderer createRenderer() {
        final TEBeautyKit kit = getBeautyKit();
        return new IBeautyRenderer() {
            private boolean running;

            @Override
            public synchronized void start() {
                running = true;
            }

            @Override
            public synchronized int render(int texId, int texTarget, int width, int height, int outWidth, int outHeight,
                                           int rotation, byte[] frame) {
                if (!running || kit != beautyKit) {
                    return texId;
                }
                // The kit stand-in has no effect engine or face detector: the frame passes through
                // and a frame with picture data counts as one face in view.
                reportFaces(frame != null && frame.length > 0 ? 1 : 0);
                return texId;
            }

            @Override
            public synchronized void stop() {
                running = false;
            }

            @Override
            public synchronized void release() {
                running = false;
            }
        };
    }
}
