package com.oblatix.mediarecoder.video.effect;

/**
 * A filter counts as active only while its intensity is above zero.
 */
public class BeautyParams {
    /**
     * whitenessIntensity 美白
     */
    public float whitenessIntensity;
    /**
     * smoothnessIntensity 磨皮
     */
    public float smoothnessIntensity;
    /**
     * ruddyIntensity 红润
     */
    public float ruddyIntensity;
    /**
     * 是否开启
     */
    public boolean enable = true;
}
