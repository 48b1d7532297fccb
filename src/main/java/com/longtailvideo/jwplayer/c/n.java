package com.longtailvideo.jwplayer.c;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Aspect-fit surface; a nonzero ratio reshapes the measured box, and a fixed size overrides it.
 */
public final class n extends SurfaceView {
  // Fixed width and height; used instead of the measured size when both are set
  public int a;
  public int b;
  // Video width/height ratio
  private float c;
  // Fill mode: scale so the view is completely covered
  private boolean d;

  public n(Context context) {
    super(context);
  }

  public final void setVideoWidthHeightRatio(float ratio) {
    if(this.c != ratio) {
      this.c = ratio;
      this.requestLayout();
    }

  }

  public final void setFillVideoMode(float ratio) {
    // Fill mode is only ever switched on; nothing here clears it.
    this.d = true;
    this.setVideoWidthHeightRatio(ratio);
  }

  @Override
  protected final void onMeasure(int width, int heightMeasureSpec) {
    super.onMeasure(width, heightMeasureSpec);
    width = this.getMeasuredWidth();
    int height = this.getMeasuredHeight();
    boolean hasFixedSize;
    if(this.a != 0 && this.b != 0) {
      hasFixedSize = true;
    } else {
      hasFixedSize = false;
    }

    if(hasFixedSize) {
      width = this.a;
      height = this.b;
    } else if(this.c != 0.0F) {
      float viewRatio = (float)width / (float)height;
      // Example: ratio 1.78 on a 1000x1000 view gives 0.78, so height becomes 1000 / 1.78 = 562.
      float ratioDiff = this.c / viewRatio - 1.0F;
      if(this.d) {
        // Enlarges one side so the box covers the view, which can exceed the measured size.
        if(viewRatio >= this.c) {
          height = (int)((float)width / this.c);
        } else {
          width = (int)((float)height * this.c);
        }
      } else if(ratioDiff > 0.01F) {
        height = (int)((float)width / this.c);
      } else if(ratioDiff < -0.01F) {
        width = (int)((float)height * this.c);
      }
    }

    this.setMeasuredDimension(width, height);
  }
}
