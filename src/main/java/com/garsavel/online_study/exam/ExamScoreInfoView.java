/*
 * Draws the sheet_draft nine-patch stretched over the whole view. onMeasure falls back to the
 * drawable's intrinsic size on any axis the parent leaves unspecified and otherwise keeps the
 * offered size. onDraw stretches the drawable to the current view size each time before drawing.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.garsavel.online_study.nearme.gamecenter.R;

class ExamScoreInfoView extends View {
  private NinePatchDrawable mBkgrd;
  private static final String TAG = "ExamScoreInfoView";
  
  public ExamScoreInfoView(Context context)
  {
    super(context);
    init(context);
  }
  
  public ExamScoreInfoView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }
  
  public ExamScoreInfoView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init(context);
  }
  
  private void init(Context context)
  {
    // The cast requires the resource to be a nine-patch; any other drawable type throws
    // ClassCastException here.
    mBkgrd = (NinePatchDrawable)context.getResources().getDrawable(R.drawable.sheet_draft);
  }
  
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    if (mBkgrd != null)
    {
      int wMode = View.MeasureSpec.getMode(widthMeasureSpec);
      int width = View.MeasureSpec.getSize(widthMeasureSpec);
      int hMode = View.MeasureSpec.getMode(heightMeasureSpec);
      int height = View.MeasureSpec.getSize(heightMeasureSpec);
      Log.e(TAG,"onMeasure, =========wMode: "+wMode+", hMode: "+hMode);

      // UNSPECIFIED uses the nine-patch's intrinsic size. EXACTLY and AT_MOST both take the given
      // size as is.
      if (wMode == View.MeasureSpec.UNSPECIFIED) {
        width = mBkgrd.getIntrinsicWidth();
      }
      if (hMode == View.MeasureSpec.UNSPECIFIED) {
        height = mBkgrd.getIntrinsicHeight();
      }
      Log.e(TAG,"onMeasure, =========width: "+width+", height: "+height);
      // E.g. an UNSPECIFIED width with a 320px-wide nine-patch and an AT_MOST 800 height measure
      // as 320 x 800.
      setMeasuredDimension(width, height);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
  
  public void onDraw(Canvas canvas)
  {
    if (mBkgrd != null) {
      // Bounds are reset on every draw so the drawable follows size changes.
      mBkgrd.setBounds(0, 0, getWidth(), getHeight());
      mBkgrd.draw(canvas);
    }
    super.onDraw(canvas);
  }
}
