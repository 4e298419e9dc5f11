/*
 * Hosts a scratch-pad panel. It inflates a layout, places a freehand drawing view inside a scroll
 * container, and routes six toolbar buttons through one click listener that switches between pen,
 * eraser and drag modes. In pen and eraser modes the scroller is disabled and the drawing view
 * takes input. In drag mode the reverse holds, so the extended canvas can be scrolled. Closing is
 * reported through an optional callback, and release is passed through to the drawing view.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garsavel.online_study.nearme.gamecenter.R;

public class ExamDraftView extends RelativeLayout {

    @SuppressWarnings("unused")
	private static final String TAG = "ExamDraftView";
    private Context mContext;
    /**
     * Default canvas size in pixels, read from dimension resources; the float dimension is
     * truncated to int when cast.
     */
    private int mDefDraftWidth;
    private int mDefDraftHeight;

    public interface OnCloseListener {
        public void onClose();
    }

    private OnCloseListener mOnCloseListener;

    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    private OnClickListener mOnClickListener;
    private ExamScrollView mDraftScroller;
    private ExamDraftDrawView mDraftView;
    private Button mButtonClose;
    private Button mButtonPen;
    private Button mButtonEraser;
    private Button mButtonClear;
    private Button mButtonExtend;
    private Button mButtonSave;

    private enum State {
        Pen, Eraser, Drag,
    }

    /**
     * Starts in pen mode, which matches the pen button being selected at the end of init.
     */
    private State mState = State.Pen;

    public ExamDraftView(Context context) {
        super(context);
        init(context);
    }

    public ExamDraftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExamDraftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Order matters here: the dimensions must be read before the drawing view is sized, and the
     * layout must be inflated into this view before findViewById can find the scroller and
     * buttons.
     */
    private void init(Context context) {
        mContext = context;

        initDimensions();

        LayoutInflater.from(mContext).inflate(R.layout.exam_system_draft_view,
                this, true);
        setPadding(0, 0, 0, 0);

        mDraftScroller = (ExamScrollView) findViewById(R.id.exam_system_draft_scroller);
        mDraftView = new ExamDraftDrawView(mContext);
        mDraftView.setDimensions(mDefDraftWidth, mDefDraftHeight);
        // The drawing view is created in code and added as the scroller's child. The scroller
        // starts disabled so that touches draw instead of scroll.
        mDraftScroller.addView(mDraftView);
        mDraftScroller.enable(false);

        mButtonClose = (Button) findViewById(R.id.exam_system_draft_button_close);
        mButtonPen = (Button) findViewById(R.id.exam_system_draft_button_pen);
        mButtonEraser = (Button) findViewById(R.id.exam_system_draft_button_eraser);
        mButtonClear = (Button) findViewById(R.id.exam_system_draft_button_clear);
        mButtonExtend = (Button) findViewById(R.id.exam_system_draft_button_extend);
        mButtonSave = (Button) findViewById(R.id.exam_system_draft_button_save);
        mOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonClicked(v);
            }
        };
        mButtonClose.setOnClickListener(mOnClickListener);
        mButtonPen.setOnClickListener(mOnClickListener);
        mButtonEraser.setOnClickListener(mOnClickListener);
        mButtonClear.setOnClickListener(mOnClickListener);
        mButtonExtend.setOnClickListener(mOnClickListener);
        mButtonSave.setOnClickListener(mOnClickListener);

        mButtonPen.setSelected(true);
    }

    /**
     * Reuses the clear button's click path, so besides wiping the drawing it also returns the
     * panel to pen mode and resets the button selection.
     */
    public void clear() {
        mButtonClear.performClick();
    }

    public void release() {
        mDraftView.release();
    }

    private void initDimensions() {
        Resources res = mContext.getResources();
        mDefDraftWidth = (int) res
                .getDimension(R.dimen.exam_system_draft_view_default_width);
        mDefDraftHeight = (int) res
                .getDimension(R.dimen.exam_system_draft_view_default_height);
    }

    /**
     * All six buttons share this dispatcher, keyed on view id. The save button has no case, so
     * clicking it does nothing here.
     */
    private void onButtonClicked(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.exam_system_draft_button_close:
            if (mOnCloseListener != null) {
                mOnCloseListener.onClose();
            }
            break;

        // Clear falls through into pen handling. Both restore drawing mode with the eraser off,
        // and clear also wipes the canvas.
        case R.id.exam_system_draft_button_clear:
        case R.id.exam_system_draft_button_pen:
            mDraftScroller.enable(false);
            mDraftView.enable(true);
            mDraftView.setEraser(false);

            if (id == R.id.exam_system_draft_button_clear) {
                mDraftView.clear();
            }

            mButtonPen.setSelected(true);
            mButtonEraser.setSelected(false);
            mButtonExtend.setSelected(false);

            mState = State.Pen;
            break;

        case R.id.exam_system_draft_button_eraser:
            mDraftScroller.enable(false);
            mDraftView.enable(true);
            mDraftView.setEraser(true);

            mButtonPen.setSelected(false);
            mButtonEraser.setSelected(true);
            mButtonExtend.setSelected(false);
            mState = State.Eraser;
            break;

        case R.id.exam_system_draft_button_extend:
            // Extend works in two steps. The first press enlarges the canvas and turns the button
            // into a drag handle without changing the mode. Each later press, once the canvas is
            // extended, switches to drag mode.
            if (mDraftView.isExtended() == false) {
                mDraftView.extend();
                mButtonExtend.setText("");
                mButtonExtend
                        .setBackgroundResource(R.drawable.exam_system_draft_drag);
            } else {
                mDraftScroller.enable(true);
                mDraftView.enable(false);
                mDraftView.setEraser(false);

                mButtonPen.setSelected(false);
                mButtonEraser.setSelected(false);
                mButtonExtend.setSelected(true);
                mState = State.Drag;

                // Requests a redraw of the drawing view after drawing has been turned off.
                mDraftView.invalidate();
            }
            break;
        }
    };

    /**
     * Consumes every touch that reaches this panel itself, so the touch does not propagate on to
     * the parent view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
