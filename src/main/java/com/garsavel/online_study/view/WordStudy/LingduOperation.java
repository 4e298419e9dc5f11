/*
 * Spells a word aloud letter by letter and then plays the whole word through a SoundPoolEx. When
 * usePool is set, the constructor starts a background HandlerThread and posts LoadSourceTask to
 * the main thread, which loads the 26 letter clips under keys 0 to 25 and the word clip under key
 * 26, then calls play(). play() queues one message per letter whose what is a loaded sound id,
 * followed by the word's id. The background handler plays them in order with 900 ms gaps and,
 * after the word's id, reports the word to the listener on the main thread.
 */
package com.garsavel.online_study.view.WordStudy;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseIntArray;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.SoundPoolEx;

/**
 * @ClassName: LingduOperation
 * @Description: 单词跟读操作类
 */
public class LingduOperation {
	public static final String TAG = "LingduOperation";
	private Context mContext;
	private SoundPoolEx pool;
	private String mWord = "";
	private String mWordPlayUrl;
	// 定义播放单词字母的索引
	private int index;

	private Handler mHandler;
	private HandlerThread handlerThread;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set by clear(); the background handler checks it around each blocking step and stops.
	 */
	private boolean isDone;

	private OnPlayCompleteListener playL;

	LoadSourceTask loadSourceTask;
	private boolean usePool;

	/**
	 * initPool() runs only when usePool is true; otherwise pool and mHandler stay null and play()
	 * does nothing.
	 */
	public LingduOperation(Context context, String word, String wordPlayUrl,
			OnPlayCompleteListener playL, boolean usePool) {
		handlerThread = new HandlerThread("WordStudyPage.HelperThread");
		loadSourceTask = new LoadSourceTask();
		this.mContext = context;
		this.playL = playL;
		this.mWord = word;
		this.usePool = usePool;
		this.mWordPlayUrl = wordPlayUrl;
		if (this.usePool) {
			initPool();
		}
	}

	private final static String ALL_CHAR = "abcdefghijklmnopqrstuvwxyz";

	// 音频资源
	private SparseIntArray AUDIO_RES_SPARSE = new SparseIntArray();

	private final static int[] AUDIO_RES_ARRAY = { R.raw.word1, R.raw.word2,
			R.raw.word3, R.raw.word4, R.raw.word5, R.raw.word6, R.raw.word7,
			R.raw.word8, R.raw.word9, R.raw.word10, R.raw.word11,
			R.raw.word12, R.raw.word13, R.raw.word14, R.raw.word15,
			R.raw.word16, R.raw.word17, R.raw.word18, R.raw.word19,
			R.raw.word20, R.raw.word21, R.raw.word22, R.raw.word23,
			R.raw.word24, R.raw.word25, R.raw.word26 };

	void initPool() {
		handlerThread.start();
		pool = new SoundPoolEx(1, AudioManager.STREAM_MUSIC, 0, mContext);
		mHandler = new Handler(handlerThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				playWord(msg);
			}

			private void playWord(Message msg) {
				// 如果已经播放结束，则不处理
				if (isDone) {
					return;
				}
				// msg.what carries a sound id returned by pool.load, not a letter position.
				int index = msg.what;
				// Local copies are checked once, so clear() nulling the fields afterwards does not
				// change the references used below.
				SoundPoolEx soundPool = pool;
				SparseIntArray sparse = AUDIO_RES_SPARSE;
				if (soundPool == null || sparse == null) {
					return;
				}
				// 播放当前字母音频
				soundPool.play(index, 1, 1, 0, 0, 1);
				// 如果已经播放结束，则不处理
				if (isDone) {
					return;
				}
				try {
					// 睡眠900MS,便于区分单词每个字母的发音
					Thread.sleep(900);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 如果已经播放结束，则不处理
				if (isDone) {
					return;
				}
				// 如果发送的是最后一个播放完毕消息，则处理退出事件
				if (index == sparse.get(26)) {
					// 如果已经播放结束，则不处理
					if (isDone) {
						return;
					}
					// The listener runs on the main thread, and isDone is checked again there
					// because clear() may run before the posted callback.
					mainHandler.postDelayed(new Runnable() {
						public void run() {
							// 如果已经播放结束，则不处理
							if (isDone) {
								return;
							}
							if (playL != null) {
								playL.onComplete(mWord);
							}
						}
					}, 10);
					return;
				}
			}
		};
		mainHandler.post(loadSourceTask);
	}

	/**
	 * @Title: playNextWord
	 * @Description: 播放下一个单词
	 * @param word
	 * @param word_play_url
	 */
	public void playNextWord(String word, String word_play_url) {
		// Needs the pool (usePool true) and finished loading: removeAt(26) removes by position,
		// which is key 26 only once all keys 0 to 26 are present; after clear() the array is null
		// and this does nothing.
		if (AUDIO_RES_SPARSE != null) {
			AUDIO_RES_SPARSE.removeAt(26);
			this.mWord = word;
			this.mWordPlayUrl = word_play_url;
			int wordID = pool.load(mWordPlayUrl, 1);
			AUDIO_RES_SPARSE.append(26, wordID);
			play();
		}
	}

	/**
	 * 按字母依次播放单词读音
	 */
	public void play() {
		// Sending every message at once still keeps order: the single background looper handles
		// them one by one, each blocking 900 ms, so letters play in word order and the word clip
		// last.
		if (usePool) {
			for (int i = 0; i <= mWord.length(); i++) {
				// 取得当前字母的音频ID并发送给播放线程
				if (i != mWord.length()) {
					// For "cat" this sends the ids stored under keys 2, 0 and 19; a character
					// outside lowercase a to z gives -1.
					int index = getCurrentCharAudioResId(i);
					mHandler.sendEmptyMessage(index);
				} else {
					// 如果已经播放到该单词最后一个字母（已发送完所有字母播放消息）
					// 则再发送一个发送完毕的消息给播放线程处理
					this.index = mWord.length();
					mHandler.sendEmptyMessage(AUDIO_RES_SPARSE.get(26));
				}
			}
		}
	}

	/**
	 * 获取当前索引所对应的字母读音ID
	 * 
	 * @return 字母读音
	 */
	int getCurrentCharAudioResId() {
		return getCurrentCharAudioResId(getIndex());
	}

	/**
	 * @Title: getCurrentCharAudioResId
	 * @Description: 获取指定位置字母的读音ID
	 * @param index
	 * @return int
	 */
	int getCurrentCharAudioResId(int index) {
		if (index != -1) {
			// 当前索引所对应的字母在ALL_CHAR中的索引位置
			int i = ALL_CHAR.indexOf(String.valueOf(mWord.charAt(index)));
			// 找不到表示该字母没有发音
			if (i == -1) {
				return -1;
			}
			// 返回该字母导读所对应的音频资源ID
			return AUDIO_RES_SPARSE.get(i);
		}
		return -1;
	}

	/**
	 * 获取当前播放字母索引
	 * 
	 * @return 返回当前播放的索引
	 */
	int getIndex() {
		int index = this.index;
		// Returns the cursor and advances it; at or past the word's end it returns -1 without
		// advancing.
		if (this.index >= mWord.length()) {
			return -1;
		}
		this.index++;
		return index;
	}

	/**
	 * @Title: stop
	 * @Description: 停止播放
	 */
	public void stop() {
		clear();
	}

	/**
	 * 外部类只要实现这个接口就可以得到单词播放完成时的回调
	 */
	public interface OnPlayCompleteListener {
		public void onComplete(String word);
	}

	/**
	 * @Title: setOnPlayCompleteListener
	 * @Description: 设置监听
	 * @param cl
	 */
	public void setOnPlayCompleteListener(OnPlayCompleteListener cl) {
		this.playL = cl;
	}

	/**
	 * @Title: clear
	 * @Description: 清理所有资源
	 */
	public void clear() {
		// The load task is flagged and unposted first, isDone then stops the background handler,
		// and only after that are the pool released and the looper quit; nulling the sparse array
		// also makes later playNextWord() calls do nothing.
		loadSourceTask.isLoad = false;
		mainHandler.removeCallbacks(loadSourceTask);
		isDone = true;
		if (pool != null) {
			pool.release();
			pool = null;
		}
		mContext = null;
		playL = null;
		handlerThread.quit();
		AUDIO_RES_SPARSE = null;
	}

	/**
	 * @ClassName: LoadSourceTask
	 * @Description: 加载资源文件
	 */
	class LoadSourceTask implements Runnable {

		/**
		 * Cleared by clear(); run() checks it between loads and returns early.
		 */
		boolean isLoad = true;

		public void run() {
			for (int i = 0; i < AUDIO_RES_ARRAY.length; i++) {
				if (!isLoad) {
					return;
				}
				// Letter i's sound id is stored under key i, matching its position in ALL_CHAR.
				int resId = pool.load(mContext, AUDIO_RES_ARRAY[i], i);
				AUDIO_RES_SPARSE.put(i, resId);
				if (!isLoad) {
					return;
				}
			}
			// The word clip from mWordPlayUrl goes under key 26, which the handler compares
			// against to recognise the final message.
			int wordID = pool.load(mWordPlayUrl, 1);
			AUDIO_RES_SPARSE.append(26, wordID);
			if (!isLoad) {
				return;
			}
			play();
		}
	}
}
