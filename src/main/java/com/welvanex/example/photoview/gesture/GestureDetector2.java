/*
 * Contract for gesture detectors: receive MotionEvents, report scaling and dragging, and hold one
 * listener.
 */
package com.welvanex.example.photoview.gesture;

import android.view.MotionEvent;

public interface GestureDetector2 {

  public boolean onTouchEvent(MotionEvent ev);

  public boolean isScaling();

  public boolean isDragging();

  public void setOnGestureListener(OnGestureListener listener);

}
