/*
 * Adds pinch zoom to the multi-pointer detector: each touch event goes first to a
 * ScaleGestureDetector, whose scale steps reach the listener as onScale, and then on to the
 * superclass's own handling.
 */
package com.welvanex.example.photoview.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Adds pinch zoom through ScaleGestureDetector to the multi-pointer drag detector.
 */
public class FroyoGestureDetector extends MultiPointerGestureDetector {

  protected final ScaleGestureDetector scaleDetector;

  public FroyoGestureDetector(Context context) {
    super(context);
    scaleDetector = new ScaleGestureDetector(context,
        new ScaleGestureDetector.SimpleOnScaleGestureListener() {
          @Override
          public boolean onScale(ScaleGestureDetector detector) {
            // The factor is the ratio of finger spans since the last handled step; for example,
            // fingers moving from 200 to 220 px apart give 1.1.
            float scaleFactor = detector.getScaleFactor();
            // A zero span can give NaN or infinity; such a step is skipped.
            if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
              // Returning false makes the detector keep the old span, so the skipped change folds
              // into the next step.
              return false;
            }
            if (listener != null) {
              listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
            }
            return true;
          }
        });
  }

  @Override
  public boolean isScaling() {
    return scaleDetector.isInProgress();
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Fed first so that isScaling already reflects this event when the superclass reports a drag.
    scaleDetector.onTouchEvent(ev);
    return super.onTouchEvent(ev);
  }
}
