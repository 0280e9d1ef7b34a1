package com.oblatix.mediarecoder.camera;

import android.graphics.Rect;

/**
 * When the camera is in preview capture mode, The data can be accessed by this callback interface.
 */
public interface CameraPreviewListener {
    /**
     * Returns a region for the given frame data.
     */
    Rect onPreviewFrame(byte[] data);
}
