/*
 * A FrameLayout that fans four tool buttons (pencil, marker, eraser, clear) out from a point and
 * hosts a transparent draft drawing view that those buttons control. start records the centre,
 * works out the angle between buttons, creates the drawing view and starts a 100 ms timer. Each
 * timer tick is posted to the UI thread, where mUpdateRunnable grows the radius until the buttons
 * sit on the full arc. stop runs the same loop in reverse and then hides the layout. mState, mCurR
 * and the timer fields are shared by these calls and the runnable, and release cancels the timer
 * and releases the drawing view.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.Timer;
import java.util.TimerTask;

public class RightExamTools extends FrameLayout{
    /**
     * Angle in degrees of the first button; updateProgress subtracts mAngle for each later button.
     */
    private static final float START_ANGLE = 95;//设置开始的仰角，正上方为90°
    private static final int BUTTON_COUNT = 4;
    private static final String TAG = "ExamToolsView";
    /**
     * Parallel to BUTTON_BKS: index i gives both the id and the background of button i, and the
     * index also sets where the button sits on the arc.
     */
    private static final int BUTTON_IDS[] = {
            R.id.exam_system_tools_button_pencil,
            R.id.exam_system_tools_button_marker,
            R.id.exam_system_tools_button_eraser,
            R.id.exam_system_tools_button_clear
    };
    private static final int BUTTON_BKS[] = {
            R.drawable.exam_system_tool_pencil,
            R.drawable.exam_system_tool_mark,
            R.drawable.exam_system_tool_eraser,
            R.drawable.exam_system_tool_clear
    };

    // 状态机
    private enum State {
        State_Expand,   // 扩展
        State_Normal,   // 正常状态
        State_Deflate   // 收缩状态
    }
    /**
     * Normal means idle: any tick that arrives in this state does nothing.
     */
    private State mState = State.State_Normal;
    private Context mContext;
    private Button[] mButtons;
    private TimerTask mUpdateTask;
    private Timer mTimer;
    /**
     * Pixels added to or removed from mCurR on each 100 ms tick.
     */
    private int EXPAND_STEP;
    private int mX, mY;
    private int mRadius;    // 圆弧半径
    private int mCurR;    //当前半径
    private float mButtonRadius;
    private int mSpace;
    /**
     * Degrees between neighbouring buttons, set in start.
     */
    private double mAngle;  // 每个按钮间隔角度
    private OnClickListener mOnClickListener;
    private ExamDraftDrawView mDrawView;

    public RightExamTools(Context context) {
        super(context);
        init(context);
    }

    public RightExamTools(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RightExamTools(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mRadius = (int) mContext.getResources().getDimension(R.dimen.exam_system_tools_radius);
        mSpace = (int) mContext.getResources().getDimension(R.dimen.exam_system_tools_space);
        EXPAND_STEP = (int) mContext.getResources().getDimension(R.dimen.exam_system_tools_expand_step);
        mButtonRadius = mContext.getResources().getDimension(R.dimen.exam_system_tools_button_radius);
        mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    // Clear wipes the drawing, deselects every button (-1 matches no id) and turns
                    // drawing input off.
                    case R.id.exam_system_tools_button_clear:
                        updateButtonState(-1);
                        mDrawView.clear();
                        mDrawView.enable(false);
                        mDrawView.setBrush(false);
                        mDrawView.setEraser(false);
                        break;
                    // The three drawing tools all enable input and differ only in two flags:
                    // pencil sets neither, marker sets brush, eraser sets eraser.
                    case R.id.exam_system_tools_button_eraser:
                        updateButtonState(id);
                        mDrawView.enable(true);
                        mDrawView.setBrush(false);
                        mDrawView.setEraser(true);
                        break;
                    case R.id.exam_system_tools_button_marker:
                        updateButtonState(id);
                        mDrawView.enable(true);
                        mDrawView.setBrush(true);
                        mDrawView.setEraser(false);
                        break;
                    case R.id.exam_system_tools_button_pencil:
                        updateButtonState(id);
                        mDrawView.enable(true);
                        mDrawView.setBrush(false);
                        mDrawView.setEraser(false);
                        break;
                    case R.id.exam_system_tools_button_write:
                        updateButtonState(id);
                        break;
                    default:
                        break;
                }
            }
        };
        mButtons = new Button[BUTTON_COUNT];
        for (int i = 0; i < BUTTON_COUNT; ++i) {
            mButtons[i] = new Button(mContext);
            mButtons[i].setId(BUTTON_IDS[i]);
            mButtons[i].setBackgroundResource(BUTTON_BKS[i]);
            mButtons[i].setOnClickListener(mOnClickListener);
        }

        // Each tick lays out at the current radius before stepping it. With radius 100 and step
        // 30, frames are drawn at 0, 30, 60 and 90; the step to 120 is clamped to 100 and drawn as
        // the final frame.
        mUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // A post still queued when an animation finished lands here and is ignored.
                if (mState == State.State_Normal) {
                    return;
                }
                // 更新按钮动画位置和状态
                updateProgress();

                // 状态机
                boolean finish = false;
                if (mState == State.State_Expand) {
                    mCurR += EXPAND_STEP;
                    if (mCurR >= mRadius) {
                        mCurR = mRadius;
                        updateProgress();
                        finish = true;
                    }
                } else if (mState == State.State_Deflate) {
                    mCurR -= EXPAND_STEP;
                    if (mCurR <= 0) {
                        finish = true;
                    }
                    // Deflate removes every child, the drawing view included, and hides the layout
                    // once the radius reaches zero or less.
                    if (finish) {
                        removeAllViews();
                        setVisibility(View.GONE);
                    }
                }

                // 状态变化一次过程完成，重置状态，并且取消定时器
                if (finish) {
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    if (mUpdateTask != null) {
                        mUpdateTask.cancel();
                        mUpdateTask = null;
                    }
                    // Returning to Normal with the radius at 0 lets a later start or stop begin
                    // cleanly; the timer is already cancelled, so no more ticks are posted.
                    mCurR = 0;
                    mState = State.State_Normal;
                }
            }
        };
    }

    /**
     * Selects the button whose id equals id and deselects all the others; an id that matches none
     * leaves every button deselected.
     */
    private void updateButtonState(int id) {
        for (int i = 0; i < BUTTON_COUNT; i++) {
            if (mButtons[i].getId() != id) {
                mButtons[i].setSelected(false);
            } else {
                mButtons[i].setSelected(true);
            }
        }
    }

    private Runnable mUpdateRunnable;
    /**
     * Cancels any running timer and task first, so only one schedule drives the runnable. Timer
     * runs its task on its own thread, so the task only posts the runnable to this view's UI
     * thread.
     */
    private void reinitTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mUpdateTask != null) {
            mUpdateTask.cancel();
        }

        mTimer = new java.util.Timer();
        mUpdateTask = new TimerTask() {
            public void run() {
                post(mUpdateRunnable);
            }
        };
        mTimer.schedule(mUpdateTask, 0, 100);
    }

    public void start(int x, int y, int left, int top, int right, int bottom) {
        mX = x;
        mY = y;
        // Neighbouring centres are one chord apart, chord = 2R·sin(θ/2); setting the chord to
        // 2(buttonRadius+space) gives θ = 2·asin((b+s)/R). Example: b+s = 50, R = 100 gives
        // asin(0.5) = 30°, so θ = 60° and the buttons sit at 95°, 35°, -25° and -85°.
        mAngle = Math.asin((mButtonRadius + mSpace)/mRadius) * 2;
        mAngle = mAngle * 180 / Math.PI;   // 弧度转角度
        mCurR = 0;
        mState = State.State_Expand;
        reinitTimer();
        // A new drawing view is created on each start and replaces the one held in mDrawView.
        addDrawView(left, top, right, bottom);
    }

    public void stop() {
        // 开始关闭
        mCurR = mRadius;
        mState = State.State_Deflate;
        reinitTimer();
    }

    public void release() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mUpdateTask != null) {
            mUpdateTask.cancel();
            mUpdateTask = null;
        }
        mCurR = 0;
        if (mDrawView != null) {
            mDrawView.release();
        }
        removeAllViews();
    }

    private void addDrawView(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mDrawView = new ExamDraftDrawView(mContext);
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        mDrawView.setLayoutParams(params);
        mDrawView.enable(false);
        // Margins inset the drawing view inside this layout; it starts disabled, so touches draw
        // nothing until a tool is chosen.
        mDrawView.setTransparent(true);
        addView(mDrawView);
        Log.e(TAG, "addDrawView, leftMarigin: " + left + ", topMargin: " + top
            + ", rightMargin: " + right + ", bottomMargin: " + bottom);
    }

    private void addButton(int i, int x, int y) {
        int width = mButtons[i].getWidth();
        int height = mButtons[i].getHeight();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margins put the button's centre at (x, y), using its size from the last layout pass,
        // which is 0 before the first one.
        params.leftMargin = x - width/2;
        params.topMargin = y - height/2;
        mButtons[i].setLayoutParams(params);
        addView(mButtons[i]);
    }

    private void updateProgress() {
        // Rebuilds the children on each frame: the drawing view goes back first, so buttons added
        // after it are drawn on top of it.
        removeAllViews();
        if (mDrawView != null) {
            addView(mDrawView);
        }
        double angle = START_ANGLE;
        for(int i=0; i<BUTTON_COUNT; i++) {
            // Screen y grows downward, so with r = 100 at 35° the button lands at mX-82, mY-57 (up
            // and left), and at -85° it lands at mX-9, mY+100, below the centre.
            int x = mX - (int)Math.round(mCurR * Math.cos(angle * Math.PI /180));
            int y = mY - (int)Math.round(mCurR * Math.sin(angle * Math.PI /180));
            addButton(i, x, y);

            angle -= mAngle;
        }
        invalidate();//通知系统更新绘制
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
