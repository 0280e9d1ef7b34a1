/*
 * Keeps all of GaussianBlurFilter's behaviour but loads the image-specific vertex and fragment
 * blur shaders from assets. The second constructor lets callers pass other shader sources to the
 * same base.
 */
package com.oblatix.mediarecoder.video.effect.effectfilter.smoothness;

import android.content.Context;

import com.oblatix.mediarecoder.video.GLSLFileUtils;

public class ImageGaussianBlurFilter extends GaussianBlurFilter {

    public ImageGaussianBlurFilter(Context context) {
        this(context, GLSLFileUtils.getFileContextFromAssets(context, "effectfilter/smoothness/vertex_image_gaussian_blur.glsl"),
                GLSLFileUtils.getFileContextFromAssets(context, "effectfilter/smoothness/fragment_image_gaussian_blur.glsl"));
    }

    public ImageGaussianBlurFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }
}
