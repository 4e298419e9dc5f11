/*
 * Shows a fixed-size result popup centred on the screen. The caller picks its background image and
 * fills four text fields with four byte-sized values unpacked from one int. The constructor
 * inflates the layout, builds the PopupWindow and works out the centre position once, then finds
 * the child views. After that, callers use setBackground, setScore, popup and hide. A menu-key
 * counter shared by onKey, hide and onDismiss closes the popup on the second menu key event seen
 * while it shows, and is reset whenever the popup closes.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.PubFunc;

public class ClickReadAietpDialog implements View.OnClickListener, View.OnKeyListener, PopupWindow.OnDismissListener {
    private static final int DIALOG_WIDTH = 460;     // in dp
    private static final int DIALOG_HEIGHT = 340;    // in dp

    private Context mContext = null;
    private View mRootView = null;
    private PopupWindow mPopupWindow = null;
    /**
     * Counts menu key events while the popup shows; it goes back to 0 in hide and onDismiss, so
     * each showing starts counting afresh.
     */
    private int mMenuKeyTap = 0;

    private View mScoreView = null;
    private TextView mOralTextview = null;
    private TextView mRateTextview = null;
    private TextView mCorrectTextview = null;
    private TextView mFluencyTextview = null;

    private int mPositionX = 0;
    private int mPositionY = 0;

    public ClickReadAietpDialog(Context context)
    {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.clickread_aietp_dialog, null);
        // The root view gets key events only when it holds focus; making it focusable in touch
        // mode, together with a focusable popup, lets onKey see the menu key.
        mRootView.setOnKeyListener(this);
        mRootView.setFocusableInTouchMode(true);
        initPopupWindow();
        initChildView();
    }

    private void initChildView() {
        mScoreView = mRootView.findViewById(R.id.score_layout);
        mOralTextview = (TextView) mRootView.findViewById(R.id.oral_textview);
        mRateTextview = (TextView) mRootView.findViewById(R.id.rate_textview);
        mCorrectTextview = (TextView) mRootView.findViewById(R.id.correct_textview);
        mFluencyTextview = (TextView) mRootView.findViewById(R.id.fluency_textview);
    }

    private void initPopupWindow()
    {
        int width = PubFunc.dipToPixels(mContext, DIALOG_WIDTH);
        int height = PubFunc.dipToPixels(mContext, DIALOG_HEIGHT);
        //创建PopupWindow
        mPopupWindow = new PopupWindow(mRootView, width, height);
        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mContext  .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(dm);
        int width_window = dm.widthPixels;
        int height_window = dm.heightPixels;
        // Top-left corner that centres the popup, worked out once here and reused by every popup
        // call; for a 1920x1080 px screen and a 690x510 px popup this gives x = 615 and y = 285.
        mPositionX = (width_window - mPopupWindow.getWidth()) / 2;
        mPositionY = (height_window - mPopupWindow.getHeight()) / 2;
    }

    public void popup(View anchor) {
        // With NO_GRAVITY the offsets are absolute screen coordinates; the anchor only supplies
        // the window to attach to.
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, mPositionX,mPositionY);
    }


    public void setBackground(int resid)
    {
        // A resource id of 0 is ignored, leaving both the background and the score panel's
        // visibility as they were.
        if (resid != 0){
            mRootView.setBackgroundResource(resid);
            // The score panel is shown only over the aietp_result_0 background and hidden for
            // every other one.
            if (resid == R.drawable.aietp_result_0){
                mScoreView.setVisibility(View.VISIBLE);
            }else {
                mScoreView.setVisibility(View.GONE);
            }
        }
    }

    public void setScore(int score){
        // The int packs four 8-bit values from the top byte down, each masked to 0..255; for
        // example 0x01020304 shows 1, 2, 3 and 4 in the four fields.
        mOralTextview.setText(""+((score >> 24) & 0x0ff));
        mRateTextview.setText(""+((score >> 16) & 0x0ff));
        mCorrectTextview.setText(""+((score >> 8) & 0x0ff));
        mFluencyTextview.setText(""+(score & 0x0ff));
    }

    public boolean isShown()
    {
        return mRootView.isShown();
    }

    public void hide()
    {
        if (mPopupWindow != null){
            mPopupWindow.dismiss();
        }
        mMenuKeyTap = 0;
    }

    @Override
    public void onClick(View v)
    {
            switch (v.getId()){
            default:
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The count ignores the event's action, so down and up events both add to it, and the
        // popup hides when the count reaches exactly 2.
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            if(isShown()) {
                mMenuKeyTap++;
                if(2 == mMenuKeyTap) {
                    hide();
                }
            }
        }
        // Returning false leaves the key event unconsumed, so other handlers still receive it.
        return false;
    }

    public void onDismiss() {
        mMenuKeyTap = 0;
    }
}
