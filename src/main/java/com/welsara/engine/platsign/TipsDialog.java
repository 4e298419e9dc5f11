/*
 * Shows a dialog with a title and two tappable text buttons, built from a fixed layout with a
 * translucent no-title style. Each tap is forwarded to a listener the caller sets after
 * construction. A tap with no listener set does nothing, and the dialog never dismisses itself, so
 * dismissal is left to the listeners.
 */
package com.welsara.engine.platsign;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garsavel.online_study.nearme.gamecenter.R;

public class TipsDialog extends Dialog {

    private TextView tvLeft;
    private TextView tvRight;
    /**
     * Listeners are read at click time, so setting them any time after construction still takes
     * effect.
     */
    private OnRightClickListener onRightClickListener;
    private OnLeftClickListener onLeftClickListener;
    private TextView tvTitle;

    public void setOnRightClickListener(OnRightClickListener onRightClickListener) {
        this.onRightClickListener = onRightClickListener;
    }

    public void setOnLeftClickListener(OnLeftClickListener onLeftClickListener) {
        this.onLeftClickListener = onLeftClickListener;
    }

    public TipsDialog(@NonNull Context context) {
        this(context,0);
    }
    public TipsDialog(@NonNull Context context, int themeId) {
        super(context, R.style.Translucent_NoTitle);
        // Inflated with a null parent because the dialog supplies its own window; setContentView
        // at the end attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips, null);
        tvLeft = view.findViewById(R.id.tv_left);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLeftClickListener != null) {
                    onLeftClickListener.onLeftClick();
                }
            }
        });
        tvRight = view.findViewById(R.id.tv_right);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRightClickListener != null) {
                    onRightClickListener.onRightClick();
                }
            }
        });
        tvTitle = view.findViewById(R.id.tv_title);
        setContentView(view);
    }

    /**
     * A null or empty value leaves the layout's default text in place, so callers can change just
     * one: setTitleAndRight("Renew", null) changes only the title.
     */
    public void setTitleAndRight(String title, String right) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(right)) {
            tvRight.setText(right);
        }
    }

    public interface OnLeftClickListener {
        void onLeftClick();
    }
    public interface OnRightClickListener{
        void onRightClick();
    }
}
