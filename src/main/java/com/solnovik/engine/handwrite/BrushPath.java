/*
 * Builds a smoothed ink stroke from touch samples and draws it on a Canvas. onTouchDown seeds five
 * point lists with the first sample. Each onTouchMove appends the raw sample to list 0 and, to
 * lists 1 to 4, side points offset perpendicular to the stroke by one and two times a
 * speed-dependent width. onTouchUp appends the end sample to all five. setPath turns each list
 * into quadratic curves in one shared Path, which drawPath paints and getPath returns; a stroke
 * with no moves becomes a small oval instead.
 */
package com.solnovik.engine.handwrite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;

public class BrushPath {

	/**
	 * Index 0 holds raw samples, 1 and 2 lie on one side of the stroke and 3 and 4 on the other;
	 * onTouchDown, onTouchUp and clear update all five together, so setPath can read element 0 of
	 * each list whenever list 0 is non-empty.
	 */
	private ArrayList<ArrayList<PointF>> mPath;
	private RectF rect;
	private final float maxStrokeWidth = 3, minStrokeWidth = 1.2f;
	private final static float VELOCITY_FILTER_WEIGHT = 0.5f;
	private final static float HALF_PAINT_WIIDTH = 3.0f;
	private final static float MAX_VELOCITY = 6;
	/**
	 * Smoothed speed of the previous move sample; reset to 0 in onTouchUp so each stroke's filter
	 * starts from rest.
	 */
	private float lastVelocity = 0;
	private float width = 0.5f;

	private Path path;
	/**
	 * Set by any move after onTouchDown; getPath uses it to choose between the oval dot and the
	 * curves.
	 */
	private boolean isMove = false;
	private Paint mPaint = null;

	public BrushPath() {

		rect = new RectF();
		path = new Path();
		mPath = new ArrayList<ArrayList<PointF>>();
		mPath.add(new ArrayList<PointF>());
		mPath.add(new ArrayList<PointF>());
		mPath.add(new ArrayList<PointF>());
		mPath.add(new ArrayList<PointF>());
		mPath.add(new ArrayList<PointF>());

	}

	/**
	 * 用贝塞尔曲线
	 */
	private void setPath() {
		// The path is reused across redraws, so it is rebuilt from scratch; after clear, list 0 is
		// empty and the path stays empty.
		path.reset();
		if (mPath.get(0).isEmpty()) {
			return;
		}

		PointF oldPoint = new PointF(0, 0);
		for (int j = 0; j < mPath.size(); j++) {

			oldPoint = mPath.get(j).get(0);
			path.moveTo(oldPoint.x, oldPoint.y);

			// Each step uses point i-1 as control and the midpoint of i-1 and i as end, so
			// segments join smoothly. For four points p0..p3 this gives moveTo p0, quadTo(p1,
			// mid(p1,p2)), lineTo p3; with three or fewer points the loop is skipped and only
			// moveTo and lineTo remain.
			for (int i = 2; i < mPath.get(j).size() - 1; i++) {
				PointF prevPointT = mPath.get(j).get(i - 1);
				PointF curPointF = mPath.get(j).get(i);
				oldPoint = mPath.get(j).get(i - 1);
				float mx = (oldPoint.x + curPointF.x) / 2;
				float my = (oldPoint.y + curPointF.y) / 2;

				path.quadTo(prevPointT.x, prevPointT.y, mx, my);
			}
			path.lineTo(mPath.get(j).get(mPath.get(j).size() - 1).x,
					mPath.get(j).get(mPath.get(j).size() - 1).y);

		}
	}

	private float[] getControlPoint(PointF p0, PointF p1, PointF p2, PointF p3) {
		float x0 = p0.x;
		float x1 = p1.x;
		float x2 = p2.x;
		float x3 = p3.x;

		float y0 = p0.y;
		float y1 = p1.y;
		float y2 = p2.y;
		float y3 = p3.y;

		// 求控制点
		double cx0 = (x0 + x1) / 2, cx1 = (x1 + x2) / 2, cx2 = (x2 + x3) / 2;
		double cy0 = (y0 + y1) / 2, cy1 = (y1 + y2) / 2, cy2 = (y2 + y3) / 2;

		/* a = p[i-1]到p[i]的直线距离 */
		/* b = p[i]到p[i+1]的直线距离 */
		/* c = p[i+1]到p[i+2]的直线距离 */
		/* L1 = cL[i-1] = [i, i-1]的中间点 */
		/* L2 = cL[i] = [i, i+1]的中间点 */
		/* L3 = cL[i+1] = [i+1, i+2]的中间点 */
		double a = Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0)
				* (y1 - y0));
		double b = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1)
				* (y2 - y1));
		double c = Math.sqrt((x3 - x2) * (x3 - x2) + (y3 - y2)
				* (y3 - y2));
		double dm = a / (a + b);
		double dn = b / (b + c);

		cx0 = (x1 + x0) / 2;
		cy0 = (y1 + y0) / 2;
		cx1 = (x2 + x1) / 2;
		cy1 = (y2 + y1) / 2;
		cx2 = (x3 + x2) / 2;
		cy2 = (y3 + y2) / 2;

		double L1X = cx0 + (cx1 - cx0) * dm;
		double L1Y = cy0 + (cy1 - cy0) * dm;
		double L2X = cx1 + (cx2 - cx1) * dn;
		double L2Y = cy1 + (cy2 - cy1) * dn;

		double k = 0.5;

		double m1X = L1X + (cx1 - L1X) * k;
		double m1Y = L1Y + (cy1 - L1Y) * k;
		double m2X = L2X + (cx1 - L2X) * k;
		double m2Y = L2Y + (cy1 - L2Y) * k;

		float[] controlPoint = new float[4];
		controlPoint[0] = (float) (m1X + x1 - m1X);
		controlPoint[1] = (float) (m1Y + y1 - m1Y);
		controlPoint[2] = (float) (m2X + x2 - m2X);
		controlPoint[3] = (float) (m2Y + y2 - m2Y);

		return controlPoint;

	}

	public Path getPath() {

		// A tap has only the down and up samples, so it is drawn as an oval in rect, which
		// onTouchUp placed 2 px around the up point.
		if (!isMove) {
			path.reset();
			path.addOval(rect, Path.Direction.CW);
			return path;
		}
		setPath();
		// A copy is returned because the shared path is rebuilt on the next draw.
		return new Path(path);
	}

	public void drawPath(Canvas canvas, Paint paint) {
		setPath();
		canvas.drawPath(path, paint);

	}

	public void onTouchDown(float x, float y, long downStartTime) {
		this.isMove = false;
		for (int i = 0; i < mPath.size(); i++) {
			mPath.get(i).clear();
			mPath.get(i).add(new PointF(x, y, downStartTime));
		}

	}

	public void onTouchUp(float x, float y, long downStartTime) {

		for (int i = 0; i < mPath.size(); i++) {
			mPath.get(i).add(new PointF(x, y, downStartTime));
		}

		if (!isMove) {
			int m = 2;
			rect.left = x + m;
			rect.top = y + m;
			rect.right = x - m;
			rect.bottom = y - m;
		}
		width = 0.5f;
		lastVelocity = 0;
	}

	public void onTouchMove(float x, float y, long downStartTime) {

		isMove = true;
		mPath.get(0).add(new PointF(x, y, downStartTime));
		PointF point = mPath.get(0).get(mPath.get(0).size() - 1);
		PointF point2 = mPath.get(0).get(mPath.get(0).size() - 2);
		// Angle from the newest sample back to the previous one; addPoint places side points at
		// this angle plus and minus 90 degrees.
		double rad = getRad(point, point2);
		float velocity = point.velocityFrom(point2);

		// Averages the new speed with the last at weight 0.5, e.g. raw 4 after 2 gives 3, which
		// damps sudden width jumps.
		velocity = VELOCITY_FILTER_WEIGHT * velocity + (1 - VELOCITY_FILTER_WEIGHT) * lastVelocity;

		width = strokeWidth(velocity);
		lastVelocity = velocity;
		addPoint(point, rad, width);
	}

	private void addPoint(PointF point, double rad, float newPaintWidth) {
		PointF pointT;
		pointT = this.getOnCerclePoint(point, (float) 1 * newPaintWidth, rad
				- Math.PI / 2);
		mPath.get(1).add(pointT);
		pointT = this.getOnCerclePoint(point, (float) 2 * newPaintWidth, rad
				- Math.PI / 2);
		mPath.get(2).add(pointT);
		pointT = this.getOnCerclePoint(point, (float) 1 * newPaintWidth, rad
				+ Math.PI / 2);
		mPath.get(3).add(pointT);
		pointT = this.getOnCerclePoint(point, (float) 2 * newPaintWidth, rad
				+ Math.PI / 2);
		mPath.get(4).add(pointT);
	}

	public void clear() {
		for (int i = 0; i < mPath.size(); i++) {

			mPath.get(i).clear();
		}
	}

	/**
	 * Distance truncated to an int, e.g. (0,0) to (3,4) gives 5.
	 */
	public int getLen(PointF point1, PointF point2) {
		return (int) Math.sqrt(Math.pow((point1.x - point2.x), 2)
				+ Math.pow((point1.y - point2.y), 2));
	}

	// 求圆上的点(pointT为圆心 r为半径 rad弧度)
	private PointF getOnCerclePoint(PointF pointT, float r, double rad) {
		PointF point = new PointF(0, 0);

		point.x = pointT.x + (float) (r * Math.cos(rad));
		point.y = pointT.y + (float) (r * Math.sin(rad));

		return point;
	}

	// 求两点之间的弧度
	protected double getRad(PointF point1, PointF point2) {
		// acos of dx/len only yields 0 to pi, so the angle is negated when point2 lies above
		// point1 (smaller y); coincident points return 0 instead of dividing by zero.
		float y = point2.y - point1.y;
		float x = point2.x - point1.x;
		double lenSquared = Math.pow(x, 2) + Math.pow(y, 2);
		float len = (float) Math.sqrt(lenSquared);
		if (len == 0) {
			return 0;
		}
		float cos = x / len;
		float rad = (float) Math.acos(cos);
		if (point2.y < point1.y) {
			rad *= -1;
		}
		return rad;
	}

	public float strokeWidth(float velocity) {

		// Width falls linearly from 3 at speed 0 to 0 at speed 6 and is floored at 1.2: speed 3
		// gives 1.5, speed 4 gives 1.0, which is raised to 1.2.
		float newPaintWidth = maxStrokeWidth - velocity / MAX_VELOCITY
				* maxStrokeWidth;

		if (newPaintWidth < minStrokeWidth)
			newPaintWidth = minStrokeWidth;
		return newPaintWidth;
	}

	@SuppressWarnings("unused")
	private void setPaintAlpha(float velocity) {
		int newAlpha = (int) (255 - (velocity / MAX_VELOCITY) * 255);
		mPaint.setAlpha(newAlpha);
	}
}
