/*
 * Modal dialog for a read-aloud prompt. Showing it sets the tip text and starts the wave view's
 * recording; dismissing it stops recording and calls the IClick callback if one is set.
 * setCustomView swaps the built-in content for an inflated layout and makes the dialog
 * non-cancelable.
 */
package com.garsavel.online_study.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

public class FollowUpDialog extends Dialog {
	private Context context;
	private View view_Content;
	private LinearLayout view_Custom;

	private LineWaveVoiceView line_wave_voice;
	private TextView tv_tips;
	private TextView tv_english;


	IClick api;

	public FollowUpDialog(Context context) {
		super(context, R.style.MyCustomDialog);
		init(context);
	}

	protected void init(Context context) {
		this.context = context;
		this.setCancelable(false);
		// setCanceledOnTouchOutside(true) also sets the dialog cancelable again if it was not, so
		// after this pair the back key and outside taps both cancel it.
		this.setCanceledOnTouchOutside(true);
		this.setContentView(R.layout.follow_up_dialog);

		view_Content = findViewById(R.id.custom_dialog_view_content);
		// The layout has no holder for a custom view, so one is added beside the content, hidden until setCustomView.
		view_Custom = new LinearLayout(context);
		view_Custom.setVisibility(View.GONE);
		addContentView(view_Custom, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		line_wave_voice = (LineWaveVoiceView) findViewById(R.id.line_wave_voice);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_english = (TextView) findViewById(R.id.tv_english);
	}


	@Override
	public void show() {
		super.show();
		tv_tips.setText("请跟读！");
		line_wave_voice.startRecord();
	}

	@Override
	public void dismiss() {
		// A cancel, including one from an outside tap, also goes through dismiss, so the callback
		// fires on every close.
		super.dismiss();
		line_wave_voice.stopRecord();
		if (api != null) {
			api.addDismiss();
		}
	}

	public void setBoxWidth(int dimenId) {
		ViewGroup.LayoutParams params = view_Content.getLayoutParams();
		// The dimension is converted to pixels for the content width.
		params.width = context.getResources().getDimensionPixelSize(dimenId);
		view_Content.setLayoutParams(params);
	}


	/**
	 * 添加自定义view
	 *
	 * @param layoutId
	 * @return View
	 */
	public View setCustomView(int layoutId) {
		// The layout is inflated without a parent, so its root layout params from XML are not
		// applied. Each call adds another view, and earlier ones stay inside view_Custom.
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		view_Content.setVisibility(View.GONE);
		view_Custom.setVisibility(View.VISIBLE);
		view_Custom.addView(view);
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		return view;
	}


	public void setText(String text) {
		tv_english.setText(text);
	}

	public TextView getTvTips() {
		return tv_tips;
	}

	public void addClick(IClick api) {
		this.api = api;
	}

	public interface IClick {
		void addDismiss();
	}
}
