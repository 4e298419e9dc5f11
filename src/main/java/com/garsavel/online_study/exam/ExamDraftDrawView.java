package com.garsavel.online_study.exam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger drawing canvas of the draft pad (ExamDraftView) and of the drawing layers of ExamToolsView
 * and RightExamTools. Strokes go into a bitmap the size of the view. The pencil draws a thin dark
 * line, the marker (setBrush(true)) a wide half-transparent one, and the eraser clears pixels.
 * While disabled it takes no touches, so they reach the views below.
 */
public class ExamDraftDrawView extends View {
	private static final float PENCIL_WIDTH = 4f;
	private static final float MARKER_WIDTH = 24f;
	private static final float ERASER_WIDTH = 40f;

	private int mWidth = 0;
	private int mHeight = 0;
	private boolean mExtended = false;
	private boolean mEnabled = true;
	private boolean mEraser = false;
	private boolean mBrush = false;
	private boolean mTransparent = false;

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath = new Path();
	private Paint mPaint = new Paint();
	private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	private float mLastX;
	private float mLastY;

	public ExamDraftDrawView(Context context) {
		super(context);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		updatePaint();
	}

	/**
	 * Fixed size of the draft sheet; extend() doubles its height. Without this call the view takes
	 * the size its layout gives it.
	 */
	public void setDimensions(int width, int height) {
		mWidth = width;
		mHeight = height;
		requestLayout();
	}

	public void enable(boolean enable) {
		mEnabled = enable;
	}

	public void setEraser(boolean eraser) {
		mEraser = eraser;
		updatePaint();
	}

	public void setBrush(boolean brush) {
		mBrush = brush;
		updatePaint();
	}

	/**
	 * A transparent view shows what lies below it; otherwise the sheet is white.
	 */
	public void setTransparent(boolean transparent) {
		mTransparent = transparent;
		invalidate();
	}

	public void clear() {
		if (mBitmap != null) {
			mBitmap.eraseColor(Color.TRANSPARENT);
		}
		mPath.reset();
		invalidate();
	}

	public boolean isExtended() {
		return mExtended;
	}

	public void extend() {
		mExtended = true;
		requestLayout();
	}

	public void release() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		mCanvas = null;
	}

	private void updatePaint() {
		if (mEraser) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			mPaint.setColor(Color.BLACK);
			mPaint.setStrokeWidth(ERASER_WIDTH);
		} else if (mBrush) {
			mPaint.setXfermode(null);
			mPaint.setColor(Color.argb(0x80, 0xff, 0xd0, 0x00));
			mPaint.setStrokeWidth(MARKER_WIDTH);
		} else {
			mPaint.setXfermode(null);
			mPaint.setColor(Color.argb(0xff, 0x30, 0x30, 0x30));
			mPaint.setStrokeWidth(PENCIL_WIDTH);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mWidth > 0 && mHeight > 0) {
			setMeasuredDimension(mWidth, mExtended ? mHeight * 2 : mHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0) {
			return;
		}
		// The old strokes are copied into the new bitmap, so extending keeps what was drawn.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			mBitmap.recycle();
		}
		mBitmap = bitmap;
		mCanvas = canvas;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mTransparent) {
			canvas.drawColor(Color.WHITE);
		}
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		}
		if (!mEraser) {
			canvas.drawPath(mPath, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnabled || mCanvas == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.reset();
			mPath.moveTo(x, y);
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
			mLastX = x;
			mLastY = y;
			// The eraser works on the bitmap at once; pen strokes go in when the finger lifts.
			if (mEraser) {
				mCanvas.drawPath(mPath, mPaint);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPath.lineTo(x, y);
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}
}
