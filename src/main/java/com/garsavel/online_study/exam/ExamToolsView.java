/*
 * Floating tool menu for exam drafting: start() places a drawing overlay inside the frame and fans
 * four tool buttons out around a centre point, and stop() pulls them back in and hides the view. A
 * Timer ticks every 100 ms and posts mUpdateRunnable to the UI thread, which grows or shrinks
 * mCurR by EXPAND_STEP and re-lays out all children along an arc. Tool clicks select one button
 * and switch the overlay between pencil, marker, eraser and cleared/disabled. mState decides what
 * each tick does, and the final tick cancels the timer and returns to State_Normal.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.Timer;
import java.util.TimerTask;

public class ExamToolsView extends FrameLayout
{
	private final static String TAG = "ExamToolsView";

	private Context mContext;

	// button resources
	private final static int BUTTON_COUNT = 4;
	private final static int[] BUTTON_IDS = new int[]{R.id.exam_system_tools_button_pencil, R.id.exam_system_tools_button_marker, R.id.exam_system_tools_button_eraser, R.id.exam_system_tools_button_clear};
	private final static int[] BUTTON_BKS = new int[]{R.drawable.exam_system_tool_pencil, R.drawable.exam_system_tool_mark, R.drawable.exam_system_tool_eraser, R.drawable.exam_system_tool_clear};
	/**
	 * Indexes match BUTTON_IDS and BUTTON_BKS, so index i always has the id and background at
	 * position i of those arrays.
	 */
	private Button[] mButtons; // support the following functions: 1, pencil, 2 marker, 3, eraser, 4, clear
	private OnClickListener mOnClickListener;

	private enum State
	{
		State_Expand,
		State_Normal,
		State_Deflate
	}
	/**
	 * Normal means no animation is running; ticks that arrive in this state return at once.
	 */
	private State mState = State.State_Normal;

	/**
	 * Centre of the button arc in this view's coordinates, set by start().
	 */
	private int mX; // center position
	private int mY; 

	private ExamDraftDrawView mDrawView;
	private int mRadius;
	private int mSpace;
	private int EXPAND_STEP;
	/**
	 * Current distance of the buttons from (mX, mY), from 0 up to mRadius.
	 */
	private int mCurR;
	private float mButtonRadius;
	private final static float START_ANGLE = 95;
	/**
	 * Angular gap in degrees between neighbouring buttons, computed in start().
	 */
	private double mAngle;
	private Timer mTimer;
	private TimerTask mUpdateTask;
	private Runnable mUpdateRunnable;

	public ExamToolsView(Context context)
	{
		super(context);
		init(context);
	}

	public ExamToolsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public ExamToolsView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context)
	{
		mContext = context;
		mRadius = (int)mContext.getResources().getDimension(R.dimen.exam_system_tools_radius);
		mSpace = (int)mContext.getResources().getDimension(R.dimen.exam_system_tools_space);
		EXPAND_STEP = (int)mContext.getResources().getDimension(R.dimen.exam_system_tools_expand_step);
		mButtonRadius = mContext.getResources().getDimension(R.dimen.exam_system_tools_button_radius);
		mOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int id = v.getId();
				switch (id)
				{
					case R.id.exam_system_tools_button_pencil:
						// Each drawing tool selects its own button and enables the overlay;
						// setBrush and setEraser are both set every time, so no earlier tool's
						// mode carries over.
						updateButtonState(id);
						mDrawView.enable(true);
						mDrawView.setBrush(false);
						mDrawView.setEraser(false);
						break;

					case R.id.exam_system_tools_button_marker:
						updateButtonState(id);
						mDrawView.enable(true);
						mDrawView.setBrush(true);
						mDrawView.setEraser(false);
						break;

					case R.id.exam_system_tools_button_eraser:
						updateButtonState(id);
						mDrawView.enable(true);
						mDrawView.setBrush(false);
						mDrawView.setEraser(true);
						break;

					case R.id.exam_system_tools_button_clear:
						// -1 matches no button id, so clear leaves every button unselected and
						// disables drawing after wiping the overlay.
						updateButtonState(-1);
						mDrawView.clear();
						mDrawView.enable(false);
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
		for(int i = 0; i < BUTTON_COUNT; i++)
		{
			mButtons[i] = new Button(mContext);
			mButtons[i].setId(BUTTON_IDS[i]);
			mButtons[i].setBackgroundResource(BUTTON_BKS[i]);
			mButtons[i].setOnClickListener(mOnClickListener);
		}

		mUpdateRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (mState == State.State_Normal)
				{
					return;
				}
				boolean finished = false;
				// The layout uses the radius from before this tick's step; the last step is clamped
				// to mRadius and laid out too. Resetting mCurR to 0 below does not move them.
				updateProgress();
				if (mState == State.State_Expand)
				{
					mCurR += EXPAND_STEP;
					if (mCurR >= mRadius)
					{
						// Clamping makes the last frame land exactly on mRadius even when the
						// radius is not a multiple of the step, e.g. radius 60 and step 25 give 0,
						// 25, 50, then 60.
						mCurR = mRadius;
						updateProgress();
						finished = true;
					}
				}
				else if (mState == State.State_Deflate)
				{
					mCurR -= EXPAND_STEP;
					if (mCurR <= 0)
					{
						finished = true;
					}
					if (finished)
					{
						// Collapsing ends by removing the buttons and the draw view and hiding the
						// whole view.
						removeAllViews();
						setVisibility(GONE);
					}
				}

				if (finished)
				{
					if (mTimer != null)
					{
						mTimer.cancel();
						mTimer = null;
					}
					if (mUpdateTask != null)
					{
						mUpdateTask.cancel();
						mUpdateTask = null;
					}
					mCurR = 0;
					mState = State.State_Normal;					
				}
			}
		};
	}

	private void updateButtonState(int id)
	{
		// Exactly one button ends up selected when id belongs to one of them; all others are
		// cleared.
		for(int i = 0; i < BUTTON_COUNT; i++)
		{
			if (mButtons[i].getId() != id)
			{
				mButtons[i].setSelected(false);
			}
			else
			{
				mButtons[i].setSelected(true);
			}
		}
	}

	private void reinitTimer()
	{
		// Any running timer and task are cancelled first, so one view never has two tick sources
		// changing mCurR at once.
		if (mTimer != null)
		{
			mTimer.cancel(); 
		}
		if (mUpdateTask != null)
		{
			mUpdateTask.cancel(); 
		}
		mTimer = new Timer();
		mUpdateTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// TimerTask runs on the timer thread; post() moves the layout work onto the UI
				// thread, where views may be changed.
				post(mUpdateRunnable);
			}
		};
		// First tick runs immediately, then every 100 ms until a finished animation cancels it.
		mTimer.schedule(mUpdateTask, 0, 100);
	}

	public void start(int x, int y, int left, int top, int right, int bottom)
	{
		mX = x;
		mY = y;
		
		// Chord angle: two adjacent buttons of radius b with gap s sit 2(b+s) apart on a circle of
		// radius R, giving 2*asin((b+s)/R); e.g. b=20, s=10, R=60 gives 2*30 = 60 degrees, so
		// buttons sit at 95, 35, -25 and -85 degrees.
		mAngle = Math.asin((mButtonRadius + mSpace) / mRadius) * 2;
		mAngle = mAngle * 180 / Math.PI;
		mCurR = 0;
		mState = State.State_Expand;
		reinitTimer();
		addDrawView(left, top, right, bottom);
	}

	public void stop()
	{
		// Collapsing starts from the full radius whatever radius the buttons are currently at.
		mCurR = mRadius;
		mState = State.State_Deflate;
		reinitTimer();
	}

	public void release()
	{
		if (mTimer != null)
		{
			mTimer.cancel(); 
			mTimer = null;
		}
		if (mUpdateTask != null)
		{
			mUpdateTask.cancel(); 
			mUpdateTask = null;
		}
		mCurR = 0;
		if (mDrawView != null)
		{
			mDrawView.release();
		}
		removeAllViews();
	}

	private void addDrawView(int left, int top, int right, int bottom)
	{
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// A new overlay is created on each start, inset from the frame by the given margins; it
		// stays disabled until a drawing tool is picked.
		mDrawView = new ExamDraftDrawView(mContext);
		lp.leftMargin = left;
		lp.topMargin = top;
		lp.rightMargin = right;
		lp.bottomMargin = bottom;
		mDrawView.setLayoutParams(lp);
		mDrawView.enable(false);
		mDrawView.setTransparent(true);
		addView(mDrawView);
		Log.e(TAG, "addDrawView, leftMarigin: "+ left + ", topMargin: " + top + ", rightMargin: " + right + ", bottomMargin: " + bottom);
	}

	private void addButton(int index, int x, int y)
	{
		int w = mButtons[index].getWidth();
		int h = mButtons[index].getHeight();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins put the button's centre on (x, y); width and height come from the button's last
		// layout, so they are 0 before it has been measured.
		lp.leftMargin = x - w / 2;
		lp.topMargin = y - h / 2;
		mButtons[index].setLayoutParams(lp);
		addView(mButtons[index]);
	}

	private void updateProgress()
	{
		removeAllViews();

		if (mDrawView != null)
		{
			// The draw view is added before the buttons, so the buttons are drawn above it.
			addView(mDrawView);
		}

		double alpha = START_ANGLE;
		for(int i = 0; i < BUTTON_COUNT; i++)
		{
			int x = mX + (int)Math.round(mCurR * Math.cos(alpha * Math.PI / 180));
			// Y is subtracted because screen y grows downward; alpha 90 would place a button
			// straight above the centre.
			int y = mY - (int)Math.round(mCurR * Math.sin(alpha * Math.PI / 180));
			addButton(i, x, y);
			// Each later button steps clockwise by mAngle from START_ANGLE.
			alpha -= mAngle;
		}

		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e)
	{
		return super.onInterceptTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		return super.onTouchEvent(e);
	}
}
