/*
 * An Effect subclass that adds no behaviour of its own.
 */
package com.oblatix.mediarecoder.video.effect;

public class ImageEffect extends Effect {

    public ImageEffect() {
        super();
    }
}
