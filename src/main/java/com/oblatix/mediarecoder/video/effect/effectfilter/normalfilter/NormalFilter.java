/*
 * Applies a lookup-texture color filter. The constructor loads an image from assets as a second
 * texture. Each frame binds that texture to texture unit 3 as "inputTexture2" and sends the
 * strength as the "alpha" uniform for the asset fragment shader. release deletes the lookup
 * texture after the base cleanup.
 */
package com.oblatix.mediarecoder.video.effect.effectfilter.normalfilter;

import android.content.Context;
import android.opengl.GLES20;

import com.oblatix.mediarecoder.video.GLSLFileUtils;
import com.oblatix.mediarecoder.video.GlUtil;
import com.oblatix.mediarecoder.video.effect.effectfilter.BaseImageFilter;

public class NormalFilter extends BaseImageFilter {

    private int mInputTexture2Handle;
    private int mIntensityHandle;

    private int mLookupImageTexture = -1;
    private float mIntensity = 1.0f;

    public NormalFilter(Context context, String imageFilterAssetsPath, String fragmentShader) {
        super(context,
                "attribute vec4 aPosition;                                  \nattribute vec4 aTextureCoord;                              \nvarying vec2 textureCoordinate;                            \nvoid main() {                                              \n    gl_Position = aPosition;                               \n    textureCoordinate = aTextureCoord.xy;                  \n}                                                          \n",
                GLSLFileUtils.getFileContextFromAssets(context, fragmentShader));
        mLookupImageTexture = GlUtil.createTextureFromAssets(mContext, imageFilterAssetsPath);
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        mInputTexture2Handle = GLES20.glGetUniformLocation(mProgramHandle, "inputTexture2");
        mIntensityHandle = GLES20.glGetUniformLocation(mProgramHandle, "alpha");
        // Resets the strength to 1.0 each time the handles are set up, so a setIntensity call made
        // before initProgramHandle is lost and must be repeated afterwards.
        mIntensity = 1.0f;
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        GlUtil.bindTexture(mInputTexture2Handle, mLookupImageTexture, 3);
        GLES20.glUniform1f(mIntensityHandle, mIntensity);
    }

    @Override
    public void release() {
        super.release();
        int[] textures = new int[1];
        textures[0] = mLookupImageTexture;
        GLES20.glDeleteTextures(1, textures, 0);
    }

    /**
     * 设置滤镜强度
     */
    public void setIntensity(float intensity) {
        // Takes effect at the next onDrawFrameBegin, and the value is passed to the shader without
        // clamping.
        mIntensity = intensity;
    }
}
