/*
 * Shows explanation text next to an image and moves the text that won't fit beside the image into
 * a second text view below. setText fixes the top text view's height to the image height plus one
 * line, rounded up to whole lines. After layout, calcText finds the line that crosses that height,
 * caps the top view's lines there and posts the rest of the text to the bottom view. Without an
 * image, all the text stays in the top view.
 */
package com.garsavel.online_study.view.ChineseStudy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.DynamicLayout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

/**
 * View to show 汉字的说解
 */
public class HanziExplainView extends RelativeLayout {
    private ImageView mImgView;
    private TextView mTopTextView;
    private TextView mBottomTextView;
    private String mText;
    private Bitmap mImage;

    public HanziExplainView(Context context) {
        super(context);
        init(context);
    }

    public HanziExplainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HanziExplainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.hanzi_study_hanzi_explain_view, this, true);
        mImgView = (ImageView) findViewById(R.id.hanzi_explain_view_image_view);
        mTopTextView = (TextView) findViewById(R.id.hanzi_explain_view_text_view_top);
        mBottomTextView = (TextView) findViewById(R.id.hanzi_explain_view_text_view_bottom);
    }

    /**
     * Scans the laid-out lines for the first one that starts inside the top view but ends below
     * it, and splits the text at that line's start.
     */
    private void calcText() {
        Rect rect = new Rect();

        int lineCount = mTopTextView.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            // A baseline of 0 comes from a line with no bounds yet, so it is skipped.
            if (mTopTextView.getLineBounds(i, rect) == 0) {
                continue;
            }

            // The getMaxLines check stops the split from being repeated when layout runs again.
            if (rect.top <= mTopTextView.getHeight()
                    && rect.bottom > mTopTextView.getHeight()
                    && mTopTextView.getMaxLines() != i) {
                mTopTextView.setMaxLines(i);
                if (mTopTextView.getLayout() instanceof StaticLayout) {
                    int pos = ((StaticLayout) mTopTextView.getLayout()).getLineStart(i);
                    // Position 0 or the end of the text would leave one view empty, so no split is
                    // made.
                    if (pos > 0 && pos < mTopTextView.getText().length()) {
                        final String text = mTopTextView.getText().toString().substring(pos);
                        // Posted so the bottom text is set after the current layout pass instead
                        // of during it.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                mBottomTextView.setText(text.toString().trim());
                                mBottomTextView.invalidate();
                            }
                        });
                    }
                } else if (mTopTextView.getLayout() instanceof DynamicLayout) {
                    int pos = ((DynamicLayout) mTopTextView.getLayout()).getLineStart(i);
                    if (pos > 0 && pos < mTopTextView.getText().length()) {
                        final String text = mTopTextView.getText().toString().substring(pos);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                mBottomTextView.setText(text.toString().trim());
                                mBottomTextView.invalidate();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Resets the line cap from any earlier split before new text is laid out.
     */
    public void setText(String text, Bitmap image) {
        mText = text;
        mImage = image;
        mTopTextView.setMaxLines(Integer.MAX_VALUE);
        if (mImage == null) {
            mTopTextView.setMinHeight(0);
            mTopTextView.setMaxHeight(Integer.MAX_VALUE);
            mTopTextView.setText(text.toString().trim());
            mImgView.setImageBitmap(null);
            mBottomTextView.setText("");
            requestLayout();
            return;
        }

        mImage.setDensity(getResources().getDisplayMetrics().densityDpi);
        int lineHeight = mTopTextView.getLineHeight();
        // Example: lineHeight 40 and image height 100 give 140; 140%40 is 20, so (40+140)/40*40 =
        // 160. An exact multiple such as 120 is kept.
        int height = lineHeight + mImage.getHeight();
        if (height % lineHeight != 0) {
            height = (lineHeight + height )/ lineHeight * lineHeight;
        }

        mImgView.setImageBitmap(mImage);
        mBottomTextView.setText("");

        mTopTextView.setHeight(height);
        mTopTextView.setText(mText.toString().trim());
        mTopTextView.setLineSpacing(10, 1.0f);

        // Top padding of the bottom view. With the example above it is 160-100-15 = 45.
        int top = height - mImage.getHeight() - 15;

        mBottomTextView.setPadding(getPaddingLeft(), top, getPaddingRight(),
                getPaddingBottom());
        mBottomTextView.setLineSpacing(10, 1.0f);

        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A split is only needed when an image takes up part of the top area.
        if (mImage != null) {
            calcText();
        }
    }
}
