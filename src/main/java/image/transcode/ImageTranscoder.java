package image.transcode;

import android.graphics.ColorSpace;

import com.facebook.imagepipeline.common.ResizeOptions;

import java.io.OutputStream;

import image.data.EncodedImage;
import image.format.ImageFormat;
import image.options.RotationOptions;

/**
 * Interface for image transcoding abstractions.
 */
public interface ImageTranscoder {
    /**
     * Returns identifier for this transcoder instance.
     */
    String getIdentifier();

    /**
     * Indicates whether transcoder is able to perform a transformation for the given image.
     *
     * @param encodedImage image to transform
     * @param resizeOptions resize options
     * @param rotationOptions rotation options
     * @return true if transformation is supported
     */
    boolean canTransform(
            EncodedImage encodedImage,
            ResizeOptions resizeOptions,
            RotationOptions rotationOptions);

    /**
     * Indicates whether transcoder is able to perform a transformation for the provided format.
     *
     * @param imageFormat original image format
     * @return true if transformation is supported
     */
    boolean canTranscode(
            ImageFormat imageFormat);

    /**
     * Transcode the image.
     *
     * @param inputStream input image
     * @param outputStream output stream
     * @param resizeOptions resize options
     * @param rotationOptions rotation options
     * @param outputFormat output image format
     * @param quality output quality
     * @param colorSpace color space
     * @return information about transcoding status
     */
    TranscodeResult transcode(
            EncodedImage inputStream,
            OutputStream outputStream,
            ResizeOptions resizeOptions,
            RotationOptions rotationOptions,
            ImageFormat outputFormat,
            Integer quality,
            ColorSpace colorSpace);
}
