/*
 * Puts images into ImageViews, using Fresco when the view is a SimpleDraweeView and Glide
 * otherwise. URL methods first upgrade an "http:" prefix to "https:". They then build either a
 * Fresco controller that reuses the view's old controller, or a Glide request whose error and
 * placeholder are the same drawable. buildController and getViewSize give Fresco URL requests a
 * decode size taken from the view, so large images are downsampled. loadImage also blurs every
 * image on both paths, and resource and file images take optional circular rounding.
 */
package app.util;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chat.moko.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import core.AppContext;
import transform.BlurTransformation;

/**
 * 统一图片加载入口。支持：
 * - 头像：默认占位单一图；
 * - 资源图/文件图/网络图；
 * <p>
 * 内部根据 ImageView 的类型选择 Fresco（SimpleDraweeView）或 Glide。
 */
public abstract class ImageLoader {

    private static String normalizeUrl(String url) {
        // Null or empty input becomes "", so Uri.parse and Glide always receive a non-null string.
        if (TextUtils.isEmpty(url)) return "";
        if (url.length() > 5) {
            String protocol = url.substring(0, 5);
            if (!"https".equals(protocol) && "http:".equals(protocol)) {
                url = "https" + url.substring(4);
            }
        }
        return url;
    }

    /**
     * 取 ImageView 的目标解码尺寸（px）。优先用 LayoutParams 里明确给出的固定宽高；
     * 否则退回到 measured 尺寸；再不行按屏幕宽兜底。Fresco 按这个尺寸降采样解码，
     * 避免按原图尺寸解码耗内存；MATCH_PARENT 等负值都视为不可用以退回兜底。
     */
    public static ResizeOptions getViewSize(View view) {
        // Example with a 1080 px screen: a LayoutParams width of 200 and height WRAP_CONTENT (-2),
        // and a measured height of 0, give ResizeOptions(200, max(200, 1080) = 1080).
        int width = 0, height = 0;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) width = lp.width;
            if (lp.height > 0) height = lp.height;
        }
        if (width <= 0) width = view.getWidth();
        if (height <= 0) height = view.getHeight();
        int screen = view.getResources().getDisplayMetrics().widthPixels;
        if (width <= 0) width = screen;
        if (height <= 0) height = Math.max(width, screen);
        // Math.max(1, …) keeps both dimensions positive even if the screen width reads 0.
        return new ResizeOptions(Math.max(1, width), Math.max(1, height));
    }

    /** loadImage with the default image as placeholder and error image. */
    public static void loadImage(ImageView view, String url) {
        loadImage(view, url, R.drawable.default_img_bg);
    }

    /**
     * 加载图片到 view，错误/占位使用同一张图。
     */
    public static void loadImage(ImageView view, String url, int errorRes) {
        url = normalizeUrl(url);
        if (view instanceof SimpleDraweeView) {
            final SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view;
            final GenericDraweeHierarchy gh = simpleDraweeView.getHierarchy();
            gh.setFadeDuration(250);
            // Only the placeholder is set on the hierarchy; this method configures no separate
            // failure image.
            gh.setPlaceholderImage(errorRes);
            // For animated sources, Fresco decodes a preview frame, using the last frame as that
            // preview.
            final ImageDecodeOptions cacheOptions = ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).setUseLastFrameForPreview(true).build();
            final ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setProgressiveRenderingEnabled(true).setImageDecodeOptions(cacheOptions);
            // Every image loaded here is blurred: ten box-blur passes of radius 40.
            builder.setPostprocessor(new IterativeBoxBlurPostProcessor(10, 40));
            final ImageRequest imageRequest = builder.build();
            simpleDraweeView.setController(
                    Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                                    .setOldController(simpleDraweeView.getController())
                            .setAutoPlayAnimations(true).build());
        } else {
            // Bound to the application context, so the request is not tied to the view's Activity
            // lifecycle. BlurTransformation(40) matches the Fresco-side blur. RESOURCE caches the
            // transformed result on disk.
            Glide.with(AppContext.getContext())
                    .load(url)
                    .apply(new RequestOptions()
                            .error(errorRes)
                            .placeholder(errorRes)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .transform(new BlurTransformation(40)))
                    .into(view);
        }
    }

    /**
     * 加载头像（圆形）
     */
    public static void loadAvatar(ImageView view, String url) {
        loadCircleImage(view, url, R.drawable.default_circle_bg);
    }

    /**
     * 加载圆形图片
     */
    public static void loadCircleImage(ImageView view, String url, int errorRes) {

        // Null, empty and URLs of five characters or fewer end up empty, and the method returns
        // without touching the view, which keeps its previous image.
        if (url == null) url = "";

        if (!TextUtils.isEmpty(url) && url.length() > 5) {
            String strRex = url.substring(0, 5);
            if (!"https".equals(strRex) && "http:".equals(strRex))
                url = "https" + url.substring(4, url.length());
        } else {
            url = null;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (view instanceof SimpleDraweeView) {
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view;
            GenericDraweeHierarchy gh = simpleDraweeView.getHierarchy();
            gh.setFadeDuration(250);
            gh.setPlaceholderImage(errorRes);
            // Reuses any existing rounding params, keeping their other settings, and only switches
            // on circle mode.
            RoundingParams roundingParams = gh.getRoundingParams();
            if (roundingParams == null) roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            gh.setRoundingParams(roundingParams);
            // The mutated hierarchy is set back on the view before the controller is attached.
            simpleDraweeView.setHierarchy(gh);
            simpleDraweeView.setController(buildController(simpleDraweeView, url));
        } else {
            // On the Glide path, CircleCrop gives the same round shape that RoundingParams gives
            // Fresco.
            Glide.with(AppContext.getContext())
                    .load(url)
                    .apply(new RequestOptions()
                            .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                            .error(errorRes)
                            .placeholder(errorRes)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(view);
        }
    }

    /**
     * 加载图片，使用默认占位图
     */
    public static void loadDefaultImage(ImageView view, String url) {

        // URLs of six characters or fewer become null. loadImageWithPlaceholder turns that into
        // "", so the view still gets a request and its placeholder is applied.
        if (!TextUtils.isEmpty(url) && url.length() > 6) {
            String strRex = url.substring(0, 5);
            if (!"https".equals(strRex) && "http:".equals(strRex))
                url = "https" + url.substring(4, url.length());
        } else {
            url = null;
        }
        loadImageWithPlaceholder(view, url, R.drawable.default_img_bg);
    }

    public static void loadImageWithPlaceholder(ImageView view, String url, int errorRes) {
        // Both paths receive a non-null string. For "", buildController skips the resized request.
        if (url == null) url = "";
        if (view instanceof SimpleDraweeView) {
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view;
            GenericDraweeHierarchy gh = simpleDraweeView.getHierarchy();
            gh.setFadeDuration(250);
            gh.setPlaceholderImage(errorRes);
            simpleDraweeView.setController(buildController(simpleDraweeView, url));
        } else {
            Glide.with(AppContext.getContext())
                    .load(url)
                    .apply(new RequestOptions()
                            .error(errorRes)
                            .placeholder(errorRes)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(view);
        }
    }

    /**
     * 加载资源图片
     */
    public static void loadResImage(ImageView view, int resId, boolean isCircle) {
        // Rounding is set on every call, so passing isCircle false turns off a circle left by an
        // earlier load on a reused view.
        if (view instanceof SimpleDraweeView) {
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view;
            GenericDraweeHierarchy gh = simpleDraweeView.getHierarchy();
            gh.setFadeDuration(250);
            RoundingParams roundingParams = gh.getRoundingParams();
            if (roundingParams == null) roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(isCircle);
            gh.setRoundingParams(roundingParams);
            simpleDraweeView.setHierarchy(gh);
            simpleDraweeView.setController(
                            Fresco.newDraweeControllerBuilder()
                                    .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("res://" + AppContext.getContext().getPackageName() + "/" + resId))
                            .setOldController(simpleDraweeView.getController())
                            .build());
        } else {
            Glide.with(AppContext.getContext())
                    .load(resId)
                    .apply(new RequestOptions()
                            .error(resId)
                            .placeholder(resId)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(view);
        }
    }

    public static void loadFileImage(ImageView view, String file, boolean isCircle) {
        if (view instanceof SimpleDraweeView) {
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view;
            GenericDraweeHierarchy gh = simpleDraweeView.getHierarchy();
            gh.setFadeDuration(250);
            RoundingParams roundingParams = gh.getRoundingParams();
            if (roundingParams == null) roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(isCircle);
            gh.setRoundingParams(roundingParams);
            simpleDraweeView.setHierarchy(gh);
            simpleDraweeView.setController(
                            Fresco.newDraweeControllerBuilder()
                                    .setAutoPlayAnimations(true)
                            .setUri(Uri.parse("file://" + AppContext.getContext().getPackageName() + "/" + file))
                            .setOldController(simpleDraweeView.getController())
                            .build());
        } else {
            // Loads the path as a bitmap with memory and disk caching off, so a file rewritten in
            // place is read again each time. isCircle affects only the Fresco path.
            Glide.with(AppContext.getContext())
                    .asBitmap()
                    .load(file)
                    .apply(new RequestOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.default_img_bg))
                    .into(view);
        }
    }

    private static DraweeController buildController(SimpleDraweeView simpleDraweeView, String url) {
        // An empty URL skips the resized ImageRequest and sets the URI directly.
        if (TextUtils.isEmpty(url)) {
            return Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
                    .setUri(Uri.parse(url)).setOldController(simpleDraweeView.getController()).build();
        } else {
            // If building the resized request throws, falls back to a plain URI controller without
            // downsampling.
            try {
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setResizeOptions(getViewSize(simpleDraweeView)).build();
                return Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
                        .setImageRequest(imageRequest)
                        .setOldController(simpleDraweeView.getController()).build();
            } catch (final Throwable e) {
                return Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
                        .setUri(Uri.parse(url)).setOldController(simpleDraweeView.getController()).build();
            }
        }
    }

}
