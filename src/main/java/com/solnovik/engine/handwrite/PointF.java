package com.solnovik.engine.handwrite;

/**
 * A stroke point of BrushPath: a position plus the event time (ms) at which it was taken, so the
 * pen speed between two points can be worked out.
 */
public class PointF {
	public float x;
	public float y;
	public long time;

	public PointF(float x, float y) {
		this(x, y, 0);
	}

	public PointF(float x, float y, long time) {
		this.x = x;
		this.y = y;
		this.time = time;
	}

	/**
	 * Speed from the earlier point start to this one, in pixels per millisecond; 0 when no time
	 * passed between them.
	 */
	public float velocityFrom(PointF start) {
		long dt = time - start.time;
		if (dt <= 0) {
			return 0;
		}
		double dx = x - start.x;
		double dy = y - start.y;
		return (float) (Math.sqrt(dx * dx + dy * dy) / dt);
	}
}
