/*
 * Callbacks receiving drag deltas, fling start position and velocity, and scale factor with focus
 * point.
 */
package com.welvanex.example.photoview.gesture;

public interface OnGestureListener {

  public void onDrag(float dx, float dy);

  public void onFling(float startX, float startY, float velocityX, float velocityY);

  public void onScale(float scaleFactor, float focusX, float focusY);

}
