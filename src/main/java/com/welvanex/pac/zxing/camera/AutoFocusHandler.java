/*
 * Forwards one camera auto-focus result to a Handler as a message, delayed by 1.5 seconds, with
 * the success flag as obj.
 */
package com.welvanex.pac.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Callbacks for auto focus requests are handled here.
 */
final class AutoFocusHandler implements Camera.AutoFocusCallback {

    private static final String TAG = "a";

    private Handler handler;
    private int messageId;

    void setHandler(Handler handler, int messageId) {
        this.handler = handler;
        this.messageId = messageId;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            Message message = handler.obtainMessage(messageId, success);
            handler.sendMessageDelayed(message, 1500L);
            // Clearing the handler means each setHandler call yields at most one message; any
            // later callbacks are only logged.
            handler = null;
        } else {
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }
    }

}
