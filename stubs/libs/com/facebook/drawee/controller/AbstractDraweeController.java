// Stand-in for Fresco (com.facebook.drawee.controller.AbstractDraweeController): the controller a
// PipelineDraweeControllerBuilder builds. Attached to a SimpleDraweeView it loads the request's URI
// with Glide (res://, file://, asset:// and network URIs), showing the hierarchy's placeholder while
// loading, on failure and when there is no URI; it applies the circle rounding, resize and blur
// post-processor, starts an animated image when auto-play is on, and tells its listener.
package com.facebook.drawee.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AbstractDraweeController implements DraweeController {

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final String id = "controller_" + NEXT_ID.getAndIncrement();
    private final Uri uri;
    private final ImageRequest request;
    private final boolean autoPlayAnimations;
    private final ControllerListener listener;
    private Animatable animatable;

    public AbstractDraweeController(Uri uri, ImageRequest request, boolean autoPlayAnimations, ControllerListener listener) {
        this.uri = uri;
        this.request = request;
        this.autoPlayAnimations = autoPlayAnimations;
        this.listener = listener;
    }

    @Override
    public Animatable getAnimatable() {
        return animatable;
    }

    public String getId() {
        return id;
    }

    /** Starts loading into {@code view}. */
    @SuppressWarnings("unchecked")
    public void attach(SimpleDraweeView view) {
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        int placeholder = hierarchy.getPlaceholderImageRes();
        Uri source = request != null ? request.getSourceUri() : uri;
        if (source == null || TextUtils.isEmpty(source.toString())) {
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            } else {
                view.setImageDrawable(null);
            }
            return;
        }
        RequestOptions options = new RequestOptions();
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        List<Transformation<Bitmap>> transforms = new ArrayList<Transformation<Bitmap>>();
        if (request != null && request.getPostprocessor() != null) {
            transforms.add(new BlurTransformation(request.getPostprocessor()));
        }
        if (hierarchy.getRoundingParams() != null && hierarchy.getRoundingParams().getRoundAsCircle()) {
            transforms.add(new CircleCrop());
        }
        if (transforms.size() == 1) {
            options = options.transform(transforms.get(0));
        } else if (transforms.size() > 1) {
            options = options.transform(new MultiTransformation<Bitmap>(transforms));
        }
        if (request != null && request.getResizeOptions() != null) {
            options = options.override(request.getResizeOptions().width, request.getResizeOptions().height);
        }
        // Only onFailure and onFinalImageSet reach the listener in this stub, while Fresco also
        // calls onSubmit when the request starts and onRelease when the controller is released; a
        // fade duration of 0, which turns fading off in Fresco, becomes a 1 ms cross-fade here.
        Glide.with(view.getContext())
                .load(model(view.getContext(), source))
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(Math.max(1, hierarchy.getFadeDuration())))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onFailure(id, e);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        animatable = resource instanceof Animatable ? (Animatable) resource : null;
                        if (animatable != null && autoPlayAnimations) {
                            animatable.start();
                        }
                        if (listener != null) {
                            listener.onFinalImageSet(id, new ImageInfo(resource.getIntrinsicWidth(), resource.getIntrinsicHeight()), animatable);
                        }
                        return false;
                    }
                })
                .into(view);
    }

    /** What Glide loads for a Fresco-style URI. */
    private static Object model(Context context, Uri source) {
        String scheme = source.getScheme();
        if ("res".equals(scheme)) {
            try {
                return Integer.valueOf(source.getLastPathSegment());
            } catch (NumberFormatException e) {
                return source.toString();
            }
        }
        if ("file".equals(scheme)) {
            return new File(source.getPath());
        }
        if ("asset".equals(scheme)) {
            return Uri.parse("file:///android_asset" + source.getPath());
        }
        return source.toString();
    }

    /** Runs the request's blur post-processor on the decoded bitmap. */
    private static final class BlurTransformation extends BitmapTransformation {
        private final IterativeBoxBlurPostProcessor postprocessor;

        BlurTransformation(IterativeBoxBlurPostProcessor postprocessor) {
            this.postprocessor = postprocessor;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap copy = toTransform.copy(Bitmap.Config.ARGB_8888, true);
            postprocessor.process(copy);
            return copy;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(("fresco-blur-" + System.identityHashCode(postprocessor)).getBytes(Charset.forName("UTF-8")));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BlurTransformation && ((BlurTransformation) o).postprocessor == postprocessor;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(postprocessor);
        }
    }
}
