/*
 * Runs a word-to-translation quiz as an Android view: it shows a word, plays its audio and offers
 * four choices, one holding the word's explanation and up to three holding explanations of other
 * words. The constructor builds the player, inflates the layout, loads the effect sounds, poses
 * the first question and plays its audio. Each answer tap goes through onClick to isResult, whose
 * delayed step calls getData for the next unused word. Once every word has been asked, getData
 * scores the round from the set of words missed, shows a result dialog and stores the score on a
 * background thread through putData, which writes into shared WordStudyPage state and the
 * database.
 */
package com.garsavel.online_study.view.WordStudy;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.exercise.WordStudyPage;
import com.garsavel.online_study.nearme.gamecenter.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 看词选译
 * */

public class WordKancixuanyi extends RelativeLayout implements View.OnClickListener {
	private TextView word;
	private RadioButton answerA;
	private RadioButton answerB;
	private RadioButton answerC;
	private RadioButton answerD;
	private TextView sound1;
	private TextView havelearn;
	private TextView notlearn;
	private WordDialog dialog;

	private Context mContext;
	private View view;
	private ExoPlayer mediaPlayer;
	DataSource.Factory dataSourceFactory;

	private ScrollView kcxyScrollView;
	private String mWord;
	private String explain;
	private String explainItem;
	private String soundpath;
	/**
	 * Number of questions advanced past in this round; getData shows position + 1 as the current
	 * question number.
	 */
	private int index = 0;
	private Handler handler;
	private TextView[] mAnswerViews;
	/**
	 * Slot in mAnswerViews (0 to 3, A to D) that holds the correct explanation; isResult compares
	 * the tapped view against it.
	 */
	private int answerIndex;
	private String mText = "";
	private String mword = "";

	private static ArrayList<Integer> mList;
	private ArrayList<WordEntity> wordItemList;
	/**
	 * 音效
	 */
	private SoundPool pool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
	private Map<String, Integer> poolMap = new HashMap<String, Integer>();
	private int datasize;
	private int mIndex;
	private int allScore;
	//记录每道题的得分情况
	private static Map<String ,List<Boolean>> scores;
	/**
	 * mIndexLists holds the word indices used in the current question and mAnswerLists the slots
	 * filled; both are emptied at the end of each getData. mAllAnswerList holds every word index
	 * asked this round, so no word repeats.
	 */
	private List<Integer> mIndexLists= new ArrayList<Integer>();
	private List<Integer> mAnswerLists= new ArrayList<Integer>();
	private List<Integer> mAllAnswerList= new ArrayList<Integer>();
	CallBack callback;
	private int oldMapSize;

	public interface CallBack {
		public void cancel();
	}

	public boolean flag = true;
	/**
	 * Keys are indices of words answered wrong at least once this round, so its size is the error
	 * count used for the score.
	 */
	private SparseIntArray map = new SparseIntArray();
	ProgressBar progressHorizontal;


	public WordKancixuanyi(Context context, View view, WordSetData wordItem,
			CallBack callback) {
		super(context);
		mContext = context;
		this.view = view;
		this.callback = callback;
		// The order matters: getData reads wordItemList set by setView and sets soundpath and
		// datasize, which the next three calls need.
		initView();
		setView();
		getData(index);
		playUrl(soundpath);
		progressHorizontal.setMax(datasize);
		// Progress starts at 1 because the first question is already on screen; each correct
		// answer adds one.
		progressHorizontal.setProgress(1);


	}

	private MediaSource buildMediaSource(Uri uri) {
		return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));

	}

	private void initView() {
		DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter.Builder(MyApp.getInstance()).build();

		dataSourceFactory = new DefaultDataSourceFactory(MyApp.getInstance(),
				Util.getUserAgent(MyApp.getInstance(), MyApp.getInstance().getPackageName()),
				bandwidthMeterA);
		AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
				new AdaptiveTrackSelection.Factory();
		DefaultTrackSelector trackSelector =
				new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);
		mediaPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);

		handler = new Handler();
		// Inflates into this layout with attach set to true, so the returned root is this view and
		// every later lookup searches it.
		view = LayoutInflater.from(mContext).inflate(R.layout.word_kancixuanyi,
				this, true);
		progressHorizontal =  view.findViewById(R.id.progress_horizontal);
		kcxyScrollView = (ScrollView) view.findViewById(R.id.kcxyScrollView);
		word = (TextView) view.findViewById(R.id.word);
		answerA = (RadioButton) view.findViewById(R.id.answer_a);
		answerB = (RadioButton) view.findViewById(R.id.answer_b);
		answerC = (RadioButton) view.findViewById(R.id.answer_c);
		answerD = (RadioButton) view.findViewById(R.id.answer_d);
		sound1 = (TextView) view.findViewById(R.id.sound);
		havelearn = (TextView) view.findViewById(R.id.havelearn);
		notlearn = (TextView) view.findViewById(R.id.notlearn);
		// Array order fixes the slot numbers: index 0 is A through index 3 is D.
		mAnswerViews = new TextView[] { answerA, answerB, answerC, answerD };
		sound1.setOnClickListener(this);
		answerA.setOnClickListener(this);
		answerB.setOnClickListener(this);
		answerC.setOnClickListener(this);
		answerD.setOnClickListener(this);
	}

	private void setView() {
		mIndexLists= new ArrayList<Integer>();
		mAnswerLists= new ArrayList<Integer>();
		mAllAnswerList= new ArrayList<Integer>();
		// Reloads the word list and empties the tracking lists; the result dialog calls this again
		// to restart a round.
		wordItemList = WordStudyPage.list2;
		poolMap.put("wordanswerright",
				pool.load(mContext, R.raw.wordanswerright, 1));
		poolMap.put("wordanswererror",
				pool.load(mContext, R.raw.wordanswererror, 1));
		poolMap.put("wordover", pool.load(mContext, R.raw.wordover, 1));
	}

	// 设置题目
	private void getData(int position) {
		datasize = wordItemList.size();
		if (mAllAnswerList.size()<datasize) {
			// 生成一个随机索引
			int min = 0;
			// Math.random() is in [0, 1), so the index runs from 0 to datasize - 1; the loop ends
			// because at least one index is still unused while the list is shorter than datasize.
			mIndex = (int) (Math.random() * (datasize - min));
			do {
				mIndex = (int) (Math.random() * (datasize - min));
			} while (mAllAnswerList.contains(mIndex));
			mIndexLists.add(mIndex);
			mAllAnswerList.add(mIndex);
			mText = explain;
			mword = mWord;
			mWord = wordItemList.get(mIndex).word;

			explain = wordItemList.get(mIndex).explain;
			soundpath = wordItemList.get(mIndex).soundpath;
			poolMap.put("soundUri", pool.load(soundpath,1));
			word.setText("  " + mWord);
			// With position 2 and ten words the two labels read "3/" and "10".
			havelearn.setText(position + 1 + "/");
			notlearn.setText(datasize + "");
			// Slots left unfilled below show only their label, not an older question's text.
			for (TextView answerView : mAnswerViews) {
				answerView.setText(answerView.getText().toString().trim().split(":")[0]);
			}
			// 生成一个随机索引(0~3)
			min = 0;
			int max = mAnswerViews.length;
			// Picks slot 0 to 3 at random for the correct explanation.
			answerIndex = (int) (Math.random() * (max - min));
			// 设置一个答案
			String[] textPart = mAnswerViews[answerIndex].getText().toString()
					.trim().split(":");
			mAnswerViews[answerIndex].setText("  " + textPart[0] + ": "
					+ explain);
			mAnswerLists.add(answerIndex);
			if (datasize >1){
				// Fills up to three other slots with explanations of other words. Each pick skips
				// the current word and earlier picks, because mIndexLists already holds them.
				for (int i = 0; i < mAnswerViews.length - 1 && i < datasize - 1; i++) {
					// 生成一个不重复随机索引
					min = 0;
					max = datasize;
					int distractorIndex = (int) (Math.random() * (max - min));
					do {
						distractorIndex = (int) (Math.random() * (max - min));
					} while (mIndexLists.contains(distractorIndex));
					mIndexLists.add(distractorIndex);
					explainItem = wordItemList.get(distractorIndex).explain;
					// 生成一个不重复随机索引
					min = 0;
					max = mAnswerViews.length;
					// Retries until it finds a slot not yet filled; since at most three
					// distractors are placed beside the correct slot, a free slot exists.
					int indexPosition = (int) (Math.random() * (max - min));
					do {
						indexPosition = (int) (Math.random() * (max - min));
					} while (mAnswerLists.contains(indexPosition));
					mAnswerLists.add(indexPosition);
					String[] textPart3 = mAnswerViews[indexPosition].getText()
							.toString().trim().split(":");
					mAnswerViews[indexPosition].setText("  " + textPart3[0] + ": "
							+ explainItem);
				}
			}


			mIndexLists.removeAll(mIndexLists);
			mAnswerLists.removeAll(mAnswerLists);
		} else {
			// Round over: plays the finish sound, then builds the result dialog and score.
			if (pool != null) {
				pool.play(poolMap.get("wordover").intValue(), 1, 1, 0, 0, 1);
			}
			mText = explain;
			dialog = new WordDialog(mContext,new WordDialog.DialogCallBack() {

				@Override
				public void submit() {
					// Restart resets the counter, progress and word tracking; getData(0) poses a
					// new first question before map.clear() empties the wrong set for the new
					// round.
					index = 0;
					progressHorizontal.setProgress(1);
					setView();
					getData(index);
					map.clear();
					dialog.dismiss();
					answerA.setEnabled(true);
					answerB.setEnabled(true);
					answerC.setEnabled(true);
					answerD.setEnabled(true);
				}

				@Override
				public void cancel() {
					dialog.dismiss();
					callback.cancel();
				}
			});
			String evaluate = "";
			// Each word counts as wrong at most once, however many wrong taps it got. Example: 10
			// words, 3 missed, gives right = 7 and allScore = 70, which selects evaluate1.
			int error = map.size();
			int right = datasize - error;
			allScore = (int) (((double) right) / (double) (datasize) * 100);
			// Bands: below 60, 60 to 79, 80 to 99, and exactly 100; the truncating cast means 99.9
			// percent falls in the third band.
			if(allScore < 60){
				evaluate = getResources().getString(R.string.evaluate);
			} else if (allScore < 80
					&& allScore >= 60) {
				evaluate = getResources().getString(R.string.evaluate1);
			} else if (allScore >= 80
					&& allScore < 100) {
				evaluate = getResources().getString(R.string.evaluate2);
			} else if (allScore == 100) {
				evaluate = getResources().getString(R.string.evaluate3);
			}
			dialog.setdata(right, error, allScore, evaluate);
			dialog.show();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						callback.cancel();
						return true;
					}
					return false;
				}
			});
			// The score is stored on a separate thread so the database call runs off the UI thread
			// while the dialog shows.
			final Runnable run = new Runnable() {

				@Override
				public void run() {
					putData(getResources().getString(R.string.kancixuanyi),
							allScore ,scores);

				}
			};
			Thread mthread = new Thread(run);
			mthread.start();
		}
	}
	/**
	 * Adds one timestamped entry with the total score under testName, merges the per-word results into
	 * the shared map, then updates the stored record for WordStudyPage.mId if one exists and
	 * inserts it otherwise.
	 */
	public static void putData(String testName, int score , Map<String ,List<Boolean>> allScores){
		// Timestamp to the minute; it is passed with the score map to
		// WordStudyPage.getScoreInfoData.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		String time = format.format(new Date(System.currentTimeMillis()));
		// mList is static and replaced on each call, holding this call's single score.
		mList = new ArrayList<Integer>();
		mList.add(score);
		Map<String, List<Integer>> map = new HashMap<String,  List<Integer>>();
		map.put(testName, mList) ;


		Map<String,Map<String,List<Integer>>> dataMap = WordStudyPage.getScoreInfoData(time,map);
		if(allScores !=null){
			WordStudyPage.mRightScoreMap.putAll(allScores);
		}
		WordStudyPage.data.add(dataMap);
		WordStudyPage.mScoreEntity.rightScoreMap = WordStudyPage.mRightScoreMap;
		WordStudyPage.mScoreEntity.scoreList = WordStudyPage.data;
		WordStudyPage.mScoreEntity.mId = WordStudyPage.mId;
		if(DBContext.getScoreInfoById(DBContext.db,
				WordStudyPage.mId) !=null){
			Log.e("插入数据与否","更新");
			DBContext.updateScoreInfo(DBContext.db, WordStudyPage.mScoreEntity);
		}else{
			Log.e("插入数据与否","是");
			DBContext.insertScoreEntity(DBContext.db, WordStudyPage.mScoreEntity);
		}
	}

	/**
	 * All four choices go to isResult with the current word; the sound button replays the current
	 * word's audio.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sound:
			playUrl(soundpath);
			break;
		case R.id.answer_a:
			isResult(mWord, v);
			break;
		case R.id.answer_b:
			isResult(mWord, v);
			break;
		case R.id.answer_c:
			isResult(mWord, v);
			break;
		case R.id.answer_d:
			isResult(mWord, v);
			break;
		}
	}
	/**
	 * Adds one per advanced question and resets the maximum to the current word count.
	 */
	private void setProgress() {
		progressHorizontal.incrementProgressBy(1);
		progressHorizontal.setMax(datasize);
	}

	/**
	 * Each call replaces the player's current source, and playback starts once enough is buffered.
	 */
	public void playUrl(String url) {
		MediaSource audioSource = buildMediaSource(Uri.parse(url));
		mediaPlayer.prepare(audioSource);
		mediaPlayer.setPlayWhenReady(true);

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops pending delayed answer steps so they cannot run on the player or pool released
		// below.
		handler.removeCallbacksAndMessages(null);
		mediaPlayer.release();
		pool.release();
	}

	/**
	 * word is the current word and is used as the key for its right/wrong history.
	 */
	private void isResult(String word, View v) {
		final TextView view = (TextView) v;
		// The tap is right only if it hits the slot that getData filled with the current word's
		// explanation.
		if (view.equals(mAnswerViews[answerIndex])) {
			if (pool != null) {
				pool.play(poolMap.get("wordanswerright").intValue(), 1, 1, 0,
						0, 1);
			}
			// All choices stay disabled through the 1000 ms pause so a second tap cannot count
			// twice.
			answerA.setEnabled(false);
			answerB.setEnabled(false);
			answerC.setEnabled(false);
			answerD.setEnabled(false);

			Drawable icon = getResources().getDrawable(
					R.drawable.icon_right);// 加载图片
			icon.setBounds(0, 0, icon.getMinimumWidth(),
					icon.getMinimumWidth());
			view.setCompoundDrawables(icon, null, null, null);
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						// getData may find every word used and show the result dialog instead of a
						// new question, so audio plays only while index is below datasize.
						index++;
						getData(index);
						setProgress();
						answerA.setEnabled(true);
						answerB.setEnabled(true);
						answerC.setEnabled(true);
						answerD.setEnabled(true);
						WordStudyPage.lineardata.smoothScrollTo(0, 0);
						if (index < datasize) {
							playUrl(soundpath);
						}
						// Clears the right or wrong marks from the last question by giving every
						// slot the default icon.
						for (int i = 0; i < mAnswerViews.length; i++) {
							Drawable icon = getResources().getDrawable(
									R.drawable.btn_yellow_side2);// 加载图片
							icon.setBounds(0, 0,
									icon.getMinimumWidth(),
									icon.getMinimumWidth());
							mAnswerViews[i].setCompoundDrawables(icon,
									null, null, null);
						}
						// Posted so the scroll runs after the new answer texts are laid out.
						kcxyScrollView.post(new Runnable() {
							@Override
							public void run() {
								kcxyScrollView
										.fullScroll(ScrollView.FOCUS_UP);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000);
		} else {
			answerA.setEnabled(false);
			answerB.setEnabled(false);
			answerC.setEnabled(false);
			answerD.setEnabled(false);
			oldMapSize = map.size();
			// The map grows only the first time this word is missed, so the word's history gets
			// one false per round. Example: two wrong taps on the same word add one false; the
			// second leaves the size unchanged and skips the block.
			map.put(mIndex, 1);
			if(map.size() == oldMapSize + 1 ){
				if(WordChengjidan.rightsize == null){
					WordChengjidan.rightsize = new ArrayList<Boolean>();
				}
				if(WordStudyPage.mRightScoreMap.get(word) ==null){
					WordStudyPage.mRightScoreMap.put(word,new ArrayList<Boolean>());
				}
				// Takes the word's list from WordStudyPage.mRightScoreMap, creating it first if
				// absent, appends the miss, and points scores at that same shared map for putData.
				WordChengjidan.rightsize = WordStudyPage.mRightScoreMap.get(word);
				WordChengjidan.rightsize.add(false);
				scores = WordStudyPage.mRightScoreMap ;
				scores.put(word, WordChengjidan.rightsize);
			}
			if (pool != null) {
				pool.play(poolMap.get("wordanswererror").intValue(), 1, 1, 0,
						0, 1);
			}
			// The same question stays up after a miss; the choices come back after 1200 ms so the
			// user can try again, yet the word still counts as wrong in the score.
			handler.postDelayed(new Runnable() {
				public void run() {
					answerA.setEnabled(true);
					answerB.setEnabled(true);
					answerC.setEnabled(true);
					answerD.setEnabled(true);
				}
			}, 1200);
			Drawable icon = getResources().getDrawable(
					R.drawable.icon_wrong);// 加载图片
			icon.setBounds(0, 0, icon.getMinimumWidth(),
					icon.getMinimumWidth());
			view.setCompoundDrawables(icon, null, null, null);
		}
	}
}
