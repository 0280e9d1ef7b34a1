/*
 * Holds the state shared by camera implementations: the configured SurfaceTexture, the
 * configuration, the ordered camera list, the current camera and the preview-callback settings.
 * setConfiguration derives the touch-focus and back-first flags that subclasses read when
 * enumerating and focusing. The list is built lazily on the first openCamera and kept until reset
 * clears it; its head is the camera subclasses open.
 */
package com.oblatix.mediarecoder.camera;

import android.graphics.SurfaceTexture;

import com.oblatix.mediarecoder.camera.exception.CameraHardwareException;
import com.oblatix.mediarecoder.camera.exception.CameraNotSupportException;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;

import java.util.List;

/**
 * Base class for the hardware camera implementations, such as {@link Camera2Impl}.
 */
public abstract class ICamera {
    protected SurfaceTexture mTexture;
    protected CameraHolder.State mState = CameraHolder.State.INIT;

    protected CameraConfiguration mConfiguration = CameraConfiguration.createDefault();
    protected List<CameraData> mCameraDataList;
    protected CameraData mCameraData;
    protected boolean isTouchMode = false;
    protected CameraListener mCameraListener;
    protected boolean isBackFirst;

    protected CameraHolder.PreviewCallback mPreviewCb;
    /**
     * Must be positive; the frame check takes the frame count modulo this value, and 1 delivers
     * every frame.
     */
    protected int mPreviewCallbackInterval = 1;
    protected long mFrameNum = 0;

    /**
     * Forces the camera list to be rebuilt on the next openCamera.
     */
    public void reset() {
        mCameraDataList = null;
    }

    abstract List<CameraData> getAllCamerasData(boolean hasBackCamera);

    abstract void setPreviewFormat();

    abstract void initCameraParams();

    abstract void setPreviewSize(int targetWidth, int targetHeight)  throws CameraNotSupportException;

    /**
     * Enumerates only when the list is null or empty, so later opens reuse the existing order that
     * reOrderCameraData may have changed.
     */
    void openCamera() throws CameraHardwareException, CameraNotSupportException {
        if(mCameraDataList == null || mCameraDataList.size() == 0){
            mCameraDataList = getAllCamerasData(isBackFirst);
        }
    }

    void closeCamera() {
        mState = CameraHolder.State.INIT;
    }

    abstract void startPreview();

    abstract void stopPreview();

    abstract boolean switchLight();

    abstract void switchFocusMode();

    abstract float cameraZoom(boolean isFard);

    abstract void setFocusPoint(int x, int y);

    abstract boolean switchCamera();

    /**
     * Restores the default configuration and flags but keeps the camera list and current camera.
     */
    void release(){
        mTexture = null;
        isTouchMode = false;
        isBackFirst = false;
        mConfiguration = CameraConfiguration.createDefault();
    }

    abstract void changeFocusMode(boolean isTouchMode);

    public CameraData getCameraData() {
        return mCameraData;
    }

    public boolean isLandscape(){
        return mConfiguration.orientation != CameraConfiguration.Orientation.PORTRAIT;
    }

    public CameraHolder.State getState() {
        return mState;
    }

    public int getInitOrientation() {
        return 0;
    }

    void setSurfaceTexture(SurfaceTexture texture){
        mTexture = texture;
    }

    /**
     * Any focus mode other than AUTO enables touch mode, and any facing other than FRONT puts back
     * cameras first.
     */
    final void setConfiguration(CameraConfiguration configuration){

        isTouchMode = configuration.focusMode != CameraConfiguration.FocusMode.AUTO;
        isBackFirst = configuration.facing != CameraConfiguration.Facing.FRONT;
        mConfiguration = configuration;
    }

    /**
     * Moves the first camera whose facing differs from the current one to the head of the list.
     * Breaking right after the change matters: continuing the for-each over a list just modified
     * would throw ConcurrentModificationException.
     */
    protected void reOrderCameraData(){
        if(mCameraData == null) return;
        for(CameraData data: mCameraDataList){
            if(data.cameraFacing != mCameraData.cameraFacing){
                mCameraDataList.remove(data);
                mCameraDataList.add(0, data);
                break;
            }
        }
    }

    public void setPreviewCallback(CameraHolder.PreviewCallback callback){
        mPreviewCb = callback;
    }

    public void setPreviewCallbackInterval(int interval){
        mPreviewCallbackInterval = interval;
    }

}
