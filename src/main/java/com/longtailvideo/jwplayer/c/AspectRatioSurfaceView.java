/*
 * Sizes a SurfaceView to a video's shape: onMeasure starts from the size the parent allows, then
 * uses fixedWidth and fixedHeight if both are nonzero, or else reshapes the view to the stored
 * width/height ratio. The ratio setters request a new layout, so each change reaches onMeasure on
 * the next measure pass.
 */
package com.longtailvideo.jwplayer.c;

import android.content.Context;
import android.view.SurfaceView;

public final class AspectRatioSurfaceView extends SurfaceView {
  // Fixed width and height; used instead of the measured size when both are set
  public int fixedWidth;
  public int fixedHeight;
  // Video width/height ratio
  private float widthHeightRatio;
  // Fill mode: scale so the view is completely covered
  private boolean fillMode;

  public AspectRatioSurfaceView(Context context) {
    super(context);
  }

  public final void setVideoWidthHeightRatio(float ratio) {
    if(this.widthHeightRatio != ratio) {
      this.widthHeightRatio = ratio;
      this.requestLayout();
    }

  }

  public final void setFillVideoMode(float ratio) {
    // Nothing in this class clears fillMode again, so later plain ratio changes still fill.
    this.fillMode = true;
    this.setVideoWidthHeightRatio(ratio);
  }

  @Override
  protected final void onMeasure(int width, int heightMeasureSpec) {
    super.onMeasure(width, heightMeasureSpec);
    width = this.getMeasuredWidth();
    int height = this.getMeasuredHeight();
    boolean hasFixedSize;
    if(this.fixedWidth != 0 && this.fixedHeight != 0) {
      hasFixedSize = true;
    } else {
      hasFixedSize = false;
    }

    if(hasFixedSize) {
      width = this.fixedWidth;
      height = this.fixedHeight;
    } else if(this.widthHeightRatio != 0.0F) {
      float viewRatio = (float)width / (float)height;
      // Example for a 1000x500 view and ratio 1.5: viewRatio is 2.0 and ratioDiff is -0.25, so the
      // fitting branch narrows width to 750, while fill mode keeps width and raises height to 666;
      // ratio differences within 0.01 leave the measured size unchanged.
      float ratioDiff = this.widthHeightRatio / viewRatio - 1.0F;
      if(this.fillMode) {
        if(viewRatio >= this.widthHeightRatio) {
          height = (int)((float)width / this.widthHeightRatio);
        } else {
          width = (int)((float)height * this.widthHeightRatio);
        }
      } else if(ratioDiff > 0.01F) {
        height = (int)((float)width / this.widthHeightRatio);
      } else if(ratioDiff < -0.01F) {
        width = (int)((float)height * this.widthHeightRatio);
      }
    }

    this.setMeasuredDimension(width, height);
  }
}
