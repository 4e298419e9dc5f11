/*
 * Draws one side of a matching question: a connector image pinned to the left or right edge with a
 * margin, and a content view, text or bitmap, placed below it. getContentCenterY gives the
 * content's vertical centre for drawing lines to it. release drops the bitmap of image content.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

class ExamLinkItemView extends RelativeLayout {
	private Context mContext;
	private String text;
	private View mContentView;
	private int mId;
	private boolean mLeft;
	private int TEXT_SIZE;

	private static final int TEXT_COLOR = 0xFF000000;

	public ExamLinkItemView(Context context, boolean left) {
		super(context);

		mContext = context;
		mLeft = left;
		TEXT_SIZE = (int) mContext.getResources().getDimension(R.dimen.exam_system_link_item_text_size);
		int margin = (int) mContext.getResources().getDimension(R.dimen.exam_system_link_item_margin);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (mLeft) {
			params.leftMargin = margin;
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		} else {
			params.rightMargin = margin;
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		}
		ImageView image = new ImageView(context);
		image.setLayoutParams(params);
		// The generated ID lets content views be placed BELOW the connector image.
		mId = View.generateViewId();
		image.setId(mId);
		if (mLeft) {
			image.setBackgroundResource(R.drawable.line_left);
		} else {
			image.setBackgroundResource(R.drawable.line_right);
		}
		addView(image);
	}

	/**
	 * @return String 选项内容
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text 选项内容
	 */
	public void setText(String text) {
		// Each call adds another view, and mContentView then refers to the newest one.
		this.text = text;

		TextView textview = new TextView(mContext);
		textview.setText(text);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_26));
		textview.setTextColor(TEXT_COLOR);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, mId);
		textview.setLayoutParams(params);
		if (mLeft) {
			textview.setBackgroundResource(R.drawable.item_1_nor);
			textview.setGravity(Gravity.CENTER);
		} else {
			textview.setBackgroundResource(R.drawable.item_2_nor);
			textview.setGravity(Gravity.CENTER);
		}
		addView(textview);
		mContentView = textview;
	}

	public void setBitmap(Bitmap bitmap) {
		ImageView imageView = new ImageView(mContext);
		if (bitmap != null) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();

			// Setting the bitmap density to the screen's dpi stops the system scaling it, so it
			// draws at its own pixel size.
			bitmap.setDensity(metrics.densityDpi);
		}
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, mId);
		imageView.setLayoutParams(params);
		if (mLeft) {
			imageView.setBackgroundResource(R.drawable.item_1_nor);
		} else {
			imageView.setBackgroundResource(R.drawable.item_2_nor);
		}
		addView(imageView);
		mContentView = imageView;
	}

	/**
	 * Needs setText or setBitmap first, since mContentView is null until then.
	 */
	public void setContentBackground(int resourceId) {
		mContentView.setBackgroundResource(resourceId);
	}

	public int getContentCenterY() {
		// In this view's coordinates; e.g. top 100 and height 60 give 130. Before layout both
		// values are 0.
		return mContentView.getTop() + mContentView.getHeight() / 2;
	}

	public void release() {
		removeAllViews();
		// Text content holds no bitmap, so only image content is cleared.
		if (mContentView != null && mContentView instanceof ImageView) {
			((ImageView) mContentView).setImageBitmap(null);
		}
	}
}
