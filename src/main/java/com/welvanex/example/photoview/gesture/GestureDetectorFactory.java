/*
 * Chooses a gesture detector by platform level and attaches the listener before returning it.
 */
package com.welvanex.example.photoview.gesture;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {

  public static GestureDetector2 newInstance(final Context context, final OnGestureListener listener) {
    GestureDetector2 instance;

    // Below ECLAIR the base detector is used, from ECLAIR up to FROYO the multi-pointer one, and
    // from FROYO on the Froyo detector.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
      instance = new GestureDetectorBase(context);
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
      instance = new MultiPointerGestureDetector(context);
    } else {
      instance = new FroyoGestureDetector(context);
    }
    instance.setOnGestureListener(listener);
    return instance;
  }

}
