/*
 * Drives a camera through the Camera2 API and delivers preview frames as NV21 byte arrays.
 * openCamera picks the head of the shared camera list, sizes the preview and focus from its
 * characteristics, and then requests the device asynchronously. Once the device opens, the state
 * callback builds a capture session feeding both the SurfaceTexture and a YUV ImageReader. A
 * repeating preview request is then issued against that session. mCameraLock is taken before each
 * open request and released by the device callback, so closeCamera waits for any pending open to
 * settle before tearing down the session, device and reader.
 */
package com.oblatix.mediarecoder.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.oblatix.mediarecoder.camera.exception.CameraHardwareException;
import com.oblatix.mediarecoder.camera.exception.CameraNotSupportException;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.utils.LogUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class Camera2Impl extends ICamera {

    private static final String TAG = "Camera2Impl";

    private CameraCharacteristics mCharacteristics;
    private CameraManager mCameraManager;
    private CameraDevice mCameraDevice;

    private Size mPreviewSize;
    private Surface mPreviewSurface;
    private CameraCaptureSession mCameraCaptureSession;
    /**
     * Single permit held from the open request until onOpened, onDisconnected or an access failure
     * releases it.
     */
    private Semaphore mCameraLock = new Semaphore(1);
    /**
     * Holds -1 when no autofocus mode has been chosen, in which case the preview request leaves
     * CONTROL_AF_MODE at its template default.
     */
    private int afMode = -1;
    private ImageReader mImageReader;

    Camera2Impl(Context context){
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Front cameras get facing code 1, back cameras 2 and others 3; ids with no reported facing
     * are skipped. The preferred facing is inserted at index 0 and the other appended, so with
     * back id "0" and front id "1" and isBackFirst false the result is [1, 0]. Other facings are
     * always appended. An access failure returns whatever was gathered so far.
     */
    @Override
    List<CameraData> getAllCamerasData(boolean isBackFirst) {
        List<CameraData> dataList = new ArrayList<>();
        try {
            for (String id: mCameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
                Integer aInt = characteristics.get(CameraCharacteristics.LENS_FACING);
                if(aInt != null){
                    if(aInt == CameraCharacteristics.LENS_FACING_FRONT){
                        CameraData data = new CameraData(id, 1);
                        if(isBackFirst){
                            dataList.add(data);
                        }else {
                            dataList.add(0, data);
                        }
                    }else if(aInt == CameraCharacteristics.LENS_FACING_BACK){
                        CameraData data = new CameraData(id, 2);
                        if(isBackFirst){
                            dataList.add(0, data);
                        }else {
                            dataList.add(data);
                        }
                    }else {
                        dataList.add(new CameraData(id, 3));
                    }
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return dataList;
    }

    @Override
    void setPreviewFormat() {

    }

    /**
     * Needs mCharacteristics and mCameraData already set, which openCamera does before calling
     * this. Target dimensions are normalised to long side by short side, so a 720x1280
     * configuration searches for 1280x720.
     */
    @Override
    void initCameraParams() {
        boolean isLandscape = mConfiguration.orientation != CameraConfiguration.Orientation.PORTRAIT;
        int targetWidth = Math.max(mConfiguration.height, mConfiguration.width);
        int targetHeight = Math.min(mConfiguration.height, mConfiguration.width);

        setPreviewFormat();
        setPreviewSize(targetWidth, targetHeight);
        mCameraData.hasLight = mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        setOrientation(isLandscape);
        setFocusMode();
    }

    /**
     * Keeps only sizes whose aspect ratio matches exactly, tested by cross-multiplying. For target
     * 1280x720, 1920x1080 gives 1920*720 = 1080*1280, so it matches and is big enough, while
     * 640x360 matches but is too small. The smallest big-enough size wins, ordered by
     * CompareSizesByArea; failing that, the largest smaller one; failing both, the first size
     * reported.
     */
    @Override
    void setPreviewSize(int targetWidth, int targetHeight) {
        StreamConfigurationMap map = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] previewSizes = map.getOutputSizes(SurfaceTexture.class);

        List<Size> bigEnough = new ArrayList<>();
        List<Size> notBigEnough = new ArrayList<>();
        for (Size option : previewSizes) {
            if (option.getWidth() * targetHeight == option.getHeight() * targetWidth) {
                if (option.getWidth() >= targetWidth && option.getHeight() >= targetHeight) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }

        if (bigEnough.size() > 0) {
            mPreviewSize = Collections.min(bigEnough, new CompareSizesByArea());
        } else if (notBigEnough.size() > 0) {
            mPreviewSize = Collections.max(notBigEnough, new CompareSizesByArea());
        } else {
            mPreviewSize = previewSizes[0];
        }
        mCameraData.cameraWidth = mPreviewSize.getWidth();
        mCameraData.cameraHeight = mPreviewSize.getHeight();
        LogUtil.i(TAG, "initSize set width = " + mCameraData.cameraWidth);
        LogUtil.i(TAG, "initSize set height = " + mCameraData.cameraHeight);
    }

    /**
     * The base call fills mCameraDataList when it is empty, and its head is the camera to open.
     * Reopening the same open camera returns early; a different open camera is closed first.
     */
    @Override
    void openCamera() throws CameraHardwareException, CameraNotSupportException {
        super.openCamera();
        startBackgroundThread();
        CameraData data = mCameraDataList.get(0);
        if(mCameraDevice != null && mCameraData == data){
            return;
        }else if(mCameraDevice != null){
            closeCamera();
        }
        mCameraData = mCameraDataList.get(0);
        LogUtil.i(TAG, "openCamera() called");
        try {
            // Blocks a second open while a previous request has not yet reported back; waits at
            // most 2.5 seconds.
            if (!mCameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            mCharacteristics = mCameraManager.getCameraCharacteristics(mCameraData.cameraID);
            initCameraParams();
            // A null handler delivers mStateCallback on the calling thread's Looper. The device is
            // not open yet when this returns, so OPENED below only means the request was made.
            mCameraManager.openCamera(mCameraData.cameraID, mStateCallback, null);

        } catch (CameraAccessException e) {
            LogUtil.e(TAG, "Cannot access the camera." + e.toString());
            // The device callback will never run after this failure, so the permit must be given
            // back here.
            mCameraLock.release();
            mCameraData = null;
            throw new CameraHardwareException(e);
        } catch (InterruptedException e) {
            LogUtil.d(TAG, e.getMessage());
            mCameraData = null;
            throw new CameraHardwareException(e);
        }
        mState = CameraHolder.State.OPENED;
        LogUtil.i(TAG, "openCamera() over");
    }

    /**
     * Acquiring the lock first makes close wait until a pending open has called back. The session
     * is closed before the device and the reader after it; each reference is nulled so a repeat
     * call skips it.
     */
    @Override
    void closeCamera() {
        LogUtil.i(TAG, "closeCamera() called");
        super.closeCamera();
        try {
            mCameraLock.acquire();
            if (null != mCameraCaptureSession) {
                mCameraCaptureSession.close();
                mCameraCaptureSession = null;
            }
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (null != mImageReader) {
                mImageReader.close();
                mImageReader = null;
            }
            mCharacteristics = null;
        } catch (InterruptedException e){
            LogUtil.i(TAG, e.getMessage());
        } finally {
            mCameraLock.release();
        }
        mCameraData = null;
        stopBackgroundThread();
    }

    @Override
    public int getInitOrientation() {
        // Returns 0 in portrait and 90 for any other orientation.
        return mConfiguration.orientation == CameraConfiguration.Orientation.PORTRAIT ? 0 : 90;
    }

    @Override
    public boolean isLandscape() {
        return false;
    }

    /**
     * Frames already flow from the repeating request set up when the session is configured, so
     * starting preview only records the state.
     */
    @Override
    void startPreview() {
        mState = CameraHolder.State.PREVIEW;
    }

    @Override
    void stopPreview() {
        mState = CameraHolder.State.OPENED;
    }

    @Override
    boolean switchLight() {
        return false;
    }

    @Override
    void switchFocusMode() {

    }

    @Override
    float cameraZoom(boolean zoomIn) {
        return 0;
    }

    @Override
    void setFocusPoint(int x, int y) {

    }

    /**
     * Only allowed while previewing. reOrderCameraData moves a camera of the other facing to the
     * head so openCamera switches to it. On failure the second reorder tries to restore the
     * previous order, though it does nothing if the failed open cleared mCameraData; false is
     * returned even when that recovery reopens a camera.
     */
    @Override
    boolean switchCamera() {
        if(mState != CameraHolder.State.PREVIEW){
            return false;
        }
        try{
            reOrderCameraData();
            openCamera();
            startPreview();
        }catch (Exception e) {
            EZMediaRecorder.collectCaptureAndEncodeError(20201);
            reOrderCameraData();
            try {
                openCamera();
                startPreview();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    void changeFocusMode(boolean isTouchFocusMode) {

    }

    /**
     * onOpened releases the open lock, resets the frame counter used for callback throttling and
     * starts the session. onError is handled exactly like a disconnect.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice device) {
            mCameraLock.release();
            mCameraDevice = device;
            mFrameNum = 0;
            createCaptureSession();
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            LogUtil.i(TAG, "onDisconnected ");
            mCameraLock.release();
            device.close();
            EZMediaRecorder.collectCaptureAndEncodeError(20153);
            if (null != mImageReader) {
                mImageReader.close();
                mImageReader = null;
            }
            mCameraDevice = null;
            mCameraData = null;
        }

        @Override
        public void onError(CameraDevice device, int error) {
            LogUtil.i(TAG, "onError " + error);
            onDisconnected(device);
        }
    };

    /**
     * Does nothing until both the device and the SurfaceTexture exist. The texture buffer is sized
     * to the chosen preview size so the session accepts it, and the ImageReader gets the same size
     * in YUV_420_888.
     */
    private void createCaptureSession() {
        try {
            if(null == mCameraDevice || null == mTexture) {
                return;
            }

            LogUtil.i(TAG, "createCaptureSession");
            mPreviewSurface = new Surface(mTexture);

            if(mPreviewSize != null) {
                LogUtil.i(TAG, "setDefaultBufferSize " + mPreviewSize.getWidth());
                mTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
                // maxImages is 1, so each image must be closed before the next can be acquired.
                mImageReader = ImageReader.newInstance(mPreviewSize.getWidth(), mPreviewSize.getHeight(),
                        ImageFormat.YUV_420_888, 1);
                mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {

                    @Override
                    public void onImageAvailable(ImageReader reader) {
                        Image image = reader.acquireNextImage();
                        if (image == null) {
                            return;
                        }
                        // With an interval of 3, frames 0, 3, 6 and so on reach the callback; the
                        // counter still advances on every frame.
                        if (mPreviewCb != null && mFrameNum % mPreviewCallbackInterval == 0L) {
                            Image.Plane[] planes = image.getPlanes();
                            // The output array is reused across frames and only reallocated when
                            // the frame size changes.
                            if (mCameraDataNV21 == null
                                    || mCameraDataNV21.length != image.getWidth() * image.getHeight() / 2 * 3) { //NV12(420)数据大小为 (1280 * 720 /2) * 3
                                mCameraDataNV21 = new byte[image.getWidth() * image.getHeight() / 2 * 3];
                            }
                            // The Y rows are copied to offset 0. V and U samples are then
                            // interleaved V-first starting at width*height, honouring the row and
                            // pixel strides of each plane.
                            copyToNV21(planes, image.getWidth(), image.getHeight(), mCameraDataNV21);
                            mPreviewCb.onPreviewFrame(mCameraDataNV21, mCameraDevice);
                        }
                        mFrameNum++;
                        // Closing here, on both the delivered and skipped paths, frees the single
                        // reader slot for the next frame.
                        image.close();
                    }
                }, null);
            }
            List<Surface> list = new ArrayList<>();
            list.add(mPreviewSurface);
            if(null != mImageReader){
                list.add(mImageReader.getSurface());
            }
            // Both surfaces must be registered here because the preview request targets them
            // later.
            mCameraDevice.createCaptureSession(list, mSessionStateCallback, null);

        } catch (CameraAccessException e) {
            LogUtil.e(TAG, "createCaptureSession " + e);
        }
    }

    private byte[] mCameraDataNV21;

    /**
     * Y rows are copied one at a time because the row stride can exceed the width. Chroma uses
     * absolute reads, so buffer positions don't matter. For a 4x2 frame, 8 Y bytes are followed by
     * one chroma row of 2 samples, giving VUVU at indices 8 to 11, 12 bytes in all.
     */
    private static void copyToNV21(Image.Plane[] planes, int width, int height, byte[] out) {
        ByteBuffer yBuf = planes[0].getBuffer();
        int yRowStride = planes[0].getRowStride();
        for (int row = 0; row < height; row++) {
            yBuf.position(row * yRowStride);
            yBuf.get(out, row * width, width);
        }
        ByteBuffer uBuf = planes[1].getBuffer();
        ByteBuffer vBuf = planes[2].getBuffer();
        int uRowStride = planes[1].getRowStride();
        int uPixelStride = planes[1].getPixelStride();
        int vRowStride = planes[2].getRowStride();
        int vPixelStride = planes[2].getPixelStride();
        int pos = width * height;
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                out[pos++] = vBuf.get(row * vRowStride + col * vPixelStride);
                out[pos++] = uBuf.get(row * uRowStride + col * uPixelStride);
            }
        }
    }

    /**
     * The session is stored so closeCamera can close it. The repeating request has no capture
     * listener; a configure failure is only logged.
     */
    private CameraCaptureSession.StateCallback mSessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            mCameraCaptureSession = session;
            try {
                CaptureRequest captureRequest = createPreviewRequest();
                if (captureRequest != null) {
                    session.setRepeatingRequest(captureRequest, null, null);
                } else {
                    LogUtil.e(TAG, "captureRequest is null");
                }
            } catch (CameraAccessException e) {
                LogUtil.e(TAG, "onConfigured " + e.toString());
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            LogUtil.e(TAG, "onConfigureFailed");
        }
    };

    /**
     * Returns null if the device or preview surface is missing or the builder fails. The first
     * advertised AE fps range containing the configured fps is used, so fps 30 with ranges
     * [15,15], [15,30], [30,30] selects [15,30].
     */
    private CaptureRequest createPreviewRequest() {
        if(null == mCameraDevice || null == mPreviewSurface) {
            return null;
        }
        try {
            CaptureRequest.Builder requestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(mPreviewSurface);
            if(null != mImageReader){
                requestBuilder.addTarget(mImageReader.getSurface());
            }
            Range<Integer>[] fpsRanges = mCharacteristics.get(
                    CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            if (fpsRanges != null) {
                for (Range<Integer> fps : fpsRanges) {
                    if (mConfiguration.fps >= fps.getLower() && mConfiguration.fps <= fps.getUpper()) {
                        requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fps);
                        break;
                    }
                }
            }
            if (afMode != -1){
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
            }
            return requestBuilder.build();
        } catch (CameraAccessException e){
            LogUtil.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Stores the sensor orientation in portrait and 90 degrees less otherwise, so a sensor at 90
     * gives 90 in portrait and 0 in landscape.
     */
    private void setOrientation(boolean isLandscape) {
        if(mCameraData == null){
            return;
        }
        int degree = 0;
        int rotation = mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        if(isLandscape){
            degree = rotation - 90;
        }else {
            degree = rotation;
        }
        mCameraData.orientation = degree;
    }

    /**
     * Touch focus counts as supported when the camera allows at least one AF region. In touch mode
     * on a supporting camera afMode is left unchanged.
     */
    private void setFocusMode() {
        int afMaxNumber = mCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        mCameraData.supportTouchFocus = afMaxNumber > 0;
        if (!mCameraData.supportTouchFocus) {
            setAutoFocusMode();
        } else if (!isTouchMode) {
            mCameraData.touchFocusMode = false;
            setAutoFocusMode();
        } else {
            mCameraData.touchFocusMode = true;
        }
    }

    /**
     * Prefers continuous-picture autofocus and otherwise takes the first mode the camera lists.
     */
    private void setAutoFocusMode() {
        afMode = -1;
        int[] afModes = mCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        for(int mode : afModes){
            if(mode == CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE){
                afMode = mode;
                break;
            }
        }
        if(afMode == -1){
            afMode = afModes[0];
        }
    }

    private void startBackgroundThread() {

    }

    private void stopBackgroundThread() {

    }
}
