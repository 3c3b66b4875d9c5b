package com.welvanex.pac.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.List;

/**
 * Reads the camera's parameters and picks the preview size used for decoding: the supported size
 * whose shape and size come closest to the screen's.
 */
final class CameraConfiguration {

    private static final String TAG = "CameraConfiguration";

    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;

    CameraConfiguration(Context context) {
        this.context = context;
    }

    /**
     * Called once the camera is open, before the preview starts.
     */
    void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenResolution = new Point(dm.widthPixels, dm.heightPixels);
        Log.d(TAG, "Screen resolution: " + screenResolution);
        cameraResolution = findBestPreviewSize(parameters.getSupportedPreviewSizes(), screenResolution);
        if (cameraResolution == null) {
            // The camera lists no sizes: its current preview size is what frames come in.
            Camera.Size size = parameters.getPreviewSize();
            cameraResolution = new Point(size.width, size.height);
        }
        Log.d(TAG, "Camera resolution: " + cameraResolution);
    }

    /**
     * Width (x) and height (y) of the preview frames, as PreviewFrameHandler passes them on.
     */
    Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * Camera sizes are landscape; a portrait screen is compared with its sides swapped. The size
     * whose aspect ratio is nearest the screen's wins, ties going to the size nearest in area.
     */
    private static Point findBestPreviewSize(List<Camera.Size> sizes, Point screen) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int screenLong = Math.max(screen.x, screen.y);
        int screenShort = Math.min(screen.x, screen.y);
        double screenRatio = (double) screenLong / screenShort;
        Camera.Size best = null;
        double bestRatioDiff = Double.MAX_VALUE;
        long bestAreaDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int longSide = Math.max(size.width, size.height);
            int shortSide = Math.min(size.width, size.height);
            if (shortSide <= 0) {
                continue;
            }
            double ratioDiff = Math.abs((double) longSide / shortSide - screenRatio);
            long areaDiff = Math.abs((long) longSide * shortSide - (long) screenLong * screenShort);
            if (ratioDiff < bestRatioDiff - 1e-6
                    || (Math.abs(ratioDiff - bestRatioDiff) <= 1e-6 && areaDiff < bestAreaDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestAreaDiff = areaDiff;
            }
        }
        return best == null ? null : new Point(best.width, best.height);
    }
}
