/*
 * Presents a numeric keypad popup above an anchor view for typing a page number, playing a sound
 * for each digit tapped. setPageInfo fills the hint and limits the entry to as many digits as the
 * total page count has. Each digit tap plays a short raw sound through one shared MediaPlayer and
 * appends the digit, restarting a two-second timer. When the timer fires, the popup hides and the
 * typed number minus one goes to the registered listener. Dismissal resets the menu-key counter,
 * drops any pending loop-stop message and releases the player, which play creates again on next
 * use.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.PubFunc;

import java.io.IOException;

public class ClickReadPageSelection implements View.OnClickListener, View.OnKeyListener, PopupWindow.OnDismissListener
{
    private static final int DIALOG_WIDTH = 420;     // in dp
    private static final int DIALOG_HEIGHT = 300;    // in dp

    private Context mContext = null;
    private View mRootView = null;
    private PopupWindow mPopupWindow = null;
    private int mMenuKeyTap = 0;
    private EditText mEditText = null;

    /**
     * Shows the same page text that setPageInfo puts into the edit field's hint.
     */
    private TextView Text = null;
    private OnSelectionResultListener mOnSelectionResultListener = null;
    private MediaPlayer numberplayer;
    /**
     * Milliseconds after a digit sound starts before its looping is switched off.
     */
    private static final long DELAY_LOOP_CANCEL = 600;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this class must be
     * built on a thread that has one, such as the main thread.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Message 3 carries the player that play started; turning looping off lets the current
            // pass finish and then stop, so each digit sound plays for at least 600 ms.
            if (msg.what == 3)
            {
                try
                {
                        ((MediaPlayer)msg.obj).setLooping(false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        };
    };
    /**
     * Receives the typed number minus one, so an entry of 5 arrives as 4.
     */
    public interface OnSelectionResultListener{
        void onPageSelect(int page);
    }

    public ClickReadPageSelection(Context context)
    {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.clickread_page_selection, null);
        mRootView.setOnKeyListener(this);
        mRootView.setFocusableInTouchMode(true);

        initPopupWindow();
        initChildView();
    }

    private void initChildView()
    {
        mEditText = (EditText) mRootView.findViewById(R.id.edit_text);
        Text = (TextView) mRootView.findViewById(androidx.media.R.id.text);
        mRootView.findViewById(R.id.clear_button).setOnClickListener(this);
        mRootView.findViewById(R.id.page_num_1).setOnClickListener(this);
        mRootView.findViewById(R.id.page_num_2).setOnClickListener(this);
        mRootView.findViewById(R.id.page_num_3).setOnClickListener(this);
        mRootView.findViewById(R.id.page_num_4).setOnClickListener(this);
        mRootView.findViewById(R.id.page_num_5).setOnClickListener(this);
        mRootView.findViewById(R.id.page_num_6).setOnClickListener(this);
        mRootView.findViewById(R.id.page_num_7).setOnClickListener(this);
        mRootView.findViewById(R.id.page_num_8).setOnClickListener(this);
        mRootView.findViewById(R.id.page_num_9).setOnClickListener(this);
        mRootView.findViewById(R.id.page_num_0).setOnClickListener(this);
    }

    private void initPopupWindow()
    {
        // The player is made up front and reused; onDismiss releases it and play makes a new one
        // when it is null.
        if (numberplayer == null){
            numberplayer = new MediaPlayer();
        }
        int width = PubFunc.dipToPixels(mContext, DIALOG_WIDTH);
        int height = PubFunc.dipToPixels(mContext, DIALOG_HEIGHT);
        //创建PopupWindow
        mPopupWindow = new PopupWindow(mRootView, width, height);
        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void popup(View anchor)
    {
        //获取view在整个屏幕中的位置
        int[] location = new int[2] ;
        anchor.getLocationOnScreen(location);
        // Puts the popup's bottom edge at the anchor's top and its left edge 30 dp left of the
        // anchor; for an anchor at (400, 700), a 600 px tall popup and a 60 px margin, it shows at
        // (340, 100).
        int margin = PubFunc.dipToPixels(mContext, 30);// 30dp offset
        int width_offset = location[0]-margin;
        int height_offset = location[1]-mPopupWindow.getHeight();
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, width_offset, height_offset);
    }

    public void setPageInfo(int totalPages, int currentPages)
    {
        String readCurrentPage;
        // For 10 total pages, a current value of 0 or 1 shows 1 and 2 with 19 as the total; a
        // current value of 3 shows 6 of 19.
        if(currentPages < 2) {        // 第0页, 所以小于两页类似于第一页
            readCurrentPage = mContext.getString(R.string.cr_page_hint, currentPages + 1, totalPages * 2 - 1);
        } else {
            readCurrentPage = mContext.getString(R.string.cr_page_hint, currentPages * 2, totalPages * 2 - 1);
        }
        Text.setText(readCurrentPage);
        mEditText.setHint(readCurrentPage);
        // Clears any digits left from a previous showing, so the hint shows.
        mEditText.setText(null);

        String strPage = "" + totalPages;

        InputFilter[] contentFilters = new InputFilter[1];
        // The entry is capped at the digit count of totalPages, so with 10 pages at most two
        // digits can be typed; this also keeps the number parsed later small.
        contentFilters[0] = new InputFilter.LengthFilter(strPage.length());
        mEditText.setFilters(contentFilters);
    }

    public boolean isShown()
    {
        return mRootView.isShown();
    }

    public void hide()
    {
        if (mPopupWindow != null)
            mPopupWindow.dismiss();

        mMenuKeyTap = 0;
    }

    @Override
    public void onClick(View v)
    {
        // Every digit key first plays its sound, then appends the digit and restarts the commit
        // timer.
        switch (v.getId())
        {
            case R.id.page_num_1:
                play(1);
                addNum(1);
                break;
            case R.id.page_num_2:
                play(2);
                addNum(2);
                break;
            case R.id.page_num_3:
                play(3);
                addNum(3);
                break;
            case R.id.page_num_4:
                play(4);
                addNum(4);
                break;
            case R.id.page_num_5:
                play(5);
                addNum(5);
                break;
            case R.id.page_num_6:
                play(6);
                addNum(6);
                break;
            case R.id.page_num_7:
                play(7);
                addNum(7);
                break;
            case R.id.page_num_8:
                play(8);
                addNum(8);
                break;
            case R.id.page_num_9:
                play(9);
                addNum(9);
                break;
            case R.id.page_num_0:
                play(0);
                addNum(0);
                break;
            case R.id.clear_button:
                // Clearing does not cancel a pending commit; if the timer fires on an empty field,
                // the runnable hides the popup and reports nothing.
                mEditText.setText(null);
                break;
            default:
                break;
        }
    }

    public void setOnSelectionResultListener(OnSelectionResultListener l){
        mOnSelectionResultListener = l;
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
            if(isShown())
            {
                mMenuKeyTap++;
                if(2 == mMenuKeyTap)
                {
                    hide();
                }
            }
        }
        return false;
    }

    @Override
    public void onDismiss()
    {
        mMenuKeyTap = 0;
        // Drops any pending loop-stop message before releasing the player, so the handler never
        // acts on a released player.
        mHandler.removeMessages(3);
        if (numberplayer != null)
        {
            numberplayer.release();
            numberplayer = null;
        }
    }

    /**
     * Each digit restarts a 2000 ms wait, so the number is committed only after two seconds with
     * no new digit tap.
     */
    private void addNum(int num)
    {
        mEditText.append(""+num);
        handler.removeCallbacks(add);
        handler.postDelayed(add,2000);
    }

    /**
     * Bound to the constructing thread, like mHandler, so the commit runs on that thread.
     */
    private Handler handler=new Handler();

    Runnable add=new Runnable() {
        public void run() {
            // Hiding first triggers onDismiss, which releases the player; the listener is then
            // called after the popup has closed.
            hide();
            if(mOnSelectionResultListener != null){
                String numString = mEditText.getText().toString();
                // the input may have been cleared after the last digit
                if (numString.isEmpty()) {
                    return;
                }
                // Leading zeros parse normally, so "07" gives 7 and reports page 6, and "0"
                // reports -1.
                int target = Integer.valueOf(numString);
                mOnSelectionResultListener.onPageSelect(target-1);
            }
        }
    };

    /**
     * Stops any playing sound and resets the player to its idle state, because a data source can
     * be set only on an idle player.
     */
    public void play(int i)
    {
        if (numberplayer == null)
        {
            numberplayer = new MediaPlayer();
        }
        if (numberplayer.isPlaying())
        {
            numberplayer.stop();
        }
        numberplayer.reset();
        AssetFileDescriptor afd  = null;

        // A value outside 0 to 9 leaves afd null, so nothing is loaded or played.
        switch (i)
        {
            case 1:
                afd = mContext.getResources().openRawResourceFd(R.raw.click_num1);
                break;
            case 2:
                afd = mContext.getResources().openRawResourceFd(R.raw.click_num2);
                break;
            case 3:
                afd = mContext.getResources().openRawResourceFd(R.raw.click_num3);
                break;
            case 4:
                afd = mContext.getResources().openRawResourceFd(R.raw.click_num4);
                break;
            case 5:
                afd = mContext.getResources().openRawResourceFd(R.raw.click_num5);
                break;
            case 6:
                afd = mContext.getResources().openRawResourceFd(R.raw.click_num6);
                break;
            case 7:
                afd = mContext.getResources().openRawResourceFd(R.raw.click_num7);
                break;
            case 8:
                afd = mContext.getResources().openRawResourceFd(R.raw.click_num8);
                break;
            case 9:
                afd = mContext.getResources().openRawResourceFd(R.raw.click_num9);
                break;
            case 0:
                afd = mContext.getResources().openRawResourceFd(R.raw.click_num0);
                break;
        }
        if (afd != null)
        {
            try
            {
                numberplayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor can be closed once it has been handed to setDataSource; prepare
                // then loads the audio synchronously on this thread.
                afd.close();

                numberplayer.prepare();
                // The sound loops at first and is stopped through the delayed message 3 below, so
                // even a very short clip plays for the full DELAY_LOOP_CANCEL window.
                numberplayer.setLooping(true);//设置为循环播放

                numberplayer.start();
                //延时发送Message，取消循环播放
                Message msg = mHandler.obtainMessage();
                msg.what = 3;
                msg.obj = numberplayer;
                mHandler.sendMessageDelayed(msg, DELAY_LOOP_CANCEL);

            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }



}
