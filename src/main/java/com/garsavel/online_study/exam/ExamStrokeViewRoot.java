/*
 * Presents a character-stroke exam item: an ExamCharStrokeView inside a scroll view fills the
 * layout, and a handwriting pad on a lattice background is laid over its right edge. Text
 * recognized on the pad comes back through a callback and is appended to the stroke view. Most
 * ExamItem methods are forwarded to the stroke view, so scoring, submission, clearing and release
 * all happen there, while this class adds the layout and the input path. init creates the stroke
 * view before the pad, so the callback already has its target before any writing can happen.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.solnovik.engine.handwrite.HandleWriteGetStrCallBack;
import com.solnovik.engine.handwrite.HandleWriteView;

import java.util.List;

public class ExamStrokeViewRoot extends RelativeLayout implements ExamItem {

    private static final String TAG = "ExamStrokeViewRoot";
    private ExamCharStrokeView mStrokeView;
    private Context mContext;

    private HandleWriteGetStrCallBack mHandWriteCallBack;

    private HandleWriteView mWriteView;

    private ScrollView mContainer;

    public ExamStrokeViewRoot(Context context) {
        super(context);
        init(context);
    }

    public ExamStrokeViewRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExamStrokeViewRoot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        
        // Only the first recognized string is appended; a null result is ignored.
        mHandWriteCallBack = new HandleWriteGetStrCallBack() {

            @Override
            public void getStrCallBack(List<String> str) {
                if(str == null ) {
                    return;
                }
                Log.e(TAG,"=============getStrCallBack, str: " + str.get(0));
                mStrokeView.addText(str.get(0));
            }
        };

        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mContainer = new ScrollView(mContext);
        // A 20 px left margin offsets the scroll view inside this layout.
        param.setMargins(20, 0, 0, 0);
        mContainer.setLayoutParams(param);
        this.addView(mContainer);

        mStrokeView = new ExamCharStrokeView(mContext);
        mContainer.addView(mStrokeView);

        addHandWriteView();
    }

    private void addHandWriteView() {
        Resources res = mContext.getResources();
        res.getDimension(R.dimen.exam_system_char_stroke_write_view_left);
        // Only the top offset is used; it is rounded to whole pixels for the pad's top margin.
        float y = res.getDimension(R.dimen.exam_system_char_stroke_write_view_top);

        Drawable writeLattic = mContext.getResources().getDrawable(R.drawable.handwrite_lattic);
        // The lattice drawable's intrinsic size sets the pad box exactly, and the 40/30/40/50
        // padding then shrinks the area the write view fills, although the view is constructed
        // with the full size; for example, a 400x300 drawable leaves 320x220.
        int clientWith = writeLattic.getIntrinsicWidth();
        int clientHeight = writeLattic.getIntrinsicHeight();
        RelativeLayout parent = new RelativeLayout(mContext);
        parent.setPadding(40, 30, 40, 50);
        parent.setBackgroundResource(R.drawable.handwrite_lattic);
        mWriteView = new HandleWriteView(mContext, clientWith,clientHeight);
        mWriteView.setBackgroundColor(Color.TRANSPARENT);
        mWriteView.setHandleWriteGetStrCallBack(mHandWriteCallBack);

        LayoutParams pm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pm.topMargin = Math.round(y);
        pm.width = clientWith;
        pm.height = clientHeight;
        pm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        LayoutParams writeParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mWriteView.setLayoutParams(writeParam);

        parent.setLayoutParams(pm);
        parent.addView(mWriteView);

        // It is added after the scroll view, so RelativeLayout draws the pad on top of the stroke
        // content.
        this.addView(parent);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    @Override
    public boolean init(ExamItemData source, ExamSystemDownloader downloader, OnContentLoadedListener listener) {
        // The stroke view does the content setup, and its result is returned unchanged.
        return mStrokeView.init(source, downloader,listener);
    }

    @Override
    public Type getType() {
        return Type.TYPE_CHAR_STROKE;
    }

    @Override
    public void submit() {
        mStrokeView.submit();
    }

    @Override
    public float getTotalScore() {
        return mStrokeView.getTotalScore();
    }

    @Override
    public float getScore() {
        return mStrokeView.getScore();
    }

    @Override
    public View getView() {
        // The whole layout, pad included, serves as the item's view.
        return this;
    }

    @Override
    public void clear() {
        mStrokeView.clear();
    }

    @Override
    public void showAnalysis(boolean visibility) {
        mStrokeView.showAnalysis(visibility);
    }

    @Override
    public void release() {
        mStrokeView.release();
    }

    @Override
    public int control(int cmd, int p1, int p2, Object obj) {
        return mStrokeView.control(cmd, p1, p2, obj);
    }

    @Override
    public void showJudgeImage(boolean visibility) {
    }

    @Override
    public void setJudgeImage(int res) {
    }

    @Override
    public String getTopicString() {
        return mStrokeView.getTopicString();
    }

    @Override
    public List<Object> getExamItemData() {
        return null;
    }

    @Override
    public void setExamItemData(List<Object> examItemDatas) {

    }
}
