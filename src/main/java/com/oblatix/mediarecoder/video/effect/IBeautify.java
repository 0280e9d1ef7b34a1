/*
 * Receives beauty levels and look-filter choices for an effect to apply.
 */
package com.oblatix.mediarecoder.video.effect;

public interface IBeautify {

    void onBeauty(BeautyParams params);

    void onFilter(FilterType type, float intensity);
}
