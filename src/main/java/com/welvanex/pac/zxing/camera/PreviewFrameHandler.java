/*
 * Forwards a camera preview frame and the current camera resolution to a Handler as one message.
 * It then drops the handler, so each setHandler call delivers at most one frame.
 */
package com.welvanex.pac.zxing.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Manages the event callbacks when a picture is displayed on the phone camera.
 */
final class PreviewFrameHandler implements Camera.PreviewCallback {

    private static final String TAG = "f";

    private final CameraConfiguration configManager;
    private final boolean oneShot;
    private Handler handler;
    private int messageId;

    PreviewFrameHandler(CameraConfiguration configManager, boolean oneShot) {
        this.configManager = configManager;
        this.oneShot = oneShot;
    }

    void setHandler(Handler handler, int messageId) {
        this.handler = handler;
        this.messageId = messageId;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        // When oneShot is false, the callback is removed from the camera after this frame, so no
        // more frames arrive until a callback is set again.
        if (!oneShot) {
            camera.setPreviewCallback(null);
        }
        if (handler != null) {
            // arg1 and arg2 carry the resolution's width and height, and obj carries the raw frame
            // bytes.
            Message message = handler.obtainMessage(messageId, cameraResolution.x, cameraResolution.y, data);
            message.sendToTarget();
            handler = null;
        } else {
            Log.d(TAG, "Got preview callback, but no handler for it");
        }
    }

}
