/*
 * Runs each input frame through a chain of GL passes: the oesFilter pass first, then optional
 * whitening, smoothing and ruddy passes, then one selectable look filter, each drawing into its
 * own framebuffer and handing its texture id to the next. onBeauty and onFilter only record
 * settings, and draw applies them. A beauty pass is created when its intensity turns positive and
 * released when it drops to zero or below. A look-filter change is built on one draw and made
 * active on the next, through newNormalFilter and delayReleaseFilter. initSize and
 * createEffectTexture size the passes that currently exist, and release frees them all.
 */
package com.oblatix.mediarecoder.video.effect;

import android.content.Context;

import com.oblatix.mediarecoder.video.GlUtil;
import com.oblatix.mediarecoder.video.effect.effectfilter.OESFilter;
import com.oblatix.mediarecoder.video.effect.effectfilter.RuddyFilter;
import com.oblatix.mediarecoder.video.effect.effectfilter.SmoothnessFilter;
import com.oblatix.mediarecoder.video.effect.effectfilter.WhitenessFilter;
import com.oblatix.mediarecoder.video.effect.effectfilter.normalfilter.NormalFilter;

import java.nio.FloatBuffer;
import java.util.Locale;

public class BeautyEffect extends Effect implements IBeautify {

    private Context mContext;

    private OESFilter oesFilter;
    private WhitenessFilter whitenessFilter;
    private SmoothnessFilter mSmoothnessFilter;
    private RuddyFilter mRuddyFilter;
    private NormalFilter normalFilter;
    private NormalFilter newNormalFilter;

    /**
     * Set only by onBeauty. draw reads it only while enable is true, and only onBeauty sets
     * enable, so it is non-null whenever it is read.
     */
    private BeautyParams beautyParams;
    /**
     * lastFilterType is the look draw last acted on, and newFilterType is the one last requested
     * by onFilter; draw starts a swap whenever they differ.
     */
    private FilterType lastFilterType = FilterType.FILTER_NULL;
    private FilterType newFilterType = FilterType.FILTER_NULL;
    /**
     * Look-filter intensity from onFilter, pushed to the active normalFilter on every draw rather
     * than when it is set.
     */
    private float intensity;
    /**
     * Set on the draw that builds a new look filter. The next draw releases the old normalFilter
     * and promotes newNormalFilter, which is null when the look was cleared.
     */
    private boolean delayReleaseFilter;

    private boolean enable;

    /**
     * Texture id returned by the last draw, kept for getEffectedTextureId.
     */
    private int outputTexture;

    /**
     * Vertex and texture coordinate buffers shared by every pass in the chain.
     */
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTextureBuffer;

    private static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 aPosition;                                  \n" +
            "attribute vec4 aTextureCoord;                              \n" +
            "varying vec2 textureCoordinate;                            \n" +
            "void main() {                                              \n" +
            "    gl_Position = aPosition;                               \n" +
            "    textureCoordinate = aTextureCoord.xy;                  \n" +
            "}                                                          \n" +
            "";
    private static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "precision mediump float;                                   \n" +
            "varying vec2 textureCoordinate;                            \n" +
            "uniform sampler2D inputTexture;                                \n" +
            "void main() {                                              \n" +
            "    gl_FragColor = texture2D(inputTexture, textureCoordinate); \n" +
            "}                                                          \n" +
            "";

    /**
     * Only the oesFilter pass is built up front; the beauty and look passes are created in draw
     * when first needed.
     */
    public BeautyEffect(Context context) {
        mContext = context;
        setShader(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        oesFilter = new OESFilter(context);
        mVertexBuffer = GlUtil.createFloatBuffer(GlUtil.CubeVertices);
        mTextureBuffer = GlUtil.createFloatBuffer(GlUtil.TextureVertices);
    }

    /**
     * Passes that do not exist yet are skipped; draw sizes them itself when it creates them.
     */
    @Override
    protected void initSize() {
        super.initSize();
        oesFilter.onInputSizeChanged(mWidth, mHeight);
        if (whitenessFilter != null) {
            whitenessFilter.onInputSizeChanged(mWidth, mHeight);
        }
        if (mSmoothnessFilter != null) {
            mSmoothnessFilter.onInputSizeChanged(mWidth, mHeight);
        }
        if (mRuddyFilter != null) {
            mRuddyFilter.onInputSizeChanged(mWidth, mHeight);
        }
        if (normalFilter != null) {
            normalFilter.onInputSizeChanged(mWidth, mHeight);
        }
    }

    @Override
    protected void createEffectTexture() {
        oesFilter.initFrameBuffer(mWidth, mHeight);
        if (whitenessFilter != null) {
            whitenessFilter.initFrameBuffer(mWidth, mHeight);
        }
        if (mSmoothnessFilter != null) {
            mSmoothnessFilter.initFrameBuffer(mWidth, mHeight);
        }
        if (mRuddyFilter != null) {
            mRuddyFilter.initFrameBuffer(mWidth, mHeight);
        }
        if (normalFilter != null) {
            normalFilter.initFrameBuffer(mWidth, mHeight);
        }
    }


    /**
     * Each stage takes the previous stage's texture id and returns the id it rendered into. When
     * enable is false only the oesFilter pass runs, and its output is returned.
     */
    @Override
    public int draw(float[] transformMatrix) {

        oesFilter.setTransformMatrix(transformMatrix);
        // mTextureId, mWidth and mHeight are inherited from Effect.
        int textureId = oesFilter.drawFrameBuffer(mTextureId, mVertexBuffer, mTextureBuffer);
        if (enable) {
            if (beautyParams.whitenessIntensity > 0) {
                // On the draw that creates a pass, the pass is drawn once, but its output is not
                // assigned to textureId. It first changes the chain's output on the following
                // draw.
                if (whitenessFilter == null) {
                    whitenessFilter = new WhitenessFilter(mContext);
                    whitenessFilter.onInputSizeChanged(mWidth, mHeight);
                    whitenessFilter.initFrameBuffer(mWidth, mHeight);
                    // The level is set here because onBeauty only updates passes that already
                    // exist.
                    whitenessFilter.setWhitenessLevel(beautyParams.whitenessIntensity);
                    whitenessFilter.drawFrameBuffer(textureId, mVertexBuffer, mTextureBuffer);
                } else {
                    textureId = whitenessFilter.drawFrameBuffer(textureId, mVertexBuffer, mTextureBuffer);
                }
            } else {
                // An intensity of zero or less tears the pass down, so raising it again later
                // rebuilds it from scratch.
                if (whitenessFilter != null) {
                    whitenessFilter.release();
                    whitenessFilter = null;
                }
            }
            if (beautyParams.smoothnessIntensity > 0) {
                if (mSmoothnessFilter == null) {
                    mSmoothnessFilter = new SmoothnessFilter(mContext);
                    mSmoothnessFilter.onInputSizeChanged(mWidth, mHeight);
                    mSmoothnessFilter.initFrameBuffer(mWidth, mHeight);
                    mSmoothnessFilter.setSmoothnessLevel(beautyParams.smoothnessIntensity);
                    mSmoothnessFilter.drawFrameBuffer(textureId, mVertexBuffer, mTextureBuffer);
                } else {
                    textureId = mSmoothnessFilter.drawFrameBuffer(textureId, mVertexBuffer, mTextureBuffer);
                }
            } else {
                if (mSmoothnessFilter != null) {
                    mSmoothnessFilter.release();
                    mSmoothnessFilter = null;
                }
            }
            if (beautyParams.ruddyIntensity > 0) {
                if (mRuddyFilter == null) {
                    mRuddyFilter = new RuddyFilter(mContext);
                    mRuddyFilter.onInputSizeChanged(mWidth, mHeight);
                    mRuddyFilter.initFrameBuffer(mWidth, mHeight);
                    mRuddyFilter.setRuddyLevel(beautyParams.ruddyIntensity);
                    mRuddyFilter.drawFrameBuffer(textureId, mVertexBuffer, mTextureBuffer);
                } else {
                    textureId = mRuddyFilter.drawFrameBuffer(textureId, mVertexBuffer, mTextureBuffer);
                }
            } else {
                if (mRuddyFilter != null) {
                    mRuddyFilter.release();
                    mRuddyFilter = null;
                }
            }
            // Finishes a swap started on the previous draw. It runs before normalFilter is drawn,
            // so the new look is used this frame.
            if (delayReleaseFilter) {
                delayReleaseFilter = false;
                if (normalFilter != null) {
                    normalFilter.release();
                }
                normalFilter = newNormalFilter;
                newNormalFilter = null;
            }

            if (normalFilter != null) {
                normalFilter.setIntensity(intensity);
                textureId = normalFilter.drawFrameBuffer(textureId, mVertexBuffer, mTextureBuffer);
            }

            // The new filter is prepared here and swapped in on the next frame
            if (newFilterType != lastFilterType) {
                delayReleaseFilter = true;
                // A type of FILTER_NULL or null leaves newNormalFilter null, so the next draw
                // releases the current look and draws none.
                if (newFilterType != null && newFilterType != FilterType.FILTER_NULL) {
                    // Asset paths come from the type's value padded to two digits; for example,
                    // FILTER_3 gives effectfilter/normalfilter/6000003_image_1.png and
                    // effectfilter/normalfilter/6000003.glsl.
                    newNormalFilter = new NormalFilter(mContext, String.format(Locale.CHINA, "effectfilter/normalfilter/60000%02d_image_1.png", newFilterType.getValue()), String.format(Locale.CHINA, "effectfilter/normalfilter/60000%02d.glsl", newFilterType.getValue()));
                    newNormalFilter.onInputSizeChanged(mWidth, mHeight);
                    newNormalFilter.initFrameBuffer(mWidth, mHeight);
                    // Drawn once at zero intensity with its result discarded, so the new filter
                    // does not alter this frame's output.
                    newNormalFilter.setIntensity(0);
                    newNormalFilter.drawFrameBuffer(textureId, mVertexBuffer, mTextureBuffer);
                }
                // Recorded at once so that a single change starts only one swap.
                lastFilterType = newFilterType;
            }

        }
        outputTexture = textureId;
        return textureId;
    }


    @Override
    public int getEffectedTextureId() {
        return outputTexture;
    }


    /**
     * Levels reach existing passes right away, and passes not yet built get theirs when draw
     * creates them. enable takes effect on the next draw.
     */
    @Override
    public void onBeauty(BeautyParams params) {
        this.beautyParams = params;
        enable = params.enable;
        if (whitenessFilter != null) {
            whitenessFilter.setWhitenessLevel(params.whitenessIntensity);
        }
        if (mSmoothnessFilter != null) {
            mSmoothnessFilter.setSmoothnessLevel(params.smoothnessIntensity);
        }
        if (mRuddyFilter != null) {
            mRuddyFilter.setRuddyLevel(params.ruddyIntensity);
        }
    }


    /**
     * Only records the request, and draw compares the type with lastFilterType. Passing the
     * current type again starts no swap, though the intensity still updates.
     */
    @Override
    public void onFilter(FilterType type, float intensity) {
        this.newFilterType = type;
        this.intensity = intensity;
    }


    /**
     * Releases every pass still held, including a look filter that was built but not yet swapped
     * in.
     */
    @Override
    public void release() {
        super.release();
        if (oesFilter != null) {
            oesFilter.release();
        }
        if (whitenessFilter != null) {
            whitenessFilter.release();
        }
        if (mSmoothnessFilter != null) {
            mSmoothnessFilter.release();
        }
        if (mRuddyFilter != null) {
            mRuddyFilter.release();
        }
        if (normalFilter != null) {
            normalFilter.release();
        }
        if (newNormalFilter != null) {
            newNormalFilter.release();
        }
    }


}
