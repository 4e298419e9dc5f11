/*
 * Overlays an editable blank on each blank span of an exam text view so a learner can type fill-in
 * answers. setHtmlText first sizes all blanks from the widest expected answer, then passes the
 * HTML to the inner ExamTextView along with a layout listener. When that view reports its layout,
 * the listener reads the blank span bounds and places one single-line EditText on each. Every
 * other method reads or changes those EditTexts, and the array stays null until the listener has
 * run.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.MyLog;
import com.garsavel.online_study.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ExamBlankTextView extends FrameLayout{
	/**
	 * Renders the question text; blank positions come from its span bounds.
	 */
	private ExamTextView mTextView;
	/**
	 * One EditText per blank span, in the order the spans are returned; null until the first
	 * layout callback.
	 */
	private EditText [] mBlankViews;
	private Context mContext;
	private static final String TAG = "ExamBlankTextView";
	private ExamTextView.OnTextLayoutListener mOnTextLayoutListener;

	public ExamBlankTextView(Context context) {
		super(context);
		mContext = context;
		mTextView = new ExamTextView(mContext);
		// Rebuilds the blank array from the spans each time it runs. A blank whose right edge
		// would pass maxWidth moves to the start of its row: left 500, width 120 and maxWidth 600
		// give 620 > 600, so leftMargin becomes 0 while topMargin stays at the span top.
		mOnTextLayoutListener = new ExamTextView.OnTextLayoutListener() {
            @Override
            public void onLayouted(int maxWidth, int maxHeight, int baseLine, int lineCount) {
                ArrayList<RectF> rects = mTextView.getSpansBound(ExamTextView.SpanType.SPAN_TYPE_BLANK);
                int num = rects.size();
                mBlankViews = new EditText[num];
                Log.e(TAG, "===========setHtmlText, count: " + num);
                for (int i = 0; i < num; ++i) {
                    mBlankViews[i] = new EditText(mContext);
                    RectF rect = rects.get(i);
                    int w = Math.round(rect.width());
                    int h = Math.round(rect.height());
					Log.e(TAG, "width:"+w);
					MyLog.eLength("65546179164","-1-"+w);
					LayoutParams lp = new FrameLayout.LayoutParams(w, h);
					int l = (int)rect.left;
					int t = (int)rect.top;
					// 超出宽度时从行首开始
					if((l+ w) > maxWidth ){
						lp.leftMargin = 0;
						lp.topMargin =t;
					}else {
						lp.leftMargin = l ;
						lp.topMargin = t;
					}
					MyLog.eLength("65546179164","-2-"+lp.leftMargin+"-"+lp.topMargin);

					mBlankViews[i].setLayoutParams(lp);
                    // The size is given in px units, so 26 dp is converted to pixels first.
                    mBlankViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
							ScreenUtils.dp2px(mContext, 26));
					mBlankViews[i].setSingleLine();
                    mBlankViews[i].setBackgroundResource(R.drawable.exam_blank_line);
					MyLog.eLength("65546179164","-3-"+mBlankViews[i].getMeasuredWidth()+"-"+mBlankViews[i].getMeasuredHeight());
					addView(mBlankViews[i]);
                }
            }
        };
	}
	
	/**
	 * Gives every blank the width of the widest answer drawn at the default exam font size, plus
	 * an extra size from resources. For example, answers measuring 30 and 50 px with a 10 px extra
	 * give 60 for all blanks. An empty list sets 0, and null leaves the width unchanged.
	 */
	private void measureBlankWidth(ArrayList<String> answer) {
        if (answer == null) {
            return;
        }

		int size = mContext.getResources().getDimensionPixelOffset(R.dimen.exam_system_fill_blank_blank_extra_size);
		TextPaint paint = new TextPaint();
		float fontSize = ExamUtils.getExamTextViewDefaultFontSize(mContext);
		paint.setTextSize(fontSize);

		int maxWidth = 0;
        for (String string : answer) {
            int w = Math.round(paint.measureText(string)) + size;
            if (maxWidth < w) {
                maxWidth = w;
            }
        }

		mTextView.setBlankWidth(maxWidth);
	}
	
	public void setHtmlText(String htmlText, ArrayList<String> answer, ExamSystemDownloader downloader) {
		// The width must be set before the HTML is laid out, so the blank spans already have that
		// size.
		measureBlankWidth(answer);
        mTextView.setHtmlText(htmlText, downloader, mOnTextLayoutListener);
		addView(mTextView);
	}

	/**
	 * Returns the typed text in blank order, or null before the blanks exist.
	 */
	public String[] getBlankText() {
	    if (mBlankViews == null) {
	        return null;
	    }
		
		String [] str = new String[mBlankViews.length];
		for (int i = 0; i < mBlankViews.length; i++) {
			str[i] = mBlankViews[i].getText().toString();
		}
		return str;
	}

    /**
     * Makes the last blank show a Done key that clicks the given button; returning false leaves
     * the action unconsumed. Does nothing if called before the blanks are created.
     */
    public void setEditeTextInputState(Button btn){
	    if (mBlankViews == null) {
	        return;
	    } else if (mBlankViews.length == 0) {
	        return;
	    }

		mBlankViews[mBlankViews.length - 1].setImeOptions(EditorInfo.IME_ACTION_DONE);

		final Button button = btn;
		mBlankViews[mBlankViews.length - 1].setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					button.performClick();
					Log.i(TAG, "回车按钮-------------");
					return false;
				}
				return false;
			}
		});
    }

	/**
	 * Fills blank i with the string form of data item i, so data needs at least one item per
	 * blank.
	 */
	public void setBlankText(List <Object> data) {
		if(mBlankViews != null) {
			for (int i = 0; i < mBlankViews.length; i++) {
				mBlankViews[i].setText(data.get(i).toString());
			}
		}
	}

	public EditText[] getBlankTextViews() {
	    return mBlankViews;
	}
	
	/**
	 * Enables or disables this container and, once they exist, every blank.
	 */
	public void enable(boolean b) {
		setEnabled(b);
		if (mBlankViews == null) {
		    return;
		}
		
		for (int i = 0; i < mBlankViews.length; i++) {
			mBlankViews[i].setEnabled(b);
		}
	}
	
	public void setTextColors(int color) {
	    if (mBlankViews != null) {
		    for (int i = 0; i < mBlankViews.length; i++) {
		        if (mBlankViews[i] != null) {
		            mBlankViews[i].setTextColor(color);
		        }
		    }
	    }
	}
	
	public void clear() {
	    if (mBlankViews != null) {
            for (int i = 0; i < mBlankViews.length; i++) {
                mBlankViews[i].setText("");
            }
        }
	}
	/**
	 * Hides the soft keyboard for each blank's window before dropping all child views and
	 * releasing the text view.
	 */
	public void release(){
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mBlankViews != null) {
			for (EditText edit : mBlankViews) {
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			}
		}
	    removeAllViews();
	    if (mTextView != null) {
	        mTextView.release();
	    }

	}
}
