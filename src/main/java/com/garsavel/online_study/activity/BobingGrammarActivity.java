/*
 * Offers two grade choices that each open the grammar content screen, passing on the start
 * arguments together with the chosen grade.
 */
package com.garsavel.online_study.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.garsavel.online_study.nearme.gamecenter.R;

public class BobingGrammarActivity extends Base2Activity implements View.OnClickListener {
	/**
	 * Values sent as the grade extra, one per button.
	 */
	public static final String GRADE_JUNIOR = "junior";
	public static final String GRADE_HIGH = "high";

	private ImageView grammarJunior;
	private ImageView grammarHigh;
	private String startArgs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bobing_grammar);
		initViews();

		startArgs = getIntent().getStringExtra("StartArgs");
	}

	private void initViews() {
		grammarJunior = (ImageView) findViewById(R.id.grammar_junior);
		grammarHigh = (ImageView) findViewById(R.id.grammar_high);

		grammarJunior.setOnClickListener(this);
		grammarHigh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, BobingGrammarContentActivity.class);
		// A null or empty start argument falls back to a built-in path; the fallback stays in the
		// field, so later clicks reuse it.
		if(startArgs == null || "".equals(startArgs))
			startArgs = "f:/ansystem/固化数据/薄冰语法.JXW";
		intent.putExtra("StartArgs", startArgs);

		// A click from any other view starts the content screen without a grade extra.
		switch(v.getId()) {
		case R.id.grammar_junior:
			intent.putExtra("grade", GRADE_JUNIOR);
			break;

		case R.id.grammar_high:
			intent.putExtra("grade", GRADE_HIGH);
			break;
		}

		startActivity(intent);
		// Both buttons are disabled, not just the one clicked, so neither can start a second
		// screen during the one-second delay.
		grammarJunior.setEnabled(false);
		grammarHigh.setEnabled(false);

		// Re-enable the buttons after a short delay to block repeated clicks
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				grammarJunior.setEnabled(true);
				grammarHigh.setEnabled(true);
			}
		}, 1000);
	}

	public void onClickBack(View v){
		finish();
	}
}
