/*
 * Adapts the plain Scroller to the ScrollerBase calls used for flings, delegating each method one
 * to one.
 */
package com.welvanex.example.photoview.scroller;

import android.content.Context;
import android.widget.Scroller;

public class ScrollerWrapper extends ScrollerBase {

  private final Scroller scroller;

  public ScrollerWrapper(Context context) {
    scroller = new Scroller(context);
  }

  public boolean computeScrollOffset() {
    return scroller.computeScrollOffset();
  }

  /**
   * Scroller.fling takes no overscroll distances, so overX and overY are ignored and the fling
   * stops at the min and max bounds.
   */
  public void fling(int startX, int startY, int velocityX, int velocityY,
          int minX, int maxX, int minY, int maxY, int overX, int overY) {
    scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
  }

  public void forceFinished(boolean finished) {
    scroller.forceFinished(finished);
  }

  public boolean isFinished() {
    return scroller.isFinished();
  }

  public int getCurrX() {
    return scroller.getCurrX();
  }

  public int getCurrY() {
    return scroller.getCurrY();
  }

}
