/*
 * Shows a click-read popup as a separate overlay window added through WindowManager, rather than
 * inside an existing layout. Each popup() inflates a fresh container and text layout, attaches the
 * selection menu and its listener, sizes the window to 300×200 dp at the given coordinates and
 * adds it. hide() removes that window and drops the references, and the container's dismiss
 * callback routes back into hide(). The constructor caches the WindowManager and LayoutInflater,
 * which popup() later relies on.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Messenger;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.garsavel.online_study.model.SelectMenuItemListener;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.MyLog;
import com.garsavel.online_study.util.PubFunc;

/**
 * 点读弹出层
 */

public class ClickReadPopupDialogEx implements View.OnClickListener, View.OnKeyListener,
        PopupViewContainer.OnDismissListener {
    /**
     * Window size in dp; popup() converts it to pixels.
     */
    private static final int DIALOG_WIDTH = 300;
    private Context mContext = null;
    private WindowManager mWm = null;
    private LayoutInflater mInflater = null;
    private ViewGroup mRootView = null;
    private SelectableTextView mTextView = null;
    private SelectMenuItemListener selectMenuItemListener;
    private static final int DIALOG_HEIGHT = 200;
    private View menuView;

    public ClickReadPopupDialogEx(Context context, Messenger messenger, Messenger reply) {
        this.mContext = context;
        getWindowManager(context);
        getLayoutInflater(context);
        selectMenuItemListener = new SelectMenuItemListener(context, messenger, reply);
    }

    /**
     * Fetched once per instance and reused by popup() and hide().
     */
    public WindowManager getWindowManager(Context context) {
        if (null == mWm) {
            mWm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return mWm;
    }

    public LayoutInflater getLayoutInflater(Context context) {
        if (null == mInflater) {
            mInflater = LayoutInflater.from(context);
        }
        return mInflater;
    }

    public WindowManager.LayoutParams getWmLayuoutParams() {
        // Prepare the window parameters.
        WindowManager.LayoutParams wmLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        wmLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // NOT_FOCUSABLE keeps key input with the app below. NOT_TOUCH_MODAL passes touches outside
        // the window to windows behind it, and WATCH_OUTSIDE_TOUCH still reports them as
        // ACTION_OUTSIDE.
        wmLayoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmLayoutParams.token = null;
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner of the screen.
        wmLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmLayoutParams.format = PixelFormat.TRANSLUCENT;

        return wmLayoutParams;
    }

    private void initView() {
        mRootView = (ViewGroup) mInflater.inflate(R.layout.clickread_popup_layout, null);

        mTextView = (SelectableTextView) mRootView.findViewById(R.id.text_view);
    }

    private PopupViewContainer mContainer;
    public void popup(View view, int x, int y) {
        // Empties the previous container; a new container replaces it below.
        if(null!=mContainer&&mContainer.getChildCount()>0) {
            mContainer.removeAllViews();
        }
        mContainer = (PopupViewContainer) getLayoutInflater(mContext).inflate(R.layout.click_read_popupwindow_container_layout, null);
        mContainer.setOnDismissListener(this);

        mRootView = (ViewGroup) mInflater.inflate(R.layout.clickread_popup_layout, null);
        mTextView = (SelectableTextView) mRootView.findViewById(R.id.text_view);
        WindowManager.LayoutParams wmLayoutParam = getWmLayuoutParams();
        mRootView.setLayoutParams(wmLayoutParam);
        menuView = getLayoutInflater(mContext).inflate(R.layout.quci_menu_layout,null);
        mTextView.setPopupMenuView(menuView);

        if (null != selectMenuItemListener) {
            selectMenuItemListener.setTextViewObjet(mTextView);
            // Gives the listener the window origin so it can place its own lookup window relative
            // to the popup.
            selectMenuItemListener.setWindowLocation(x, y);
            mTextView.setPopupMenuView(menuView);
            menuView.findViewById(R.id.explain).setOnClickListener(selectMenuItemListener);
            menuView.findViewById(R.id.consult).setOnClickListener(selectMenuItemListener);
        }



        FrameLayout contentLayout = (FrameLayout) mContainer.findViewById(com.garsavel.mskt.video.R.id.container);
        contentLayout.addView(mRootView);


        // For example, at density 2.0 this gives 600×400 px.
        wmLayoutParam.width = PubFunc.dipToPixels(mContext,DIALOG_WIDTH);
        wmLayoutParam.height = PubFunc.dipToPixels(mContext,DIALOG_HEIGHT);
        wmLayoutParam.x = x;
        wmLayoutParam.y = y ;
        getWindowManager(mContext).addView(mContainer, wmLayoutParam);
        // Tells the text view its window bounds in screen pixels. With x=100, y=50 at density 2.0
        // that is (100, 50, 700, 450).
        mTextView.setParentRect(x, y, x + wmLayoutParam.width, y + wmLayoutParam.height);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public boolean isShown() {
        // False after hide(), because hide() nulls mRootView.
        return null != mRootView && mRootView.isShown();
    }

    public void hide() {
        // The null check turns a second hide() or dismiss into a no-op instead of removing the
        // window twice.
        if (null != mContainer) {
            MyLog.loge("****************hide***********");
            getWindowManager(mContext).removeView(mContainer);
            mContainer.removeAllViews();
            mContainer = null;
            mRootView = null;
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void dismiss(boolean clean) {
        hide();
    }


}
