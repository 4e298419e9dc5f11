/*
 * Wraps a small non-focusable PopupWindow that shows one line of text at a screen position the
 * caller gives. The constructor inflates the layout, builds the window and finds the text view;
 * callers then call setText and popup, and hide dismisses it. Because neither the window nor its
 * root view takes focus, key events keep going to the window underneath while it shows.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.PubFunc;

public class ClickReadPopupDialog implements View.OnClickListener, View.OnKeyListener, PopupWindow.OnDismissListener {
    /**
     * Public, unlike the height, so other classes can read the popup width in dp.
     */
    public static final int DIALOG_WIDTH = 300;     // in dp
    private static final int DIALOG_HEIGHT = 200;    // in dp

    private Context mContext = null;
    private View mRootView = null;
    private PopupWindow mPopupWindow = null;

    private TextView mTextView = null;

    public ClickReadPopupDialog(Context context)
    {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.clickread_popup_dialog, null);
        mRootView.setOnKeyListener(this);
        mRootView.setFocusableInTouchMode(false);

        initPopupWindow();
        initChildView();
    }

    private void initChildView()
    {
        mTextView = (TextView) mRootView.findViewById(R.id.text_view);
    }

    private void initPopupWindow()
    {
        int width = PubFunc.dipToPixels(mContext, DIALOG_WIDTH);
        int height = PubFunc.dipToPixels(mContext, DIALOG_HEIGHT);

        mPopupWindow = new PopupWindow(mRootView, width, height);
        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * With NO_GRAVITY, offsetX and offsetY are absolute screen coordinates of the popup's top-left
     * corner.
     */
    public void popup(View anchor, int offsetX, int offsetY)
    {
        hideSystemUI(mRootView);
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, offsetX, offsetY);
    }

    public void setText(String text)
    {
        mTextView.setText(text);
    }

    public boolean isShown()
    {
        return mRootView.isShown();
    }

    public void hide()
    {
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public void onDismiss() {

    }

    private void hideSystemUI(View view) {
        if (view == null) {
            return;
        }
    }
}
