/*
 * Drives the word-study page. When the exercise items load, it builds a word list with sound URLs
 * and dictionary phonetics. It then shows one word at a time with paging, a sound button, an
 * explanation toggle and a word-book toggle backed by a content provider, and it can swap the
 * central container rela1 for a quiz view or the score sheet. One click listener routes every
 * control, and a main-thread Handler orders the timed steps. In lingdu mode, mediaPlayer plays the
 * word and LingduOperation runs next; its completion plays the cnyuyin sound on CnyuyinPlay, and
 * that clip's end bumps index and posts PLAYNEXTWORD. list2, mlist and cnyuyinPath must be filled
 * by onDetailInfoLoadOK before any display or playback path indexes them.
 */
package com.garsavel.online_study.exercise;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.engine.JwarEngine;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.FileUtil;
import com.garsavel.online_study.util.MyLog;
import com.garsavel.online_study.util.SoundPoolEx;
import com.garsavel.online_study.view.WordStudy.DBContext;
import com.garsavel.online_study.view.WordStudy.LingduOperation;
import com.garsavel.online_study.view.WordStudy.ScoreEntity;
import com.garsavel.online_study.view.WordStudy.WordChengjidan;
import com.garsavel.online_study.view.WordStudy.WordEntity;
import com.garsavel.online_study.view.WordStudy.WordKancixuanyi;
import com.garsavel.online_study.view.WordStudy.WordKanyixuanci;
import com.garsavel.online_study.view.WordStudy.WordKouyuceping;
import com.garsavel.online_study.view.WordStudy.WordSetData;
import com.garsavel.online_study.view.WordStudy.WordStudyContentParser;
import com.garsavel.online_study.view.WordStudy.WordTingyinxieci;
import com.garsavel.online_study.view.WordStudy.WordTingyinxuanci;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordStudyPage extends ExercisePage
{
	public static final String TAG = "WordStudyPage";
	/**
	 * Message code posted by CnyuyinPlay's end listener to show and play the next word while
	 * lingdu runs.
	 */
	public static final int PLAYNEXTWORD = 6;
	/**
	 * True once the dictionary file opened; getSoundMark retries a fixed path while it is false.
	 */
	boolean isOpenCD = false;
	/**
	 * Inflated word card that rela1 shows in the full-page state; removeback puts it back after a
	 * quiz view or score sheet.
	 */
	private View mView;
	private View view;
	//播放声音声明
	private SoundPoolEx pool;
	//是否在全屏，还是卸载页面上面
	private boolean stateFlag;
	private TextView word;
	/**
	 * Message codes read by handler: LINGDU_PLAY starts lingdu, LINGDU_STOP drops pending starts,
	 * TEST_OK opens the score sheet and PLAYWORD plays the first word.
	 */
	public static final int LINGDU_PLAY = 0;
	public static final int LINGDU_STOP = 1;
	public static final int TEST_OK = 2;
	public static final int TEST_OK2 = 3;
	public static final int TTSPLAYOVER = 4;
	public static final int PLAYWORD = 5;


	/**
	 * Current read-along helper, replaced on each lingdu start and cleared whenever lingdu stops
	 * or rela1 changes content.
	 */
	LingduOperation lingduOperation;
	//释义音频的路径集合
	public ArrayList<String> cnyuyinPath;
	/**
	 * Shows the 1-based position of the current word out of datasize.
	 */
	private ProgressBar progressHorizontal;
	/**
	 * Static, and scrolled back to the top on each move to the next word.
	 */
	public static ScrollView lineardata;
	private TextView chinamean;
	private TextView ChinaExample, ChinaExample1;
	private TextView weixue, yixue;
	private Button voice;
	/**
	 * Zero-based position in list2. Paging keeps it within 0..datasize-1, while lingdu can push it
	 * to datasize, which setViewData treats as a wrap to the first word.
	 */
	public int index = 0;
	private Button addNewWord;

	//关闭拼接音频
	volatile boolean flag = false;
	private TextView kancixuanyi, kanyixuanci, dcxx, tingyinxieci;
	private TextView tingyinxuanci, kouyuceping;

	private LinearLayout linearbottom;
	private Button chengjidan, lingdu, back, checkout;
	private RelativeLayout relabottom;
	/**
	 * Speaking-test view while one is open; onResume restarts its test, and removeback and onStop
	 * stop it.
	 */
	protected WordKouyuceping kouyu;
	/**
	 * Words built by WordSetData in exercise-item order; position i here matches position i in
	 * mlist and cnyuyinPath.
	 */
	public static ArrayList<WordEntity> list2;
	private Context mContext;
	/**
	 * True while lingdu runs; the end listener advances only when it is set, and the PLAYNEXTWORD
	 * handler ignores the message when it is cleared.
	 */
	boolean isPlay = false;
	/**
	 * Sound URL of the current word, taken from mlist; null when the word has none, in which case
	 * playVoice does nothing.
	 */
	String urlsound;
	String soundname;
	/**
	 * Number of words in list2, set once the items load.
	 */
	private int datasize;
	/**
	 * Keys 0..25 hold pool ids of the bundled clips; key 26 holds the id of the current word's
	 * sound loaded by URL.
	 */
	private SparseIntArray videodata = new SparseIntArray();
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the constructing
	 * thread and executes the page's timed steps in order there.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// startLingdu runs only when isPlay is already true; the flag is then set true in
				// either case.
				case LINGDU_PLAY:
					if (isPlay)
					{
						startLingdu();
					}
					isPlay = true;
					break;
				case LINGDU_STOP:
					// Drops any LINGDU_PLAY still waiting in the queue.
					handler.removeMessages(LINGDU_PLAY);
					break;
				case TEST_OK:
					openChengJiDan();
					break;
				// Arrives one second after the page is constructed, then plays the first word only if key
				// 26 holds a loaded sound id. SparseIntArray.get returns 0 for a missing key.
				case PLAYWORD:
					if (videodata.get(26) != 0)
					{

						// Key 26 only gates the call; the sound itself is played through
						// mediaPlayer from the first word's soundpath.
						playVoice(list2.get(0).soundpath);
					}
					break;
				// Runs after the completion listener has advanced index, and does nothing once
				// read-along is off. When index equals
				// datasize, setViewData resets the display to the first word and no further word
				// is played.
				case PLAYNEXTWORD :
					if (!isPlay)
					{
						break;
					}
					setViewData(index, true);
					if (index < datasize)
					{
						// Plays the new word's sound now, and passes the word to lingduOperation
						// 1.2 s later.
						lingduPlayNextWord();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Stops lingdu and all sound, resets to the first word, then replaces rela1's content with the
	 * score sheet and hides the lingdu and score buttons and the bottom bar. The ancestor four
	 * levels above rela1 is cast to a LinearLayout. If that ancestor's first child is the
	 * layout_menu view, the menu is hidden and the score background applied. This runs for the
	 * score button and for TEST_OK from a quiz view's callback.
	 */
	private void openChengJiDan()
    {
        isPlay = false;
        if (null != lingduOperation)
        {
            lingduOperation.clear();
        }

        //清除当前界面声音
        stopPool();
        //停止播放，清除记录
        stopread();
        // False means rela1 no longer holds the word card, so the next removeback restores the
        // card instead of leaving the page.
        stateFlag = false;
        WordChengjidan wordchengjidan = new WordChengjidan(mContext, view, wordparser);
        Log.e(TAG, "" + data);
        rela1.removeAllViews();
        rela1.addView(wordchengjidan);
        chengjidan.setVisibility(View.GONE);
        lingdu.setVisibility(View.GONE);
        relabottom.setVisibility(View.GONE);
        LinearLayout l = (LinearLayout) rela1.getParent().getParent().getParent().getParent();
        View vi = l.getChildAt(0);
        if (vi.getId() == R.id.layout_menu)
        {
            vi.setVisibility(View.GONE);
            l.setBackgroundResource(R.drawable.bj_cjd);
        }
    }

	protected WordTingyinxieci tingxie;
	/**
	 * Parsed word set, built on load and passed to every quiz view and to the score sheet.
	 */
	private WordSetData wordparser;
	/**
	 * Container whose single child is the word card, a quiz view or the score sheet.
	 */
	private RelativeLayout rela1;
	/**
	 * Plays each word's sound; created in the constructor and recreated by playVoice after
	 * onDestroy nulls it.
	 */
	private ExoPlayer mediaPlayer;
	/**
	 * Stored answer records for this exercise: the ScoreEntity's scoreList, or a new empty list.
	 */
	public static List<Map<String, Map<String, List<Integer>>>> data;
	/**
	 * Second player for the cnyuyin sound; the end of each of its clips drives lingdu to the next
	 * word.
	 */
	private ExoPlayer CnyuyinPlay;
	/**
	 * Listener currently attached to CnyuyinPlay, kept so lingduPlay can remove it before adding a
	 * new one.
	 */
	private Player.Listener cnyuyinListener;
	/**
	 * True when the current word is in the word book, as set by checkWord; the addNewWord toggle
	 * reads it to choose between insert and delete.
	 */
	private boolean click = true;
	private DBContext dbcontext;
	/**
	 * Score record for mId: the stored one if found, else a new ScoreEntity.
	 */
	public static ScoreEntity mScoreEntity;
	public static ScoreEntity examInfoById;
	/**
	 * Key for the stored score, taken from the first loaded exercise item.
	 */
	public static String mId;

	//播放途中会自动消失的tips
	private TextView tv_tips1, tv_tips2;
	/**
	 * 26 bundled clips that intdata loads into pool at keys 0..25.
	 */
	int[] res = {R.raw.word1, R.raw.word2, R.raw.word3, R.raw.word4, R.raw.word5, R.raw.word6, R.raw.word7, R.raw.word8, R.raw.word9, R.raw.word10, R.raw.word11, R.raw.word12, R.raw.word13, R.raw.word14, R.raw.word15, R.raw.word16, R.raw.word17, R.raw.word18, R.raw.word19, R.raw.word20, R.raw.word21, R.raw.word22, R.raw.word23, R.raw.word24, R.raw.word25, R.raw.word26,};

	public static Map<String, List<Boolean>> mRightScoreMap;
	/**
	 * Word sound URLs, one per list2 entry, null where a word has no sound.
	 */
	public static ArrayList<String> mlist;
	private TextView soundmark;
	/**
	 * Visible until onDetailInfoLoadOK hides it.
	 */
	private ProgressBar pbLoading;
	/**
	 * Word the word-book toggle acts on; deleteData reads it instead of taking a parameter.
	 */
	private String mWords;
	private ImageView iv_upper, iv_lower;
	private PowerManager powerManager;
	/**
	 * Created in the constructor; onPause releases it only if it is held.
	 */
	private PowerManager.WakeLock mWakeLock;
	private View.OnClickListener mClickListener;
	private boolean mDicInited;
	/**
	 * Lowercased current word handed to LingduOperation.
	 */
	private String mWord;
    /**
     * Used by both players through buildMediaSource and set by initializMediaPlayer, so that
     * method must run before any source is built.
     */
    DataSource.Factory dataSourceFactory;
	/**
	 * Wires the views and listeners, creates both players and a SoundPoolEx, loads the bundled
	 * clips, and queues PLAYWORD one second ahead. If onDetailInfoLoadOK has not put the first
	 * word's sound at key 26 by then, videodata.get(26) returns 0 and nothing plays.
	 */
	public WordStudyPage(Activity activity, IPopupView iPopupView)
	{
		super(activity, R.layout.word_study_activity_main, iPopupView);
		this.mContext = activity;
		initView();
		initExoPlayerCnyuyin();
		initializMediaPlayer();

		pool = new SoundPoolEx(1, AudioManager.STREAM_MUSIC, 0, mContext);
		intdata();
		Message message = new Message();
		message.what = PLAYWORD;
		handler.sendMessageDelayed(message, 1000);
        powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
    }

    //初始化单词无上一页下一页的显示
    private void initMainData(int position)
    {
        chinamean.setVisibility(View.INVISIBLE);
        ChinaExample.setVisibility(View.INVISIBLE);
        ChinaExample1.setVisibility(View.INVISIBLE);
        tv_tips1.setVisibility(View.GONE);
        tv_tips2.setVisibility(View.GONE);
        progressHorizontal.setProgress(1);
        yixue.setText("1/");
        weixue.setText(datasize + "");
        word.setText(list2.get(position).getWord());
        checkWord(list2.get(position).getWord());
        chinamean.setText(list2.get(position).getExplain());
        soundmark.setText(list2.get(position).getSoundmark());
        setExamleText(position);


        chengjidan.setVisibility(View.VISIBLE);
        lingdu.setVisibility(View.VISIBLE);
        relabottom.setVisibility(View.VISIBLE);
        linearbottom.setVisibility(View.VISIBLE);

        //初始化单词无上一页下一页的显示
        iv_upper.setImageResource(R.drawable.left_icon_nor);
        if (datasize == 1)
        {
            iv_lower.setImageResource(R.drawable.right_icon_nor);
        }
        else
        {
            iv_lower.setImageResource(R.drawable.btn_right_prev);
        }
    }

	//得到成绩单数据
	private void initdatas()
	{
		dbcontext = new DBContext(mContext);
		examInfoById = DBContext.getScoreInfoById(DBContext.db, mId);
		if (examInfoById == null)
		{
			mScoreEntity = new ScoreEntity();
		}
		else
		{
			mScoreEntity = examInfoById;
		}
		if (mScoreEntity.scoreList == null)
		{
			data = new ArrayList<Map<String, Map<String, List<Integer>>>>();
		}
		else
		{
			data = mScoreEntity.scoreList;
		}
		if (mScoreEntity.rightScoreMap == null)
		{
			mRightScoreMap = new HashMap<String, List<Boolean>>();
		}
		else
		{
			mRightScoreMap = mScoreEntity.rightScoreMap;
		}
	}

	/**
	 * 封装答题数据  Map<题号,List<用户答案编号>>
	 *
	 * @param s1 题号
	 * @param m  用户答案集合
	 */
	public static Map<String, Map<String, List<Integer>>> getScoreInfoData(String s1, Map<String, List<Integer>> m)
	{
		Map<String, Map<String, List<Integer>>> map = new LinkedHashMap<String, Map<String, List<Integer>>>();
		map.put(s1, m);
		return map;
	}

	/**
	 * 封装正确答案编号集合
	 *
	 * @param s1 题号
	 * @param l  正确答案编号集合
	 */
	public static Map<String, List<Boolean>> getRightScore(String s1, List<Boolean> l)
	{
		Map<String, List<Boolean>> map = new HashMap<String, List<Boolean>>();
		map.put(s1, l);
		return map;
	}

	/**
	 * Loads each bundled clip into pool and stores the returned id under the clip's array index.
	 * Does nothing once stopPool has nulled pool.
	 */
	private void intdata()
	{
		if (null != pool)
		{
			for (int i = 0; i < res.length; i++)
			{
				videodata.put(i, pool.load(mContext, res[i], i));
			}
		}

	}

	//监听事件
	private void initHandlerAndListener()
	{
		mClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				MyLog.eLength("165465165156", "-1-");
				switch (view.getId())
				{
					case R.id.addNewWord:
						//点击收藏按钮时，二次点击是取消收藏。
						// 先判断是否已经收藏，如果收藏调用删除单词的方法deleteData()
						// 如果没有收藏，调用插入数据的方法insertData()
						if (!click)
						{
							// click false means the word is not in the word book, so this branch
							// inserts; insertData sets click back to false when the provider
							// returns no columns.
							click = true;
							mWords = list2.get(index).getWord();
							String mess = list2.get(index).getExplain();
							insertData(mWords, mess);
							view.setBackgroundResource(R.drawable.newwords_per);
							ToastView.showToast(mContext, getResources().getString(R.string.addok));
						}
						else
						{
							// The word is in the word book, so this removes it and marks it
							// absent.
							mWords = list2.get(index).getWord();
							deleteData();
							view.setBackgroundResource(R.drawable.newwords_nor);
							click = false;
							ToastView.showToast(mContext, getResources().getString(R.string.deleteok));
						}
						break;

					case R.id.back:
						removeback();
						break;
					case R.id.checkout:
						hideDisplayExplain();
						break;
					case R.id.chengjidan:
						openChengJiDan();
						break;
					case R.id.dcxx:
						// stateFlag is forced false so removeback re-adds the word card rather
						// than leaving the page; onStop then runs the same stop steps as a
						// lifecycle stop.
						stateFlag = false;
						isPlay = false;
						removeback();
						onStop();
						setBtnBackground(view);
						break;
					case R.id.iv_lower:
						// Posted to the ScrollView's queue, so the scroll runs after this click
						// handler returns.
						lineardata.post(new Runnable()
						{
							@Override
							public void run()
							{
								lineardata.fullScroll(View.FOCUS_UP);
							}
						});
						// Moves forward only while a next word exists. With datasize 5 and index
						// 3, index becomes 4, next is greyed and previous is re-enabled.
						if (index < datasize - 1)
						{
							index++;
							setViewData(index, false);

							// The Runnable reads urlsound when it runs, and setViewData has
							// already set it for the new index.
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									playVoice(urlsound);
								}
							});
							if (index == datasize - 1)
							{
								iv_lower.setImageResource(R.drawable.right_icon_nor);
							}
							else
							{
								iv_lower.setImageResource(R.drawable.btn_right_prev);
							}
							iv_upper.setImageResource(R.drawable.btn_left_prev);
							hideExplain();
						}
						break;
					case R.id.iv_upper:
						// Moves back only above 0. From index 1, index becomes 0, previous is
						// greyed and next stays enabled.
						if (index > 0)
						{
							index--;
							setViewData(index, false);

							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									playVoice(urlsound);
								}
							});
							if (index == 0)
							{
								iv_upper.setImageResource(R.drawable.left_icon_nor);
							}
							else
							{
								iv_upper.setImageResource(R.drawable.btn_left_prev);
							}
							iv_lower.setImageResource(R.drawable.btn_right_prev);
							hideExplain();
						}
						break;
					// Each quiz tab stops lingdu, resets to word 0 through stopread, swaps rela1
					// to the quiz view and passes callBack so the quiz can open the score sheet.
					// stateFlag false makes the next back return to the word card.
					case R.id.kancixuanyi:
						stateFlag = false;
						isPlay = false;
						if (null != lingduOperation)
						{
							lingduOperation.clear();
						}

						stopread();
						WordKancixuanyi wordKancixuanyi = new WordKancixuanyi(mContext, WordStudyPage.this.view, wordparser, callBack);
						rela1.removeAllViews();
						rela1.addView(wordKancixuanyi);
						chengjidan.setVisibility(View.GONE);
						lingdu.setVisibility(View.GONE);
						setBtnBackground(view);
						break;
					case R.id.kanyixuanci:
						stateFlag = false;
						isPlay = false;
						if (null != lingduOperation)
						{
							lingduOperation.clear();
						}

						stopread();
						WordKanyixuanci wordkanyixuanci = new WordKanyixuanci(mContext, WordStudyPage.this.view, wordparser, callBack);
						rela1.removeAllViews();
						rela1.addView(wordkanyixuanci);
						chengjidan.setVisibility(View.GONE);
						lingdu.setVisibility(View.GONE);
						setBtnBackground(view);
						break;
					case R.id.kouyuceping:
						MyLog.eLength("615646516", "-1-");
						stateFlag = false;
						isPlay = false;
						if (null != lingduOperation)
						{
							lingduOperation.clear();
						}

						stopread();
						// Kept in a field so onResume can restart this test and removeback and
						// onStop can stop it.
						kouyu = new WordKouyuceping(mContext, WordStudyPage.this.view, wordparser, callBack);
						kouyu.number = 0;
						rela1.removeAllViews();
						rela1.addView(kouyu);
						chengjidan.setVisibility(View.GONE);
						lingdu.setVisibility(View.GONE);
						setBtnBackground(view);
						break;
					case R.id.lingdu:
						// The label tells the state: the lingdu string means idle, so this starts.
						// The word sound plays at once, and LINGDU_PLAY follows 1 s later; because
						// isPlay is already true, the handler then calls startLingdu.
						if (lingdu.getText().equals(getResources().getString(R.string.lingdu)))
						{
							lingdu.setText("暂停");
							Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_zt);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							lingdu.setCompoundDrawables(drawable, null, null, null);
							isPlay = true;
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									playVoice(urlsound);

								}
							});
							handler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									handler.sendEmptyMessage(LINGDU_PLAY);
								}
							}, 1000);
						}
						else
						{

							// Any other label means lingdu is running, so this stops it, restores
							// paging and the voice and explain buttons, and hides the explanation
							// without resetting index.
							isPlay = false;
							if (null != lingduOperation)
							{
								lingduOperation.clear();
							}

							voice.setVisibility(View.VISIBLE);
							checkout.setVisibility(View.VISIBLE);
							iv_lower.setVisibility(View.VISIBLE);
							iv_upper.setVisibility(View.VISIBLE);
							chinamean.setVisibility(View.GONE);
							tv_tips1.setVisibility(View.GONE);
							tv_tips2.setVisibility(View.GONE);
							ChinaExample.setVisibility(View.GONE);
							ChinaExample1.setVisibility(View.GONE);
							lingdu.setText(getResources().getString(R.string.lingdu));
							Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_ld);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							lingdu.setCompoundDrawables(drawable, null, null, null);
						}
						break;
					case R.id.tingyinxieci:
						stateFlag = false;
						isPlay = false;
						if (null != lingduOperation)
						{
							lingduOperation.clear();
						}

						stopread();
						tingxie = new WordTingyinxieci(mContext, WordStudyPage.this.view, wordparser, callBack);
						rela1.removeAllViews();
						rela1.addView(tingxie);
						chengjidan.setVisibility(View.GONE);
						lingdu.setVisibility(View.GONE);
						setBtnBackground(view);
						break;
					case R.id.tingyinxuanci:
						MyLog.eLength("615646516", "-2-");
						stateFlag = false;
						isPlay = false;
						if (null != lingduOperation)
						{
							lingduOperation.clear();
						}

						stopread();
						WordTingyinxuanci tingyinxuanci = new WordTingyinxuanci(mContext, WordStudyPage.this.view, wordparser, callBack);
						rela1.removeAllViews();
						rela1.addView(tingyinxuanci);
						chengjidan.setVisibility(View.GONE);
						lingdu.setVisibility(View.GONE);
						setBtnBackground(view);
						break;
					case R.id.voice:
						//播放音频
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								playVoice(urlsound);
							}
						});
						break;

				}
			}
		};
	}

	/**
	 * 将“隐藏释义”和“显示释义”的逻辑结合起来
	 */
	private void hideDisplayExplain()
	{
		if (checkout.getText().equals(getResources().getString(R.string.checkout)))
		{
			displayExplain();
		}
		else
		{
			hideExplain();
		}
	}

	/**
	 * 隐藏释义
	 */
	private void hideExplain()
	{
		chinamean.setVisibility(View.GONE);
		tv_tips1.setVisibility(View.GONE);
		tv_tips2.setVisibility(View.GONE);
		ChinaExample.setVisibility(View.GONE);
		ChinaExample1.setVisibility(View.GONE);
		checkout.setText(getResources().getString(R.string.checkout));
		checkout.setTextColor(Color.parseColor("#01B9FF"));
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_xl);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		checkout.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * 显示释义
	 */
	private void displayExplain()
	{
		chinamean.setVisibility(View.VISIBLE);
		tv_tips1.setVisibility(View.VISIBLE);
		tv_tips2.setVisibility(View.VISIBLE);
		ChinaExample.setVisibility(View.VISIBLE);
		ChinaExample1.setVisibility(View.VISIBLE);
		checkout.setText("隐藏解释");
		checkout.setTextColor(Color.parseColor("#B17113"));
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_xiala1);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		checkout.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * Paints all six mode tabs blue and then the given view yellow, so only that view stands out
	 * as selected.
	 */
	private void setBtnBackground(View view)
	{
		dcxx.setBackgroundResource(R.drawable.btn_blue20_half_pre);
		kancixuanyi.setBackgroundResource(R.drawable.btn_blue20_half_pre);
		kanyixuanci.setBackgroundResource(R.drawable.btn_blue20_half_pre);
		tingyinxuanci.setBackgroundResource(R.drawable.btn_blue20_half_pre);
		tingyinxieci.setBackgroundResource(R.drawable.btn_blue20_half_pre);
		kouyuceping.setBackgroundResource(R.drawable.btn_blue20_half_pre);
		view.setBackgroundResource(R.drawable.btn_yellow20_half_pre);
	}

	/**
	 * 灵读按钮
	 */
	private void startLingdu()
	{

		if (videodata == null)
		{
			intdata();
		}
		setViewData(index, false);
		setLingduLayoutUI();
		lingduPlay();
	}

	/**
	 * Replaces lingduOperation with one for the current word and urlsound. When it completes, the
	 * cnyuyin path at the same index is posted to CnyuyinPlay. A new listener on CnyuyinPlay turns
	 * each clip end into index+1 plus PLAYNEXTWORD. When index reaches mlist.size(), lingdu stops
	 * and stopread resets to word 0. isPlay is cleared before the queued PLAYNEXTWORD runs, so the
	 * handler skips that last message.
	 */
	private void lingduPlay()
	{
		if (null != lingduOperation)
		{
			lingduOperation.clear();
		}


		mWord = list2.get(index).getWord().toLowerCase();
		lingduOperation = new LingduOperation(mContext, mWord, urlsound, new LingduOperation.OnPlayCompleteListener()
		{
			private String cnYuyinPath;

			@Override
			public void onComplete(String sound)
			{
				// Reads index when the callback fires, so it takes the cnyuyin of the word
				// currently being read.
				cnYuyinPath = cnyuyinPath.get(index);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{

						playCnyuyinUrl(cnYuyinPath);
					}
				});
			}
		}, true);
		if(CnyuyinPlay==null){
			initExoPlayerCnyuyin();
		}
		// Removing the previous listener keeps one advance per clip end; otherwise each lingdu
		// restart would add another index+1.
		if (cnyuyinListener != null)
		{
			CnyuyinPlay.removeListener(cnyuyinListener);
		}
		cnyuyinListener = new Player.Listener()
		{
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
			{
				// With 3 words, the ends at index 0 and 1 post PLAYNEXTWORD for words 1 and 2; the
				// end at index 2 makes index 3 equal to mlist.size(), which stops lingdu.
				if (playbackState == Player.STATE_ENDED && isPlay)
				{
					index = index + 1;
					Log.e("WordStudyPage", "index<<<<<<<<<<<<<<<<<<<<<<<<<:" + index);
					Message message = Message.obtain();
					message.what = PLAYNEXTWORD;
					handler.sendMessage(message);
					if (index == mlist.size())
					{
						isPlay = false;
						stopread();
						//设置灵读播放完后的相关显示
						//设置释义显示按钮
						checkout.setVisibility(View.VISIBLE);
						//设置灵读按钮-------------
						lingdu.setText(getResources().getString(R.string.lingdu));
						Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_ld);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						lingdu.setCompoundDrawables(drawable, null, null, null);
					}
				}
			}
		};
		CnyuyinPlay.addListener(cnyuyinListener);
	}
	//exo初始化释义
	private void initExoPlayerCnyuyin()
	{
		AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);
		CnyuyinPlay = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);
		CnyuyinPlay.setPlayWhenReady(true);
	}

	/**
	 * Sets mWord and urlsound for the new index, plays the word sound, and after 1200 ms hands the
	 * same pair to lingduOperation.playNextWord. The delayed Runnable reads the fields when it
	 * runs, so any change to them within those 1.2 s changes what it passes.
	 */
	private void lingduPlayNextWord()
	{

		mWord = list2.get(index).getWord().toLowerCase();
		urlsound = list2.get(index).soundpath;
		playVoice(urlsound);
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				lingduOperation.playNextWord(mWord, urlsound);
			}
		}, 1200);


	}
	/**
	 * Wraps a URI in a progressive source built from dataSourceFactory; both players use it.
	 */
	private MediaSource buildMediaSource(Uri uri) {
		return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
	}
	//播放灵读拼接音频
	private void playCnyuyinUrl(String path)
	{
		// A word without an explanation sound has none to play.
		if (path == null)
		{
			return;
		}
		if (CnyuyinPlay ==null) {
			initExoPlayerCnyuyin();
		}
		// This is the MediaSource representing the media to be played.
		MediaSource videoSource = buildMediaSource(Uri.parse(path));
		// Prepare the player with the source.
		CnyuyinPlay.prepare(videoSource);
		CnyuyinPlay.setPlayWhenReady(true);
	}

	/**
	 * Reads every word row from the word-book provider and deletes rows equal to mWords only when
	 * one exists. A null cursor, or one with no columns, deletes nothing. The cursor is closed on
	 * every path after the query.
	 */
	private void deleteData()
	{
		// 采用ContentProvider的ContentResolver删除单词本中的数据
		Uri uri = Uri.parse("content://com.garsavel.MyUriMatcher/newWord");
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor == null || cursor.getColumnCount() == 0)
		{
		}
		else
		{
			List<String> list = new ArrayList<String>();
			while (cursor.moveToNext())
			{
				list.add(cursor.getString(cursor.getColumnIndex("word")));
			}
			if (list.contains(mWords))
			{
				resolver.delete(uri, "word=?", new String[]{mWords});
			}
		}
		if (cursor != null)
		{
			cursor.close();
		}
	}

	/**
	 * 采用ContentProvider的ContentResolver向单词本插入数据
	 *
	 * @param words
	 * @param mess
	 */
	private void insertData(String words, String mess)
	{
		Uri uri = Uri.parse("content://com.garsavel.MyUriMatcher/newWord");
		ContentResolver resolver = mContext.getContentResolver();
		//获取ContentProvider实现的ContentValues对象
		ContentValues values = new ContentValues();
		//将值告诉ContentProvider对应的values
		values.put("word", words);
		values.put("wordMean", mess);
		values.put("name", getResources().getString(R.string.smallcidian));
		//利用ContentProvider的ContentResolver向单词本中插入数据
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor == null || cursor.getColumnCount() == 0)
		{
			click = false;
			ToastView.showToast(mContext, getResources().getString(R.string.noku));
		}
		else
		{
			resolver.insert(uri, values);
		}
		if (cursor != null)
		{
			cursor.close();
		}
	}

	/**
	 * 设置灵读状态下的页面
	 */
	private void setLingduLayoutUI()
	{
		//设置灵读按钮
		lingdu.setVisibility(View.VISIBLE);
		voice.setVisibility(View.INVISIBLE);
		checkout.setVisibility(View.GONE);
		//设置单词音标，解释，例句
		chinamean.setVisibility(View.VISIBLE);
		tv_tips1.setVisibility(View.VISIBLE);
		tv_tips2.setVisibility(View.VISIBLE);
		ChinaExample.setVisibility(View.VISIBLE);
		ChinaExample1.setVisibility(View.VISIBLE);
		//设置进度条显示
		progressHorizontal.setProgress(index + 1);
		progressHorizontal.setMax(datasize);
		//灵读时隐藏上一页下一页
		iv_lower.setVisibility(View.GONE);
		iv_upper.setVisibility(View.GONE);
	}

	/**
	 * 停止页面播放的内容
	 */
	private void stopread()
	{
		index = 0;
		flag = true;
		setViewData(index, false);
		progressHorizontal.setProgress(1);
		progressHorizontal.setMax(datasize);
		yixue.setText("1/");
		weixue.setText(datasize + "");
		//设置声音播放-----------------
		voice.setVisibility(View.VISIBLE);
		checkout.setVisibility(View.VISIBLE);
		chinamean.setVisibility(View.INVISIBLE);
		tv_tips1.setVisibility(View.GONE);
		tv_tips2.setVisibility(View.GONE);
		ChinaExample.setVisibility(View.INVISIBLE);
		ChinaExample1.setVisibility(View.INVISIBLE);
		word.setText(list2.get(0).getWord());
		soundmark.setText(list2.get(0).getSoundmark());
		//设置灵读显示---------
		lingdu.setVisibility(View.VISIBLE);
		lingdu.setText(getResources().getString(R.string.lingdu));
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_ld);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		lingdu.setCompoundDrawables(drawable, null, null, null);
		//设置释义显示按钮
		checkout.setText(getResources().getString(R.string.checkout));
		checkout.setTextColor(Color.parseColor("#01B9FF"));
		Drawable drawable2 = mContext.getResources().getDrawable(R.drawable.icon_xl);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		checkout.setCompoundDrawables(drawable2, null, null, null);

		urlsound = list2.get(0).soundpath;
		iv_lower.setVisibility(View.VISIBLE);
		iv_upper.setVisibility(View.VISIBLE);
	}

	/**
	 * 返回
	 */
	public void removeback()
	{

		isPlay = false;//返回时停止灵读播放

		rela1.removeAllViews();
		//隐藏键盘
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard only when the dictation view exists, using its text field's
		// window token.
		if (imm != null && imm.isActive() && tingxie != null)
		{
			imm.hideSoftInputFromWindow(tingxie.ettext.getWindowToken(), 0);
		}

		if (null != lingduOperation)
		{
			lingduOperation.clear();
		}

		//清除当前界面声音
		stopPool();
		//停止播放，清除记录
		stopread();
		Log.i("zzj", "stateFlag=" + stateFlag);

		if (!stateFlag)
		{
			if (kouyu != null)
			{
				kouyu.stoptest();
				kouyu.stopPool();
				kouyu = null;
			}
			stateFlag = true;
			rela1.addView(mView);
			chengjidan.setVisibility(View.VISIBLE);
			//设置灵读显示---------
			lingdu.setText(getResources().getString(R.string.lingdu));
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_ld);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			lingdu.setCompoundDrawables(drawable, null, null, null);

			lingdu.setVisibility(View.VISIBLE);
			relabottom.setVisibility(View.VISIBLE);
			linearbottom.setVisibility(View.VISIBLE);
			checkout.setVisibility(View.VISIBLE);
			setBtnBackground(dcxx);
		}
		else
		{
			flag = false;
            if (null != mActivity)
            {
                mActivity.onBackPressed();
            }
		}

	}

	@Override
	public boolean pageOnKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
					if (null != mActivity)
					{
						mActivity.onBackPressed();
					}
					return true;
				default:
					return false;
			}
		}
		return true;
	}

	/**
	 * 初始化控件，全屏页面
	 */
	private void initView()
	{
		mView = LayoutInflater.from(mContext).inflate(R.layout.word_leanr, null);
		stateFlag = true;
		rela1 = (RelativeLayout) findViewById(R.id.rela1);
		rela1.removeAllViews();
		rela1.addView(mView);
		checkout = (Button) findViewById(R.id.checkout);
		soundmark = (TextView) mView.findViewById(R.id.soundmark);
		//加载数据时的进度提示
		pbLoading = (ProgressBar) mView.findViewById(R.id.pb_loading);

		progressHorizontal = (ProgressBar) findViewById(com.airbnb.lottie.R.id.progress_horizontal);
		kancixuanyi = (TextView) findViewById(R.id.kancixuanyi);
		kanyixuanci = (TextView) findViewById(R.id.kanyixuanci);
		dcxx = (TextView) findViewById(R.id.dcxx);
		kouyuceping = (TextView) findViewById(R.id.kouyuceping);
		tingyinxieci = (TextView) findViewById(R.id.tingyinxieci);
		tingyinxuanci = (TextView) findViewById(R.id.tingyinxuanci);
		linearbottom = (LinearLayout) findViewById(R.id.linearbottom);
		chengjidan = (Button) findViewById(R.id.chengjidan);
		lingdu = (Button) findViewById(R.id.lingdu);
		back = (Button) findViewById(R.id.back);
		relabottom = (RelativeLayout) findViewById(R.id.relabottom);
		word = (TextView) mView.findViewById(R.id.word);
		//scrollview
		lineardata = (ScrollView) mView.findViewById(R.id.lineardata);
		chinamean = (TextView) mView.findViewById(R.id.chinamean);
		ChinaExample = (TextView) mView.findViewById(R.id.ChinaExample);
		ChinaExample1 = (TextView) mView.findViewById(R.id.ChinaExample1);
		weixue = (TextView) mView.findViewById(R.id.weixue);
		yixue = (TextView) mView.findViewById(R.id.yixue);
		voice = (Button) mView.findViewById(R.id.voice);
		addNewWord = (Button) mView.findViewById(R.id.addNewWord);
		//播放时消失的tips
		tv_tips1 = (TextView) mView.findViewById(R.id.tv_tips1);
		tv_tips2 = (TextView) mView.findViewById(R.id.tv_tips2);
		iv_upper = (ImageView) findViewById(R.id.iv_upper);
		iv_lower = (ImageView) findViewById(R.id.iv_lower);
		//定制版本隐藏口语测评按钮
		if (MyApp.customApk.startsWith("dsxt")
				|| MyApp.customApk.contains("yhk")
				|| MyApp.mextra.contains("pbky")
				|| MyApp.customApk.contains("jdb")
				|| MyApp.customApk.contains("znnm")
				|| "znlbbc".equals(MyApp.customApk))
		{
			kouyuceping.setVisibility(View.GONE);
		}
		else
		{
			kouyuceping.setVisibility(View.VISIBLE);
		}

		initHandlerAndListener();
		addNewWord.setOnClickListener(mClickListener);
		voice.setOnClickListener(mClickListener);
		back.setOnClickListener(mClickListener);
		lingdu.setOnClickListener(mClickListener);
		checkout.setOnClickListener(mClickListener);
		kancixuanyi.setOnClickListener(mClickListener);
		kanyixuanci.setOnClickListener(mClickListener);
		kouyuceping.setOnClickListener(mClickListener);
		tingyinxieci.setOnClickListener(mClickListener);
		tingyinxuanci.setOnClickListener(mClickListener);
		chengjidan.setOnClickListener(mClickListener);
		dcxx.setOnClickListener(mClickListener);
		iv_upper.setOnClickListener(mClickListener);
		iv_lower.setOnClickListener(mClickListener);
	}

	/**
	 * Given to every quiz view; cancel posts TEST_OK, so the score sheet opens on the handler's
	 * thread.
	 */
	WordKancixuanyi.CallBack callBack = new WordKancixuanyi.CallBack()
	{
		@Override
		public void cancel()
		{
			Message message = new Message();
			message.what = TEST_OK;
			handler.sendMessage(message);
		}
	};

	@Override
	public void onDetailInfoLoadOK(ArrayList<ExerciseItem> list)
	{
		Log.e("zzj", "onDetailInfoLoadOK mlist=" + list);
		MyLog.eLength("561561651", "-2-" + System.currentTimeMillis());
		pbLoading.setVisibility(View.GONE);
		//解析数据
		wordparser = new WordSetData(mContext, list);

		list2 = wordparser.getList();


		// getCDPath can return a computed path that does not exist; the fixed-path retry in
		// getSoundMark covers a failed open.
		String cdPath = getCDPath("学王词典.JWDIC");
		je = JwarEngine.getInstance2();
		isOpenCD = je.open(cdPath);
		for (int i = 0; i < list2.size(); i ++)
		{
			//获取音标
			String phonetic = getSoundMark(list2.get(i).word);
			list2.get(i).setSoundmark(phonetic);
		}
		//填入音频路径
		mlist = new ArrayList<String>();//单词音频集合
		cnyuyinPath = new ArrayList<String>();//音频集合装释义
		// list2 holds each item's words in item order, so the inner loop runs over this item's own
		// words only. mlist and cnyuyinPath get one entry per word, null where the word has no
		// sound or cnyuyin, so position i in them is word i of list2.
		int first = 0;
		for (ExerciseItem exerciseItem : list)
		{
			ArrayList<WordEntity> words = new WordStudyContentParser(exerciseItem.mContent).getItemList();
			// A null list from the parser counts as zero words, so end equals first and nothing is
			// added. Items with 3 and 2 words give ranges 0..2 and 3..4.
			int end = words == null ? first : first + words.size();
			for (int i = first; i < end; i++)
			{
				String sound = list2.get(i).sound;//拼接音频
				String cnyuyin = list2.get(i).cnyuyin;//释义音频
				if (sound != null)
				{
					String resUrl = exerciseItem.getResUrl(sound);
					list2.get(i).setSoundpath(resUrl);

				}
				if (cnyuyin != null)
				{
					String resCYUrl = exerciseItem.getResUrl(cnyuyin);
					list2.get(i).setCnyuyin(resCYUrl);
				}
				mlist.add(list2.get(i).soundpath);
				cnyuyinPath.add(list2.get(i).cnyuyin);

			}
			first = end;
		}

		datasize = list2.size();

		// Needs a non-empty list. The first item's mId keys the stored score.
		mId = list.get(0).mId;
		initdatas();

		initMainData(0);
		yixue.setText(index + 1 + "/");
		weixue.setText(datasize + "");
		word.setText(list2.get(index).getWord());
		chinamean.setText(list2.get(index).getExplain());
		soundmark.setText(list2.get(index).getSoundmark());
		setExamleText(0);
		// 播放声音的地址
		urlsound = mlist.get(index);
		soundname = list2.get(index).sound;

		if (urlsound != null)
		{
			// Loading the first word's sound at key 26 is what lets a pending PLAYWORD play it.
			videodata.put(26, pool.load(urlsound, 1));
		}
		progressHorizontal.setMax(datasize);
		progressHorizontal.incrementProgressBy(1);
		progressHorizontal.setProgress(1);


	}
    /**
     * Returns the first existing file among: name under external storage, then two fixed .bin
     * paths on mounted storage. If none exists, it builds a path under the large-capacity
     * directory, chosen by API level 23 or higher, without checking that the file exists.
     */
    private String getCDPath(String name)
    {
        String cdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ansystem/词典/" + name;
        File cdFile = new File(cdPath);
        String path = "";
        if (cdFile.exists())
        {
            path = cdPath;
        }
        else
        {
            cdPath = "/mnt/oem/ansystem/词典/英汉大词典.bin";
            cdFile = new File(cdPath);
            if (cdFile.exists())
            {
                path = cdPath;
            }
            else
            {
                cdPath = "/mnt/extsd1/ansystem/词典/英汉大词典.bin";
                cdFile = new File(cdPath);
                if (cdFile.exists())
                {
                    path = cdPath;
                }
                else
                {
                    //获取大容量目录地址
                    if(Build.VERSION.SDK_INT>=23){
                        cdPath = FileUtil.getPhysicalExternalFilePathAboveM() + "/ansystem/词典/" + name;
                    }else{
                        String sdPrefix = FileUtil.getSDCardPath();
                        cdPath = sdPrefix + "/ansystem/词典/" + name;
                    }
                    path = cdPath;
                }
            }
        }
        return path;
    }

	@Override
	public void onDetailInfoLoadFail(ArrayList<ExerciseItem> items)
	{
	}

	JwarEngine je;
	/**
	 * 获取音标
	 *
	 * @param word
	 * @return
	 */
	private String getSoundMark(String word)
	{
        if (!isOpenCD)
        {

            isOpenCD = je.open("/mnt/oem/ansystem/词典/学王词典.JWDIC");
        }
		word = fillter(word);

		int jw_id;
		JSONObject js_item_word;
		String phonetic = "";
		if (word.contains(" "))
		{
			String[] ss = word.split(" ");
			for (String w : ss)
			{
				jw_id = je.searchKeyWord(w);
				js_item_word = je.getItemObject("word", jw_id);
				if (js_item_word != null)
				{
					JSONObject js_phonetic = js_item_word.getJSONObject("pe");
					if (js_phonetic != null)
					{
						phonetic = phonetic + js_phonetic.getString("tx");
					}
				}
			}
		}
		else
		{
			jw_id = je.searchKeyWord(word);
			js_item_word = je.getItemObject("word", jw_id);
			if (js_item_word != null)
			{
				JSONObject js_phonetic = js_item_word.getJSONObject("pe");
				if (js_phonetic != null)
				{
					phonetic = js_phonetic.getString("tx");
				}
			}
		}
		return phonetic;
	}

	/**
	 * 去除获取音标中的字符
	 *
	 * @param string
	 * @return
	 */
	private String fillter(String string)
	{
		String regex = "[`~!@#$%^&*()+=《》|{}:;,\\[\\].<>/?~！@①#￥%……&*（）——+|{}【】‘；：”“’。，、？\"]";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(string);
		return m.replaceAll("").trim();
	}

	/**
	 * 添加例句
	 */
	private void setExamleText(int position)
	{
		String example = list2.get(position).getExample();
		String[] examples = example.split("\n");
		if (examples == null)
		{
			ChinaExample.setText("");
			ChinaExample1.setText("");
		}
		if (examples[0] == null)
		{
			ChinaExample.setText("");
		}
		else
		{
			ChinaExample.setText(examples[0]);
		}
		if (examples.length < 2 || examples[1] == null)
		{
			ChinaExample1.setText("");
		}
		else
		{
			ChinaExample1.setText(examples[1]);
		}
	}

	/**
	 * position equal to datasize is the wrap case after lingdu's last word: the card resets to
	 * word 0 with the explanations hidden. Any other position shows that word with its 1-based
	 * counter, so position 2 shows "3/" plus datasize. With ifPlay false, urlsound is loaded into
	 * pool at key 26; in the wrap case the pool is released first, so no load follows.
	 */
	private void setViewData(int position, boolean ifPlay)
	{
		if (position == datasize)
		{

			if (!ifPlay)
			{
				stopPool();
			}
			voice.setVisibility(View.VISIBLE);
			lingdu.setVisibility(View.VISIBLE);
			ChinaExample.setVisibility(View.INVISIBLE);
			ChinaExample1.setVisibility(View.INVISIBLE);
			chinamean.setVisibility(View.INVISIBLE);
			tv_tips1.setVisibility(View.GONE);
			tv_tips2.setVisibility(View.GONE);

			progressHorizontal.setMax(datasize);
			progressHorizontal.incrementProgressBy(1);
			progressHorizontal.setProgress(1);
			yixue.setText("1/");
			weixue.setText(datasize + "");
			soundname = list2.get(0).sound;
			urlsound = mlist.get(0);
			word.setText(list2.get(0).getWord());
			chinamean.setText(list2.get(0).getExplain());
			soundmark.setText(list2.get(0).getSoundmark());
			setExamleText(0);
		}
		else
		{
			String tempword = list2.get(position).getWord();
			word.setText(tempword);
			checkWord(tempword);
			chinamean.setText(list2.get(position).getExplain());
			soundmark.setText(list2.get(position).getSoundmark());
			setExamleText(position);

			yixue.setText(position + 1 + "/");
			weixue.setText(datasize + "");
			progressHorizontal.setMax(datasize);
			progressHorizontal.setProgress(position + 1);
			//声音地址
			urlsound = mlist.get(position);

		}

		if (!ifPlay && urlsound != null && pool != null)
		{

			videodata.put(26, pool.load(urlsound, 1));
		}
	}

	/**
	 * Scans every word-book row, then sets click and the addNewWord icon to match whether word is
	 * present. With no cursor or no columns, both are left unchanged.
	 */
	private void checkWord(String word)
	{
		Uri uri = Uri.parse("content://com.garsavel.MyUriMatcher/newWord");
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		List<String> list = new ArrayList<String>();
		if (cursor == null || cursor.getColumnCount() == 0)
		{
		}
		else
		{
			while (cursor.moveToNext())
			{
				list.add(cursor.getString(cursor.getColumnIndex("word")));
			}
			if (list.contains(word))
			{
				addNewWord.setBackgroundResource(R.drawable.newwords_per);
				click = true;
			}
			else
			{
				click = false;
				addNewWord.setBackgroundResource(R.drawable.newwords_nor);
			}
		}
		if (cursor != null)
		{
			cursor.close();
		}
	}

	/**
	 * Builds dataSourceFactory with a bandwidth meter and a package-based user agent, then creates
	 * mediaPlayer with playWhenReady set, so playVoice only has to prepare a source.
	 */
	private void initializMediaPlayer()
	{
		// 创建带宽计量器
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(mContext).build();
		// 创建默认源工厂
		dataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, mContext.getPackageName()), bandwidthMeter);
		// 创建 default track selector
		AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);
		// 创建 the player
		mediaPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);
		mediaPlayer.setPlayWhenReady(true);
	}

	/**
	 * Each call prepares a new source, which replaces whatever mediaPlayer was playing.
	 */
	public void playVoice(String soundPath)
	{
		// A word without a sound file has none to play.
		if (soundPath == null)
		{
			return;
		}
		if(mediaPlayer==null){
			initializMediaPlayer();
		}
		// This is the MediaSource representing the media to be played.
		MediaSource videoSource = buildMediaSource(Uri.parse((soundPath)));
		// Prepare the player with the source.
		mediaPlayer.prepare(videoSource);
		mediaPlayer.setPlayWhenReady(true);
	}

	/**
	 * Releases pool and nulls it, after which the null checks in intdata and setViewData skip all
	 * loads. If release throws, the exception is printed and pool stays set.
	 */
	private void stopPool()
	{
		if (null != pool)
		{
			try
			{
				pool.release();
				pool = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}


	}


	@Override
	public void onDestroy()
	{

		super.onDestroy();
		stopPool();
		videodata.clear();
		if (null != lingduOperation)
		{
			try
			{
				lingduOperation.clear();
			}
			catch (Exception e)
			{
			}

		}
		if(mediaPlayer !=null){
			mediaPlayer.release();
			mediaPlayer =null;
		}
		if(CnyuyinPlay!=null){
			CnyuyinPlay.release();
			CnyuyinPlay=null;
		}
	}

	@Override
	public void onResume()
	{
		if (kouyu != null)
		{
			kouyu.number = 0;
			kouyu.testEx(kouyu.soundpath);
		}
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// 未持有时释放会抛出异常
		if (mWakeLock.isHeld())
		{
			mWakeLock.release();
		}
	}

	@Override
	public void onStop()
	{
		if (null != lingduOperation)
		{
			isPlay = false;
			lingduOperation.clear();
			stopread();
			checkout.setVisibility(View.VISIBLE);
			word.setText(list2.get(index).getWord());
		}
		if (!stateFlag)
		{
			checkout.setVisibility(View.INVISIBLE);
			lingdu.setVisibility(View.INVISIBLE);
		}

		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive() && tingxie != null)
		{
			imm.hideSoftInputFromWindow(tingxie.ettext.getWindowToken(), 0);
		}
		Log.i("zzj", "kouyuonStop");
		if (kouyu != null)
		{
			kouyu.stoptest();
			kouyu.stopPool();
		}
		super.onStop();
	}


}
