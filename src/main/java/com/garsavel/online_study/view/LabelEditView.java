/*
 * A labeled text field with a clear button. The view_label_edit layout supplies the label, the
 * edit field and the button. The android-namespace text, hint and enabled attributes from XML are
 * applied to the label and the field, and setText, getText and setEnabled act on the edit field
 * only.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

public class LabelEditView extends LinearLayout implements View.OnClickListener {
    private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";

    private TextView mTextView = null;
	private EditText mEditText = null;

	public LabelEditView(Context context) {
		this(context, null);
	}
	
	/**
	 * initView must run before readAttrs, which writes into the views that initView finds; a null
	 * attrs from the one-argument constructor leaves the layout's own values.
	 */
	public LabelEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		readAttrs(attrs);
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_label_edit, this, true);
		mTextView = (TextView) findViewById(R.id.text_view);
		mEditText = (EditText) findViewById(R.id.edit_text);
		findViewById(R.id.clear_button).setOnClickListener(this);
	}
	
	private void readAttrs(AttributeSet attrs) {
		if (null == attrs) {
			return;
		}

		String text = attrs.getAttributeValue(NAMESPACE, "text");
        // A value starting with "@" is treated as a resource reference: the text after it must be
        // digits, which are parsed as an id and replaced by that string.
        if (null != text && text.startsWith("@")) {
        	int resId = Integer.valueOf(text.substring(1));
        	text = getContext().getString(resId);
        }
        mTextView.setText(text);

		// A missing enabled attribute defaults to true.
		boolean enabled = attrs.getAttributeBooleanValue(NAMESPACE, "enabled", true);
		mEditText.setEnabled(enabled);

		String hint = attrs.getAttributeValue(NAMESPACE, "hint");
		if (null != hint && hint.startsWith("@")) {
        	int resId = Integer.valueOf(hint.substring(1));
        	hint = getContext().getString(resId);
		}
		mEditText.setHint(hint);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clear_button) {
			mEditText.setText(null);
		}
	}

	/**
	 * Only the edit field changes; super is not called, so the container keeps its own enabled
	 * state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		mEditText.setEnabled(enabled);
	}

	public void setText(String text) {
		mEditText.setText(text);
	}

	public String getText() {
		return mEditText.getText().toString();
	}
}
