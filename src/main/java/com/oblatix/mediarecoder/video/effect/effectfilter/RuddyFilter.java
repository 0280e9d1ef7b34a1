/*
 * Applies a one-value color effect. The fragment shader loaded from assets reads the float uniform
 * "power", which takes its value from setRuddyLevel and is uploaded at the start of every drawn
 * frame.
 */
package com.oblatix.mediarecoder.video.effect.effectfilter;

import android.content.Context;
import android.opengl.GLES20;

import com.oblatix.mediarecoder.video.GLSLFileUtils;

public class RuddyFilter extends BaseImageFilter {

    /**
     * Held on the Java side only, so the GPU sees a new value at the next onDrawFrameBegin and a
     * change takes effect from the next frame.
     */
    private float ruddyLevel;
    private int levelLoc;

    public RuddyFilter(Context context) {
        super(context,
                "attribute vec4 aPosition;                                  \nattribute vec4 aTextureCoord;                              \nvarying vec2 textureCoordinate;                            \nvoid main() {                                              \n    gl_Position = aPosition;                               \n    textureCoordinate = aTextureCoord.xy;                  \n}                                                          \n",
                GLSLFileUtils.getFileContextFromAssets(context, "effectfilter/fragment_ruddy.glsl"));
    }

    public void setRuddyLevel(float level) {
        ruddyLevel = level;
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        // A level set before initProgramHandle is kept and sent with the first frame.
        levelLoc = GLES20.glGetUniformLocation(mProgramHandle, "power");
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // Uploading on every frame, not once, keeps the uniform equal to the latest setRuddyLevel
        // value.
        GLES20.glUniform1f(levelLoc, ruddyLevel);
    }
}
