/*
 * Builds a fill-in exercise view on top of an ExamTextView that renders the question HTML. When
 * that text view reports its layout, the listener overlays one clickable blank cell at the bounds
 * of each matching span and then flows the candidate tiles into rows below the text. Tapping a
 * blank moves focus to it. Tapping a candidate writes its text into the focused blank and moves
 * focus to the next blank, wrapping back to the first. setHtmlText supplies the candidate list and
 * starts that layout, and the getters, setters, clear and enable act on the blanks created at that
 * point.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavel.online_study.exam.ExamTextView.SpanType;
import com.garsavel.online_study.exam.view.CursorTextView;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ExamMappingTextView extends FrameLayout {
    
    /**
     * Values for setHtmlText's type argument; 0 picks mapping spans sized by setCandiateWidth, and
     * any other value, including 1, picks blank spans sized by setBlankWidth.
     */
    public static final int MODE_MAPPING_CHOICE = 0;
    public static final int MODE_COMP_SENTENCE = 1;
    
    private static final String TAG = "ExamMappingTextView";
    
    /**
     * Never drawn with; it measures candidate text at 28dp, supplies the candidate text size, and
     * its blue color is reused as the blanks' text color.
     */
    private TextPaint mPaint;
    private ExamTextView mTextView;
    private int mCandiateMarginTop;
    private int mItemSpace;
    private int mCandiateTextSize;
    private ArrayList<String> mCandiateList;

    /**
     * Filled in list order but skipping empty strings, so trailing entries stay null when the list
     * holds empty items.
     */
    private TextView[] mCandiateView;
    private CursorTextView[] mBlanks;
    /**
     * The currently focused blank; every focus change keeps it equal to mBlanks[mFocusBlank].
     */
    private CursorTextView mBlank;
    private SpanType mBlankSpanType = SpanType.SPAN_TYPE_MAPPING;
    private int mFocusBlank = 0;
    private ArrayList<String> mAnswerText;

    private Context mContext;
    private ExamTextView.OnTextLayoutListener mOnTextLayoutListener;
    private ExamTextView.OnTextLayoutListener mParentOnTextLayoutListener;
    
    private int mPaddinghorizontal;
    private int mPaddingVertical;
    /**
     * Read only when addBlankView runs inside the layout callback, so it must be set before that
     * callback fires.
     */
    private boolean isLianCiChengju;//是不是连词成句的选项

    public void setLianCiChengju(boolean flag){
    	isLianCiChengju = flag;
    }

	public ExamMappingTextView(Context context) {
		super(context);
		init(context);
	}

    private void init(Context context) {
        mContext = context;
        initDimensions();
        mPaint = new TextPaint();
        mPaint.setTextSize(ScreenUtils.dp2px(context, 28));
        mPaint.setColor(Color.BLUE);
        mTextView = new ExamTextView(context);
        // Runs the build in a fixed order: blanks first, then candidates, then the answer spans,
        // and only then the parent's listener, so the parent sees a fully built view.
        mOnTextLayoutListener = new ExamTextView.OnTextLayoutListener() {
            @Override
            public void onLayouted(int left, int top, int width, int height) {
            	addBlankView();
            	// Candidates start below the rendered text, e.g. height 400 and a top margin of 20
            	// put the first row at y=420.
            	int h = height+mCandiateMarginTop;
            	addCandiateView(0, h, width);
            	mAnswerText = mTextView.getSpansText(SpanType.SPAN_TYPE_MAPPING);
                
            	if (mParentOnTextLayoutListener != null) {
                    mParentOnTextLayoutListener.onLayouted(left, top, width, height);
                }
            }
        };
    }
    
    private void initDimensions() {
        Resources res = mContext.getResources();
    	
    	//分辨率适配..
    	
    	mCandiateTextSize = (int) res.getDimension(R.dimen.exam_system_mapping_candiate_text_size);
    	mCandiateMarginTop = (int)res.getDimension(R.dimen.exam_system_mapping_candiate_top_margin);
    	mItemSpace = (int)res.getDimension(R.dimen.exam_system_mapping_candiate_item_space);
    	mPaddinghorizontal = (int)res.getDimension(R.dimen.exam_system_mapping_candiate_padding_horizontal);
    	mPaddingVertical = (int)res.getDimension(R.dimen.exam_system_mapping_candiate_padding_vertical);
   
    }
    
    /**
     * Creates one CursorTextView per span rectangle and wraps it with "(" and ")" in a horizontal
     * LinearLayout. That row is placed at the rectangle's position inside this FrameLayout, and
     * the first blank starts focused.
     */
    private void addBlankView() {
        ArrayList<RectF> blankRects = mTextView.getSpansBound(mBlankSpanType);
        OnClickListener blankListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	
                // Only the clicked blank matches, so focus moves from the old blank to it and the
                // index is kept in step.
                for (int j = 0; j < mBlanks.length; j++) {
                	if(v==mBlanks[j]){
                        mFocusBlank = j;
                        mBlank.setFocus(false);
                        mBlanks[j].setFocus(true);
                        mBlank = mBlanks[j];
                	}
				}
            }
            
        };
        int blankCount = blankRects.size();
        
        mBlanks = new CursorTextView[blankCount];
        for (int i = 0; i < blankCount; i++) {
        	mBlanks[i] = new CursorTextView(mContext);
            if (i == 0) {
                mBlank = mBlanks[i];
                mBlank.setFocus(true);
            }
            RectF rect = blankRects.get(i);
            
            // Size is rounded but the margins below are truncated, e.g. left 10.7 and width 80.6
            // give leftMargin 10 and width 81.
            int w = Math.round(rect.width());
            int h = Math.round(rect.height());
            
            //linear layout params
            LinearLayout.LayoutParams tvBlankParams = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.WRAP_CONTENT,
            		LinearLayout.LayoutParams.MATCH_PARENT);
            //frame layout params
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
            params.leftMargin = (int) rect.left;
            // Lifts the cell 5px above the span's top edge.
            params.topMargin = (int) rect.top-5;

        	
        	mBlanks[i].setLayoutParams(tvBlankParams);
        	mBlanks[i].setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
            mBlanks[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_26));
            mBlanks[i].setTextColor(mPaint.getColor());
            // Four spaces give an empty blank some width; clear() restores the same placeholder.
            mBlanks[i].setText("    ");
            mBlanks[i].setOnClickListener(blankListener);
            
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);
            layout.setLayoutParams(params);
            
            TextView leftTV = new TextView(mContext);
            TextView rightTV = new TextView(mContext);
            leftTV.setLayoutParams(tvBlankParams);
            rightTV.setLayoutParams(tvBlankParams);
            leftTV.setText("(");
        	rightTV.setText(")");
        	leftTV.setGravity(Gravity.CENTER);
			rightTV.setGravity(Gravity.CENTER);
			leftTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_26));
			rightTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_26));

            leftTV.setTextColor(Color.BLACK);
            rightTV.setTextColor(Color.BLACK);
            layout.addView(leftTV);
            layout.addView(mBlanks[i]);
            layout.addView(rightTV);
            if (!isLianCiChengju){//添加左右括号的显示
            	leftTV.setVisibility(View.VISIBLE);
            	rightTV.setVisibility(View.VISIBLE);
            }else{
            	leftTV.setVisibility(View.GONE);
            	rightTV.setVisibility(View.GONE);
            }
            addView(layout);
                                                                                                          
        }
    }

    /**
     * Places candidate tiles left to right in horizontal LinearLayout rows added to this
     * FrameLayout, starting at top. A tile that would push the row past maxWidth starts a new row
     * instead.
     */
    private void addCandiateView(int leftMargin, int top, int maxWidth) {
        OnClickListener candiateClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the clicked candidate's text into the focused blank, then advances focus
                // modulo the blank count, e.g. with 3 blanks focus 2 moves to 0.
                for (int j = 0; j < mCandiateList.size(); j++) {
                	if(v==mCandiateView[j]){
                        CursorTextView answer = mBlanks[mFocusBlank];
                        answer.setText(((TextView) v).getText().toString()); 
                        answer.setFocus(false);
                        mFocusBlank++;
                        mFocusBlank %= mBlanks.length;
                        mBlanks[mFocusBlank].setFocus(true);
                        mBlank = mBlanks[mFocusBlank];
                	}
				}
                
                
            }
        };

        mCandiateView = new TextView[mCandiateList.size()];

        int viewIndex = 0; // 候选项序号
        int y = 0; // 当前行的纵向偏移
        int x = 0;

        Rect bound = new Rect();

        // Running maximum tile height, never reset between rows; each new tile takes this height
        // and it sets the gap to the next row.
        int h = 0;

        LinearLayout line = null;
        FrameLayout.LayoutParams params;
        LinearLayout.LayoutParams lineParams;
        for (String text : mCandiateList) {
        	if(text.isEmpty()) {
        		continue;
        	}
            // x is 0 only before the first tile, because a wrap resets it to a nonzero width, so
            // later rows are created in the wrap branch.
            if (x == 0) {
                line = new LinearLayout(mContext);
                //frame layout params
            	params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = leftMargin;
                params.topMargin = top + y;
                line.setLayoutParams(params);            
                line.setOrientation(LinearLayout.HORIZONTAL);
                addView(line);
            }
            // 获取自定义字符串的宽度
            mPaint.getTextBounds(text, 0, text.length(), bound);

            int width = bound.width() + mPaddinghorizontal;
            int height = bound.height() + mPaddingVertical;

            if (h < height) {
                h = height;
            }

            TextView t = new TextView(mContext);
            //linear layout params
            lineParams = new LinearLayout.LayoutParams(width, height);
            // 30px gap before every tile except the first of a row.
            lineParams.leftMargin = x > 0 ? 30 : 0;
			Log.i(TAG, "-----params.leftMargin ----> "+lineParams.leftMargin);
			
			
			lineParams.height = h;
            t.setLayoutParams(lineParams);
            t.setBackgroundResource(R.drawable.exam_system_mapping_item);    
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPaint.getTextSize());
            t.setTextColor(Color.BLACK);
            t.setSingleLine();
            t.setGravity(Gravity.CENTER);
            t.setText(text);
            t.setOnClickListener(candiateClickListener);
            
            // x counts each tile plus one item space, so the trailing space is subtracted before
            // the test, e.g. maxWidth 600, space 20, widths 250: x goes 270, 540, 810, and 790 >=
            // 600 moves the third tile to a new row.
            x += (mItemSpace + width); 
            Log.e("gz_top", "top+y:"+(top + y)+" y:"+(y)+" height:"+(h));
            if ((x - mItemSpace) >= maxWidth) { 	
                // 超出可用宽度时换行
                lineParams.leftMargin = 0;
                t.setLayoutParams(lineParams);
                
                line = new LinearLayout(mContext);
                //frame layout params
            	params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = leftMargin;
                // The next row sits one tallest tile height plus 20px below the previous one.
                y = y+h+20;
                params.topMargin = top + y;
                line.setLayoutParams(params);            
                line.setOrientation(LinearLayout.HORIZONTAL);
                addView(line);
                
                line.addView(t);
                
            	// The moved tile now starts the row, so x counts just its width and one space.
            	x = width+mItemSpace;
            }else{ //linear layout params
                line.addView(t);              	
            }
            
            // Counts only non-empty candidates, which is why mCandiateView can end with null
            // slots.
            mCandiateView[viewIndex++] = t;
            
        }
        
    }

    /**
     * Widest candidate text plus horizontal padding, used as the span width so every candidate
     * fits; an empty list gives 0.
     */
    private int getCandiateWidth() {
        Rect boundRect = new Rect();
        int candiateWidth = 0;
        for (String itemStr : mCandiateList) {
            mPaint.getTextBounds(itemStr, 0, itemStr.length(), boundRect);
            int width = boundRect.width()+ mPaddinghorizontal;
            if(candiateWidth<width){
            	candiateWidth = width;
            }
        }
        return candiateWidth;
    }

    /**
     * Stores the candidates and parent listener and chooses the span type and width from type. It
     * then hands the text to ExamTextView with this view's own listener, which builds the blanks
     * and candidates once layout is reported.
     */
    public void setHtmlText(String text, ArrayList<String> items, int type, ExamTextView.OnTextLayoutListener onTextLayoutListener, ExamSystemDownloader downloader) {
        mCandiateList = items;
        mParentOnTextLayoutListener = onTextLayoutListener;
        if(type == MODE_MAPPING_CHOICE){
        	mBlankSpanType = SpanType.SPAN_TYPE_MAPPING;
        	int width = getCandiateWidth();
            mTextView.setCandiateWidth(width);
        }else {
        	mBlankSpanType = SpanType.SPAN_TYPE_BLANK;
        	int width = getCandiateWidth();
            mTextView.setBlankWidth(width);
        }
        

        mTextView.setHtmlText(text, downloader, mOnTextLayoutListener);
        addView(mTextView);
    }

    /**
     * Null until the layout callback has run.
     */
    public ArrayList<String> getAnswerText() {
        return mAnswerText;
    }

    /**
     * Null before the blanks are built; unanswered blanks return the four-space placeholder.
     */
    public String[] getBlankText() {
    	String[] blankStr;
        if (mBlanks == null) {
            return null;
        }
        blankStr = new String[mBlanks.length];
        for(int i=0;i<mBlanks.length;i++){
        	blankStr[i] = mBlanks[i].getText().toString();
        }
        return blankStr;
    }
    
    public TextView[] getBlansTextViews(){
    	return mBlanks;
    }
    
    /**
     * Needs at least as many entries as there are blanks; each entry's toString() becomes that
     * blank's text, and focus is left unchanged.
     */
    public void setBlansTextViews(List<Object> blanks){
    	if(mBlanks!=null){
    		for(int i = 0;i < mBlanks.length;i++){
    			String blank = blanks.get(i).toString();
    			mBlanks[i].setText(blank);
    			invalidate();
    		}
    	}
    }  
    
    /**
     * 设置是否允许编辑
     */
    public void enable(boolean enable) {
        // Also switches every blank and non-null candidate, so taps on them can be turned off for
        // review.
        setEnabled(enable);
        if (mBlanks != null) {
            for (int i = 0; i < mBlanks.length; i++) {
                mBlanks[i].setEnabled(enable);
            }
        }
        if (mCandiateView != null) {
            for (int i = 0; i < mCandiateView.length; i++) {
                if (mCandiateView[i] != null) {
                    mCandiateView[i].setEnabled(enable);
                }
            }
        }
    }
    
    public void release() {
        // Removes the text view along with all overlays, so the view must be filled again by
        // setHtmlText before reuse.
        removeAllViews();
        if (mTextView != null) {
            mTextView.release();
        }
    }

    /**
     * Resets every blank to the placeholder and returns focus to the first blank, matching the
     * state right after addBlankView.
     */
    public void clear() {
    	if (mBlanks != null) {
    		for(int i = 0;i < mBlanks.length;i++){
    			if(i==0){
    				mBlanks[i].setText("    ");
        			mBlanks[i].setFocus(true);
        			mBlank = mBlanks[i];
        			mFocusBlank = 0;
    			}else{
    				mBlanks[i].setText("    ");
    				mBlanks[i].setFocus(false);    				
    			}
    		}
    	}
    }
}
