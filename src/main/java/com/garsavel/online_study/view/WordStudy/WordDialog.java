/*
 * A dialog that cannot be cancelled and shows a challenge result: the right and wrong counts, the
 * score, a remark and one to three stars. initView reads the values once, in onCreate, so setdata
 * must be called before the first show. The restart button calls submit on the callback and the
 * end button calls cancel. The close icon only dismisses the dialog.
 */
package com.garsavel.online_study.view.WordStudy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

/**
 * @function 挑战结果弹出框,可重新测试，返回
 *
 */

public class WordDialog extends Dialog implements View.OnClickListener {

	private TextView right, wrong, defen, evaluate;
	private int rights, wrongs, defens;
	private String remark;
	private ImageView iv1, iv2, iv3;
	private Button endtest, RestartChallenge;
	private DialogCallBack callback;

	public WordDialog(Context context, DialogCallBack callback) {
		super(context, R.style.dialogTheme1);
		this.callback = callback;
		// The back key and outside touches don't close it, so the close icon or the callback's
		// owner must dismiss it.
		setCancelable(false);
	}

	/**
	 * @function 设置数据
	 */
	public void setdata(int right, int wrong, int defen, String evaluate) {
		this.rights = right;
		this.wrongs = wrong;
		this.defens = defen;
		this.remark = evaluate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worddialog);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);

		// A score below 60 lights one star, 60 to 79 lights two, and 80 or more lights three. For
		// example, 75 gives two stars, and a score of 0 still lights one.
		if (defens < 60) {
			iv1.setImageResource(R.drawable.bright_star);
		} else if (defens < 80) {
			iv1.setImageResource(R.drawable.bright_star);
			iv2.setImageResource(R.drawable.bright_star);
		} else {
			iv1.setImageResource(R.drawable.bright_star);
			iv2.setImageResource(R.drawable.bright_star);
			iv3.setImageResource(R.drawable.bright_star);
		}

		right = (TextView) findViewById(androidx.legacy.v4.R.id.right);
		wrong = (TextView) findViewById(R.id.wrong);
		defen = (TextView) findViewById(R.id.defen);
		evaluate = (TextView) findViewById(R.id.evaluate);
		// Concatenating with an empty string turns the numbers into text.
		right.setText(rights + "");
		wrong.setText(wrongs + "");
		defen.setText(defens + "");
		evaluate.setText(remark + "");

		endtest = (Button) findViewById(R.id.endtest);
		RestartChallenge = (Button) findViewById(R.id.RestartChallenge);
		endtest.setOnClickListener(this);
		RestartChallenge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Neither button dismisses the dialog here. Closing it is left to the callback.
		switch (v.getId()) {
		case R.id.RestartChallenge:
			callback.submit();
			break;
		case R.id.endtest:
			callback.cancel();
			break;
		default:
			break;
		}
	}

	/**
	 * This is supplied by the owner to handle the restart and end choices.
	 */
	public interface DialogCallBack {
		void submit();

		void cancel();
	}
}
