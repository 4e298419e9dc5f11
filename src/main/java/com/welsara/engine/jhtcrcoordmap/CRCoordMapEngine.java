package com.welsara.engine.jhtcrcoordmap;

/**
 * Maps a point on a click-read page image, in bitmap pixels as ZoomView reports taps, to the
 * coordinate panel of that page's rects (x1 y1 x2 y2 in the page XML). The panel is panelWidth
 * units wide, taken from the booksize attribute of page.xml, and keeps the image's aspect ratio,
 * so both axes use the same factor. A panelWidth of 0 means the rects are in image pixels.
 */
public class CRCoordMapEngine {
	private final float mScale;

	public CRCoordMapEngine(int panelWidth, int picWidth) {
		if (panelWidth > 0 && picWidth > 0) {
			mScale = (float) panelWidth / picWidth;
		} else {
			mScale = 1f;
		}
	}

	public int getPanelX(int x) {
		return Math.round(x * mScale);
	}

	public int getPanelY(int y) {
		return Math.round(y * mScale);
	}
}
