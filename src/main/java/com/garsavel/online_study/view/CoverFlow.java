/*
 * Gallery that shrinks each child and pushes it down the farther its center lies from the
 * gallery's center, draws the selected child on top, and selects a tapped child. Both drawing
 * paths use the offset from calculateOffsetOfCenter. On API 15 and below the scale matrix is
 * returned as a static transformation; on newer releases drawChild builds it into mMatrix and
 * concatenates it onto the canvas. A tap picks the hit child nearest the center, selects it and
 * sends its adapter position to the handler given by setMsgHandler.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/***
 * 一个带缩放效果的画廊，子View离中心越远显示越小，点击图片可选中该图片。
 *
 */
public class CoverFlow extends Gallery {

    private Camera mCamera = new Camera();
    private int mMaxRotationAngle = 60;
    private int mMaxZoom = -200;
    private Matrix mMatrix = new Matrix();
    private static final float ZOOM_MAX = 1.22f;//放大比例

    private static final int OFFSET_POWER_Y = 100;//垂直方向上，放大的偏移量

    public CoverFlow(Context context) {
        super(context);
        // Needed so that getChildStaticTransformation is called for each child; only the
        // three-argument constructor also turns on the custom drawing order.
        this.setStaticTransformationsEnabled(true);
    }
    
    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setStaticTransformationsEnabled(true);
        this.setChildrenDrawingOrderEnabled(true);
    }

    public int getMaxRotationAngle() {
        return mMaxRotationAngle;
    }

    public void setMaxRotationAngle(int maxRotationAngle) {
        mMaxRotationAngle = maxRotationAngle;
    }

    public int getMaxZoom() {
        return mMaxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        mMaxZoom = maxZoom;
    }
    
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
    	int selectPos = getSelectedItemPosition() - getFirstVisiblePosition();//获取选择的子View在所有可见Child当中的位置
    	if(selectPos < 0){//如果没找到，则就返回默认顺序
    		return i;
    	}
    	
    	// Children left of the selected one keep their order, and from the selected one on the
    	// order is reversed, so the selected child is drawn last and overlaps its neighbours. With
    	// 5 children and selectPos 2, i = 0..4 yields 0, 1, 4, 3, 2.
    	if (i < selectPos) {
    		return i;
    	} else if (i >= selectPos) {
    		return selectPos + (childCount - 1) - i;
    	} else {
    		return i;
    	}
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
    	// Newer releases scale in drawChild instead, so the two paths never both apply to one
    	// child.
    	if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
    		return false;
		}
    	
    	final float adjustValue = calculateOffsetOfCenter(child);
    	
    	t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        transformImageBitmap(child, t, adjustValue);
        return true;
    }
    
    private int getCenterOfCoverflow() {
        // Horizontal midpoint of the content area: with width 800 and padding 20 on each side,
        // (800 − 40) / 2 + 20 = 400.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2+ getPaddingLeft();
    }
    
    private int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }
    /**
     * Fills mMatrix for drawChild, which works in the parent's coordinates, so the pivot x adds
     * child.getLeft(); the scale and downward shift match transformImageBitmap.
     */
    private void transformImage(View child, float offset){
    	float adjustValue = Math.abs(offset);
    	mCamera.save();
    	
    	final int rotateX = child.getLeft() + (child.getMeasuredWidth() >> 1);//获取绘制子Viewimage的水平中心点
        final int rotateY = child.getMeasuredHeight() >> 1;
        
        mCamera.translate(0, 0, OFFSET_POWER_Y);
        float scale = ZOOM_MAX - adjustValue;
        mCamera.getMatrix(mMatrix);
        
        // Scale is 1.22 at the center and 0.22 at |offset| 1. setScale replaces the whole matrix,
        // and the two translations then make the scale pivot on the child's center and move the
        // child down by |offset| × 100 px.
        mMatrix.setScale(scale, scale);
        
        //将默认的与屏幕成像与中心进行调整
        mMatrix.preTranslate(-rotateX, -rotateY);
        mMatrix.postTranslate(rotateX, rotateY + adjustValue * OFFSET_POWER_Y);
        
        mCamera.restore();
    }
    
    /**
     * Applies the same scaling to the static transformation's matrix. The framework applies that
     * matrix in the child's own coordinates, so the pivot is half the measured width with no left
     * offset.
     */
    private void transformImageBitmap(View child, Transformation t, float adjustValue) {
        mCamera.save();
        float adjust = Math.abs(adjustValue);
        final Matrix imageMatrix = t.getMatrix();
        final int imageHeight = child.getMeasuredHeight();
        final int rotateX = child.getMeasuredWidth() >> 1;//get children center x
        final int rotateY = (imageHeight) >> 1;
        
        mCamera.translate(0.0f, 0.0f, OFFSET_POWER_Y);
        
        float zoomAmount = ZOOM_MAX - adjust;
        
        mCamera.getMatrix(imageMatrix);
        
        imageMatrix.setScale(zoomAmount, zoomAmount);
        imageMatrix.preTranslate(-rotateX, -rotateY);
        imageMatrix.postTranslate(rotateX, rotateY + OFFSET_POWER_Y * adjust);
        
        mCamera.restore();
    }

	protected float calculateOffsetOfCenter(View view) {
        final int coverFlowCenter = getCenterOfCoverflow();
        final int childCenter = getCenterOfView(view);
        // Signed distance of the child's center from the gallery center, in units of half the
        // width. With center 400, a child center of 600 gives 0.5, which scales the child to 0.72
        // and shifts it down 50 px; values beyond ±1 are clamped.
        float offset = (childCenter - coverFlowCenter) / (coverFlowCenter * 1.0f);
        return Math.max(Math.min(offset, 1), -1);//缩放系数处理，只能是－１～１的值
    }

	@Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    	if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
    		return super.drawChild(canvas, child, drawingTime);
		}
        final float adjustValue = calculateOffsetOfCenter(child);
        transformImage(child, adjustValue);
        int saveCount = canvas.save();
        canvas.concat(mMatrix);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saveCount);
        return more;
    }
    
    /**
     * Only a child lying right of 0 and not past getWidth() can be tapped, so partly clipped
     * children at the edges are ignored.
     */
    private boolean rectIsValid(Rect rect){
    	if(rect.left < 0){
    		return false;
    	}
    	
    	if(rect.right > getWidth()){
    		return false;
    	}
    	return true;
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
    	int[] selectIndex = new int[2];
    	int childCount = getChildCount();
    	Rect rect = new Rect();
    	BookCoverImageView selectView = null;
    	// Hit testing uses layout bounds, not the scaled bounds seen on screen. Every child is
    	// cast to BookCoverImageView, so the adapter must supply only that type.
    	int x = (int) e.getX(), y = (int) e.getY();
    	
    	//这里有必要对所有item都要进行判断吗？可以判断选择item的附近的两个？
    	int viewIndex = 0;
    	selectIndex[0] = -1;
    	selectIndex[1] = -1;
    	
    	for (; viewIndex < childCount ; viewIndex++) {
    		BookCoverImageView child = (BookCoverImageView) getChildAt(viewIndex);
			rect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
			if (rect.contains(x, y) && rectIsValid(rect)) {
				selectIndex[0] = viewIndex;
				break;
			}
		}
    	
    	// 重叠时可能有第二个子View也包含点击点
    	if (selectIndex[0] != -1) {
    		for (viewIndex = selectIndex[0] + 1; viewIndex < childCount; viewIndex++) {
    			BookCoverImageView child = (BookCoverImageView) getChildAt(viewIndex);
    			rect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
    			if (rect.contains(x, y) && rectIsValid(rect)) {
    				selectIndex[1] = viewIndex;
    				break;
    			}
    		}
    	}
    	
    	if (selectIndex[0] != -1 && selectIndex[1] == -1) {
			selectView = (BookCoverImageView) getChildAt(selectIndex[0]);
		}else if(selectIndex[0] != -1 && selectIndex[1] != -1){
			BookCoverImageView childView1 = (BookCoverImageView) getChildAt(selectIndex[0]);
			BookCoverImageView childView2 = (BookCoverImageView) getChildAt(selectIndex[1]);
			float zoomValue1 = calculateOffsetOfCenter(childView1);
			float zoomValue2 = calculateOffsetOfCenter(childView2);
			
			// With two hits, the child whose center is nearer the gallery center wins, which is
			// the one drawn larger.
			selectView = Math.abs(zoomValue1) < Math.abs(zoomValue2) ? childView1 : childView2;
		}
    	
    	if (selectView != null) {
    		// mHandler is used without a null check, so setMsgHandler must be called before the
    		// first tap that hits a child; the message carries what 1 and the adapter position in
    		// arg1.
    		setSelection(getPositionForView(selectView));
    		
    		Message msg = Message.obtain();
    		msg.what = 1;
    		msg.arg1 = getPositionForView(selectView);
    		msg.obj = null;
    		mHandler.sendMessage(msg);
		}
    	
    	return true;
    }
    
    private Handler mHandler;
    
    public void setMsgHandler(Handler handle){
    	mHandler = handle;
    }
}
