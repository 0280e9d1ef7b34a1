/*
 * Smooths an image by chaining four sub-filters: a Gaussian blur of the input, a high-pass pass
 * that compares the input with that blur, a second blur of the high-pass result, and an adjust
 * pass that mixes the original input with both blurred textures. The first three stages run at
 * mBlurScale of the output size, and the adjust stage runs at full size. onInputSizeChanged and
 * initFrameBuffer must both run so each stage's sizes and framebuffers agree before
 * drawFrameBuffer. setSmoothnessLevel only forwards to the adjust stage.
 */
package com.oblatix.mediarecoder.video.effect.effectfilter;

import android.content.Context;

import com.oblatix.mediarecoder.video.effect.effectfilter.smoothness.AdjustFilter;
import com.oblatix.mediarecoder.video.effect.effectfilter.smoothness.GaussianBlurFilter;
import com.oblatix.mediarecoder.video.effect.effectfilter.smoothness.HighPassFilter;
import com.oblatix.mediarecoder.video.effect.effectfilter.smoothness.ImageGaussianBlurFilter;

import java.nio.FloatBuffer;

public class SmoothnessFilter extends BaseImageFilter {
    private ImageGaussianBlurFilter mImageGaussianBlurFilter;
    private HighPassFilter mHighPassFilter;
    private GaussianBlurFilter mGaussianBlurFilter;
    private AdjustFilter mAdjustFilter;

    /**
     * Fraction of the full size used by the blur and high-pass stages. For 1280x720 they work at
     * 640x360, and odd sizes truncate, so 721 becomes 360.
     */
    private float mBlurScale = 0.5f;

    public SmoothnessFilter(Context context) {
        super(context);
        mImageGaussianBlurFilter = new ImageGaussianBlurFilter(context);
        mHighPassFilter = new HighPassFilter(context);
        mGaussianBlurFilter = new GaussianBlurFilter(context);
        mAdjustFilter = new AdjustFilter(context);
    }

    @Override
    public void onInputSizeChanged(int width, int height) {
        super.onInputSizeChanged(width, height);
        if (mImageGaussianBlurFilter != null) {
            mImageGaussianBlurFilter.onInputSizeChanged((int) (width * mBlurScale), (int) (height * mBlurScale));
        }
        if (mHighPassFilter != null) {
            mHighPassFilter.onInputSizeChanged((int) (width * mBlurScale), (int) (height * mBlurScale));
        }
        if (mGaussianBlurFilter != null) {
            mGaussianBlurFilter.onInputSizeChanged((int) (width * mBlurScale), (int) (height * mBlurScale));
        }
        if (mAdjustFilter != null) {
            mAdjustFilter.onInputSizeChanged(width, height);
        }
    }

    @Override
    public void initFrameBuffer(int width, int height) {
        super.initFrameBuffer(width, height);
        if (mImageGaussianBlurFilter != null) {
            mImageGaussianBlurFilter.initFrameBuffer((int) (width * mBlurScale), (int) (height * mBlurScale));
        }
        if (mHighPassFilter != null) {
            mHighPassFilter.initFrameBuffer((int) (width * mBlurScale), (int) (height * mBlurScale));
        }
        if (mGaussianBlurFilter != null) {
            mGaussianBlurFilter.initFrameBuffer((int) (width * mBlurScale), (int) (height * mBlurScale));
        }
        if (mAdjustFilter != null) {
            mAdjustFilter.initFrameBuffer(width, height);
        }
    }

    @Override
    public int drawFrameBuffer(int textureId, FloatBuffer vertexCoord, FloatBuffer textureCoord) {
        // -1 marks a missing input texture, so it is returned unchanged and no stage runs.
        if (textureId == -1) {
            return textureId;
        }
        int blurTexture = textureId;
        if (mImageGaussianBlurFilter != null) {
            // 高斯模糊
            blurTexture = mImageGaussianBlurFilter.drawFrameBuffer(textureId, vertexCoord, textureCoord);
        }
        int tempTexture = blurTexture;
        if (mHighPassFilter != null) {
            // 高反差保留
            mHighPassFilter.setBlurTexture(blurTexture); // 绑定高斯模糊纹理
            // This stage draws from the original input while sampling the blurred texture bound
            // just above, so setBlurTexture must come before this call.
            tempTexture = mHighPassFilter.drawFrameBuffer(textureId, vertexCoord, textureCoord);
        }
        int highPassBlurTexture = textureId;
        if (mGaussianBlurFilter != null) {
            // 二次高斯模糊
            highPassBlurTexture = mGaussianBlurFilter.drawFrameBuffer(tempTexture, vertexCoord, textureCoord);
            tempTexture = highPassBlurTexture;
        }
        if (mAdjustFilter != null) {
            // 混合和调整
            mAdjustFilter.setBlurTexture(blurTexture, highPassBlurTexture); // 绑定模糊纹理
            // Blending runs on the full-size original, using the first blur and the blurred
            // high-pass result bound just above. Its output is the texture this method returns.
            tempTexture = mAdjustFilter.drawFrameBuffer(textureId, vertexCoord, textureCoord);
        }

        return tempTexture;
    }

    public void setSmoothnessLevel(float level) {
        if (mAdjustFilter != null) {
            mAdjustFilter.setSkinBlurIntensity(level);
        }
    }
}
