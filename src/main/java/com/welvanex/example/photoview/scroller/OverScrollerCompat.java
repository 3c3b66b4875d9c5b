package com.welvanex.example.photoview.scroller;

import android.content.Context;

/**
 * Same as OverScrollerWrapper, except computeScrollOffset advances the scroller exactly once per
 * call.
 */
public class OverScrollerCompat extends OverScrollerWrapper {

  public OverScrollerCompat(Context context) {
    super(context);
  }

  // Skips the pending extra computeScrollOffset call of the base class.
  public boolean computeScrollOffset() {
    return this.scroller.computeScrollOffset();
  }

}
