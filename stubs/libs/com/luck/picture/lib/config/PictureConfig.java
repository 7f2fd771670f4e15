// Stand-in for the PictureSelector fork (com.luck.picture.lib.config.PictureConfig): selection
// modes and the intent extras the selector passes.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";
    public static final String EXTRA_CONFIG = "PictureSelectorConfig";
    public static final String EXTRA_POSITION = "position";
}
