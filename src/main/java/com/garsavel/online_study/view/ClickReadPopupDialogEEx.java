/*
 * Drives a click-read panel that already sits in the layout: a selectable text view plus close,
 * speaker, oral-evaluation and translation-toggle buttons. The constructor builds a menu listener
 * that talks over the two Messengers, then wires touch and click handling. popup() hands the
 * inflated menu to the text view and shows the root. hide() closes the lookup window, clears the
 * text and resets the toggle. setText() stores the full text in displayText, which the toggle
 * later filters or restores, so it must run before the toggle has any effect. A touch-down
 * anywhere on the root hides the panel.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.model.SelectMenuItemListener;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.view.clickread.ClickReadPopupDialogLinearLayout;

public class ClickReadPopupDialogEEx {
    private final static String TAG = "ClickReadPopupDialogEEx";
    private Context mContext = null;
    private View mRootView = null;
    private View mCaseView = null;
    private TextView mTextView = null;
    private View mMenuView = null;
    /**
     * Target for the hide request sent by hideFanChaWindow(); mReply travels with it as replyTo.
     */
    private Messenger mMessenger = null;
    private Messenger mReply = null;
    private SelectMenuItemListener mSelectMenuItemListener = null;
    private ImageView iv_close;
    private ImageView iv_horn;
    private TextView display_translation;
    /**
     * Full text from the last setText() call. hide() clears only the view, so this value outlives
     * it and the toggle always works from the unfiltered original.
     */
    private String displayText;
    private TextView oral_evaluation;


    public ClickReadPopupDialogEEx(Context context, View rootView, Messenger messenger, Messenger reply) {
        this.mContext = context;
        this.mRootView = rootView;
        this.mMessenger = messenger;
        this.mReply = reply;
        // Created before initView() because the text view click handler set up there forwards to
        // this listener.
        mSelectMenuItemListener = new SelectMenuItemListener(this.mContext, messenger, reply);
        initView();
    }

    public void popup(View anchorView, int x, int y) {
        if (null == mRootView) {
            Log.i(TAG, "popup(): null == mRootView");
            return;
        }
        // With a plain TextView in the layout, the panel is still shown but gets no selection
        // menu. Passing the menu and text view on every call keeps the listener bound to this
        // panel's text view.
        if (null != mSelectMenuItemListener && mTextView instanceof SelectableTextView) {
            SelectableTextView selectableTextView = (SelectableTextView) mTextView;

            selectableTextView.setPopupMenuView(mMenuView);
            mSelectMenuItemListener.setTextViewObjet(selectableTextView);
        }
        mRootView.setVisibility(View.VISIBLE);
    }

    public void setText(String text) {
        if (null == mTextView) {
            Log.i(TAG, "setText(): null == mTextView");
            return;
        }
        this.displayText = text;
        mTextView.setText(text);
    }

    public boolean isShown() {
        if (null == mRootView) {
            Log.i(TAG, "isShown(): null == mRootView");
            return false;
        }
        return View.VISIBLE == mRootView.getVisibility();
    }

    public void hide() {
        if (null == mRootView) {
            Log.i(TAG, "hide(): null == mRootView");
            return;
        }

        // Closes the lookup window first, then clears the selection cursor, so nothing stays on
        // screen for text that is about to be cleared.
        hideFanChaWindow();
        hideTextCursor();
        mTextView.setText("");
        mRootView.setVisibility(View.INVISIBLE);
        // Returns the toggle to its hide-translation state, so the next popup starts with the full
        // text.
        setLeftBtn(false);
    }

    private void initView() {
        if (null == mRootView) {
            Log.i(TAG, "initView(): null == mRootView");
            return;
        }

        // The listener returns false, so touches still reach the child views after hide() has run.
        mRootView.setOnTouchListener(mRootViewTouchListener);

        mCaseView = (LinearLayout) mRootView.findViewById(R.id.case_view);
        // Touch-downs inside the case view only hide the cursor; they do not close the panel.
        if (mCaseView instanceof ClickReadPopupDialogLinearLayout) {
            ClickReadPopupDialogLinearLayout caseViewLayout = (ClickReadPopupDialogLinearLayout) mCaseView;
            caseViewLayout.setOnDispatchTouchListener(mOnDispatchTouchListener);
        }
        mTextView = (TextView) mRootView.findViewById(R.id.text_view);
        mTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The handler assumes text_view is a SelectableTextView. One tap selects the word
                // and then simulates a click on the menu's consult item.
                SelectableTextView selectableTextView = (SelectableTextView) v;
                //隐藏光标
                selectableTextView.hideCursor();
                //选中单词
                selectableTextView.showSelectionCursorsEx();
                Log.d("lyx", "click-read-dialog-1-" + mTextView.getText().toString());
                //自动查询选中的单词，弹出释义资讯的popup窗口
                mSelectMenuItemListener.onClick(mMenuView.findViewById(R.id.consult));
            }
        });

        // Inflated without a parent; it is attached to the text view only when popup() runs.
        mMenuView = LayoutInflater.from(this.mContext).inflate(R.layout.quci_menu_layout, null);

        iv_close = (ImageView) mRootView.findViewById(R.id.iv_close);
        iv_horn = (ImageView) mRootView.findViewById(R.id.iv_horn);
        display_translation = (TextView) mRootView.findViewById(R.id.display_translation);
        oral_evaluation = (TextView) mRootView.findViewById(R.id.oral_evaluation);

        //如果是英语就展示显示翻译/语文不展示显示翻译
        String startArgs = MyApp.getInstance().getStartArgs();
        // Both the translation toggle and the oral-evaluation button appear only when the start
        // arguments contain the English subject marker; otherwise both are removed from layout.
        if (null != startArgs && startArgs.contains("英语")) {
            display_translation.setVisibility(View.VISIBLE);
            oral_evaluation.setVisibility(View.VISIBLE);
        } else {
            display_translation.setVisibility(View.GONE);
            oral_evaluation.setVisibility(View.GONE);
        }

        display_translation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until setText() has stored a non-empty text.
                if (!TextUtils.isEmpty(displayText)) {
                    String text = ((TextView) v).getText().toString();
                    // The button's current label is the toggle state. The show-translation label
                    // means the translation is hidden and should come back.
                    if (text.equals("显示翻译")) {
                        mTextView.setText(displayText);
                        setLeftBtn(false);
                    } else {
                        //只保留不含中文的行，隐藏中文翻译
                        String englishText = "";
                        // Lines containing any CJK ideograph are dropped and the rest are joined
                        // with newlines. For example, "Hello\n你好\nBye" becomes "Hello\nBye". Empty
                        // lines before the first kept line vanish; later ones stay as blank lines.
                        String[] split = displayText.split("\n");
                        for (int i = 0; split.length > i; i++) {
                            String line = split[i];
                            if (!isChinese(line)) {
                                if (!TextUtils.isEmpty(englishText)) {
                                    line = englishText + "\n" + line;
                                }
                                englishText = line;
                            }
                        }
                        mTextView.setText(englishText);
                        setLeftBtn(true);
                    }
                }
            }
        });
    }

    public void oralEvaluationSetOnClick(View.OnClickListener onClick) {
        oral_evaluation.setOnClickListener(onClick);
    }

    public void ivHornSetOnClick(View.OnClickListener onClick) {
        iv_horn.setOnClickListener(onClick);
    }

    public void ivCloseSetOnClick(View.OnClickListener onClick) {
        iv_close.setOnClickListener(onClick);
    }

    /**
     * Scans for any character in the CJK Unified Ideographs block U+4E00–U+9FA5. Returns false for
     * null or empty input and for text with only Latin characters or punctuation.
     */
    public boolean isChinese(String str) {
        if (str == null) return false;
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= 0x4E00 && c <= 0x9FA5) {
                return true;
            }
        }
        return false;
    }

    //设置左侧按钮的状态
    public void setLeftBtn(Boolean bool) {
        // true switches the button to the show-translation label with the blue text and
        // green-edged background; false switches it to the hide-translation label with the orange
        // text and yellow-edged background. Each branch also sets a matching left icon.
        Drawable drawable;
        if (bool) {
            drawable = mContext.getResources().getDrawable(R.drawable.icon_xsfy);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            display_translation.setText("显示翻译");

            display_translation.setTextColor(Color.parseColor("#01B9FF"));
            display_translation.setBackgroundResource(R.drawable.btn_green_side);
        } else {
            drawable = mContext.getResources().getDrawable(R.drawable.icon_ycfy);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            display_translation.setText("隐藏翻译");

            display_translation.setTextColor(Color.parseColor("#FF9A08"));
            display_translation.setBackgroundResource(R.drawable.btn_yellow_side);
        }
        // setCompoundDrawables draws the icon at its current bounds, which is why both branches
        // size it first.
        display_translation.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 设置CaseView的位置
     */
    private void setCaseViewPosition(int x, int y) {
        if (null == mCaseView) {
            Log.i(TAG, "setCaseViewPosition(): null == mCaseView");
            return;
        }

        // Measured sizes are zero until the root has gone through layout.
        int rootMeasuredWidth = this.mRootView.getMeasuredWidth();
        int rootMeasuredHeight = this.mRootView.getMeasuredHeight();

        ViewGroup.LayoutParams params = mCaseView.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) params;
            int caseViewWidth = relativeLayoutParams.width;
            int caseViewHeight = relativeLayoutParams.height;

            // Clamps the box into the root. For example, with a root width of 1080 and a box width
            // of 600, x=700 becomes 480 and x=-20 becomes 0.
            if (x < 0) {
                x = 0;
            } else if ((x + caseViewWidth) > rootMeasuredWidth) {
                x = rootMeasuredWidth - caseViewWidth;
            }

            if (y < 0) {
                y = 0;
            } else if ((y + caseViewHeight) > rootMeasuredHeight) {
                y = rootMeasuredHeight - caseViewHeight;
            }

            relativeLayoutParams.leftMargin = x;
            relativeLayoutParams.topMargin = y;
            mCaseView.setLayoutParams(relativeLayoutParams);
        } else {
            Log.i(TAG, "setCaseViewPosition(): ========fail=========");
        }
    }

    private void hideFanChaWindow() {
        if (null == mMessenger) {
            Log.i(TAG, "hideFanChaWindow(): null == mMessenger");
            return;
        }

        // Sends a message with what=4 to the service side. A RemoteException is only printed, so
        // hide() still finishes.
        Message m = new Message();
        m.replyTo = mReply;
        m.what = 4;
        try {
            mMessenger.send(m);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void hideTextCursor() {
        if (null == mTextView) {
            Log.i(TAG, "hideTextCursor(): null == mTextView");
            return;
        }
        if (mTextView instanceof SelectableTextView) {
            SelectableTextView selectableTextView = (SelectableTextView) mTextView;
            selectableTextView.hideCursor();
            hideFanChaWindow();
        }
    }

    private View.OnTouchListener mRootViewTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (MotionEvent.ACTION_DOWN == action) {
                hide();
            }
            return false;
        }
    };

    /**
     * Every callback returns false; a false return from onCreateActionMode stops the action mode
     * from starting wherever this callback is installed.
     */
    private ActionMode.Callback mTextActionModeCB = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };

    /**
     * Reacts only to ACTION_DOWN and consumes nothing, so the normal touch dispatch inside the
     * case view continues.
     */
    private ClickReadPopupDialogLinearLayout.OnDispatchTouchListener mOnDispatchTouchListener = new ClickReadPopupDialogLinearLayout.OnDispatchTouchListener() {

        @Override
        public void onDispatchTouchEvent(MotionEvent event) {
            int action = event.getAction();
            if (MotionEvent.ACTION_DOWN == action) {
                hideTextCursor();
            }
        }
    };
}
