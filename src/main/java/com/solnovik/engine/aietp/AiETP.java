/*
 * Wraps a native engine that scores how well a spoken sentence matches a given text, as one
 * process-wide instance built when the class loads. Static blocks first resolve the model file
 * paths, then load the native libraries and construct the instance. start() hands the sentence to
 * the engine and launches two threads that share volatile flags. One reads microphone PCM, saves
 * it to a file and appends it to the engine. The other steps the engine until a result or a stop,
 * then posts a message to a control HandlerThread, which stops both threads and notifies the
 * listener. Engine session state is loaded at construction and saved periodically from start().
 */
package com.solnovik.engine.aietp;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AiETP {
	
	private static final String TAG = "zzj";
	private static AiETP mAiETPEngine;
	/**
	 * The static block below tries each fallback in turn and keeps the first existing file. The
	 * last candidate is taken without an existence check. These blocks run in text order, so the
	 * path is settled before MODE_PATH copies it.
	 */
	static String modePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/ansystem/AiETP/ivAiETP_Model.irf";
	static {
		if (!new File(modePath).exists()) {
			modePath = "/mnt/oem/ansystem/AiETP/ivAiETP_Model.irf";
			if (!new File(modePath).exists()) {
				modePath = "/mnt/extsd1/ansystem/AiETP/ivAiETP_Model.irf";
				if (!new File(modePath).exists()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						modePath = FileUtil.getPhysicalExternalFilePathAboveM() + "/ansystem/AiETP/ivAiETP_Model.irf";
					} else {
						modePath = FileUtil.getSDCardPath() + "/ansystem/AiETP/ivAiETP_Model.irf";
					}
				}
			}
		}
	}

	static String txtpePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/ansystem/AiETP/ivAiETP_TxtFE.irf";
	static {
		if (!new File(txtpePath).exists()) {
			txtpePath = "/mnt/oem/ansystem/AiETP/ivAiETP_TxtFE.irf";
			if (!new File(txtpePath).exists()) {
				txtpePath = "/mnt/extsd1/ansystem/AiETP/ivAiETP_TxtFE.irf";
				if (!new File(txtpePath).exists()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						txtpePath = FileUtil.getPhysicalExternalFilePathAboveM() + "/ansystem/AiETP/ivAiETP_TxtFE.irf";
					} else {
						txtpePath = FileUtil.getSDCardPath() + "/ansystem/AiETP/ivAiETP_TxtFE.irf";
					}
				}
			}
		}
	}

	/**
	 * Captured once at class load, so a model file that appears later at an earlier candidate path
	 * is not picked up.
	 */
	private static final String MODE_PATH = modePath;
	private static final String TXTPE_PATH = txtpePath;
	private static final String SESSION_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/DSYSFILES/ivAiETPSession.bin";
	private static final int SAMPLE_RATE = 44100;
	private static final int BITS_PER_SAMPLE = 16;
	private static final int EXTRA_DURATION = 14;
	private static final int BUFFER_SIZE = 16384;
	private static final int RECORD_CHANEL = AudioFormat.CHANNEL_IN_MONO;
	private static final int ENCODDING_BIT = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * The recorder's internal buffer is five times the platform minimum, while each read uses a
	 * minimum-sized chunk.
	 */
	private static final int BUFFER_SIZE_SCALE = 5;
	/**
	 * The same fixed size is used for the native save buffer and for the bytes read back from
	 * SESSION_PATH.
	 */
	private static final int AIETP_SESSION_SIZE = 56;
	private static final String CTL_THREAD_NAME = "AiETP_Ctl";
	/**
	 * Each run writes to "<sentence>.pcm" in this folder, so repeating a sentence overwrites the
	 * earlier recording.
	 */
	private String RECORD_FILE_PATH = ConfigUtil.CACHE_DIR + "word_learning_record/";
	private String pcmFileName ="";
	private static final int MSG_COMPLETE_AIETP = 0;
	private static final int MSG_SAVE_SESSION = 1;
	/**
	 * The check in start() uses the count before incrementing it. Starting from 0, the 22nd start
	 * sees 21 > 20, resets the count and requests a save.
	 */
	private static int MAX_SESSION_SAMPLE_COUNT = 20;
	private static int mSessionSampleCount = 0;
	
	private String mSentence, mOralSentence;
	/**
	 * Volatile because these flags are written by the caller or control thread and polled by the
	 * recording and processing threads.
	 */
	private volatile boolean mStopped, mStopRecording, mStopAiETP, mbResult;
	/**
	 * Guards the public API and stop(). The session methods lock on the instance instead.
	 */
	private Object mLock = new Object();
	private long mHandle;

	private Thread mDataProcessThread, mAudioRecordThread;
	private AudioRecord mRecorder;

	private OnInfoListener mListener;
	private HandlerThread mControlThread;
	private Handler mHandler;

	/**
	 * Called on the control thread. info is the last status returned by nativeRunStep, and bos and
	 * eos are always passed as 0.
	 */
	public interface OnInfoListener {
		void onInfo(int info, int bos, int eos);
	}

	static {
		// Creating the instance must stay after the path and counter fields, because the
		// constructor reads them and static initialization follows text order.
		System.loadLibrary("aietp");
		System.loadLibrary("AiETPJni");
		mAiETPEngine = new AiETP();
	}

	private AiETP() {
		// Used as the per-read chunk size in the recording thread and as the base for the recorder
		// buffer.
		int minBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,RECORD_CHANEL, ENCODDING_BIT);
		Log.e("test", "mInBufSize="+minBufSize);
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, SAMPLE_RATE, RECORD_CHANEL, ENCODDING_BIT, minBufSize * BUFFER_SIZE_SCALE);
		Intent intent = new Intent("com.cloudring.magic.voice.stoprecord");
		MyApp.getInstance().sendBroadcast(intent);
		// Every native call takes this handle, so loadSession must come after it.
		mHandle = nativeInit(MODE_PATH, TXTPE_PATH, SAMPLE_RATE,BITS_PER_SAMPLE, EXTRA_DURATION);
		loadSession();
		Log.i(TAG, "AiETP(). mHandle: " + mHandle);
		Log.e("test", "mRecorder="+mRecorder.getState());
		// Clearing all flags and then setting mStopped lets the first start() pass its
		// stopped-state check.
		resetState();
		mStopped = true;
		// 录音线程
		mAudioRunnable = new Runnable() {
			@Override
			public void run() {
				int size;
				FileOutputStream fops = null;
				try {
					try {
						// mSentence is set by start() before the threads are created, so this name
						// matches the current run.
						pcmFileName = RECORD_FILE_PATH + mSentence + ".pcm";
						if(!new File(RECORD_FILE_PATH).exists()){
							new File(RECORD_FILE_PATH).mkdirs();
						}
						if(!new File(pcmFileName).exists()){
							new File(pcmFileName).createNewFile();
						}
						fops = new FileOutputStream(pcmFileName);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					byte[] buffer = new byte[minBufSize];
					mRecorder.startRecording();
					Log.e("test","state="+mRecorder.getRecordingState());
					// The loop checks the flag only between reads, so it ends after the current
					// blocking read returns.
					while (!mStopRecording) {
						// buffer实际存放的数据大小
						size = mRecorder.read(buffer, 0, buffer.length);
						// Negative values are AudioRecord error codes, such as -3
						// (ERROR_INVALID_OPERATION). Any error code skips the file write.
						if(size > 0){
							try {
								if(null != fops)
									// 将录制的数据写入文件
									fops.write(buffer, 0, size);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// A read of 0 still reaches the engine with size 0.
						if (size >= 0) {
							// Samples are 16-bit, so an odd byte count is trimmed to whole
							// samples, e.g. 1025 becomes 1024 and the last byte is dropped.
							if (size % 2 != 0) {
								Log.e(TAG,"recording thread, invalid data size: "+ size);
								size = size / 2 * 2;
							}
							int status = nativeAppendData(mHandle, buffer, size);
							if (status != 0) {
								Log.e(TAG, "append data faild, error: " + status);
							}
						} else {
							Log.e(TAG,"recording thread, read audio data failed. error: "+ size);
						}
					}
					Log.e(TAG, "recording thread, over!");
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} finally {
					if (fops != null) {
						try {
							fops.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		// 跟评引擎处理数据线程
		mDataRunnable = new Runnable() {
			@Override
			public void run() {
				int status = 0; // ivAiETP_OK
				// Ends when stop() sets mStopAiETP or a final status sets mbResult; `continue`
				// goes back to this check.
				while (!mStopAiETP && !mbResult) {
					// A status of 0 falls past the switch, logs, and steps again without waiting.
					status = nativeRunStep(mHandle);
					if (status != 0) {
						switch (status) {
						case 21: // ivAiETP_STARTSPEAKING
							// 检测到开始说话
							Log.e(TAG,
									"AiETPProcessDataThread. ivAiETP_STARTSPEAKING");
							continue;
		
						case 22: // ivAiETP_STOPSPEAKING
							Log.e(TAG,
									"AiETPProcessDataThread. ivAiETP_STOPSPEAKING");
							continue;
							
						// Result, overtime and response timeout all end the loop, and their code
						// stays in status for the listener.
						case 18: // ivAiETP_RESULT
							mbResult = true;
							Log.e(TAG, "AiETPProcessDataThread. Process data AiETP ivAiETP_RESULT");
							continue;
							
						// Sleeps 50 ms and retries. An interrupt from requestDataThreadExit ends
						// the sleep early so the stop flag is seen at once.
						case 31: // ivAiETP_RESETSENTFAIL
							try {
								// wait briefly before the next step
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Log.e(TAG, "AiETPProcessDataThread. Process data ivAiETP_RESETSENTFAIL");
							continue;
							
						case 23: // ivAiETP_OVERTIMESPEAKING
							mbResult = true;
							Log.e(TAG, "AiETPProcessDataThread. Process data AiETP ivAiETP_OVERTIMESPEAKING");
							continue;

						case 24: // ivAiETP_RESPONSETIMEOUT
							mbResult = true;
							Log.e(TAG, "AiETPProcessDataThread. Process data AiETP ivAiETP_RESPONSETIMEOUT");
							continue;
							
						case 19: // ivAiETP_BUFFEREMPTY
							try {
								// wait briefly before the next step
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Log.e(TAG, "AiETPProcessDataThread. Process data ivAiETP_BUFFEREMPTY");
							continue;
							
						// These two codes and any unlisted code fall through to the default, which
						// ends processing.
						case -2147483646: // ivAiETP_INVOBJ
							Log.e(TAG, "AiETPProcessDataThread. Process data ivAiETP_INVOBJ");
							// falls through
						case -2147483647: // ivAiETP_INVCAL
							Log.e(TAG, "AiETPProcessDataThread. Process data ivAiETP_INVCAL");
							// falls through
						default:
							mbResult = true;
							Log.e(TAG, "AiETPProcessDataThread. Process data Unknown error.Process data return");
							continue;
						}
					}
					Log.e(TAG, "AiETPProcessDataThread. ivAiETP_OK");
					
				}
			
				// Posted rather than handled here because the handler calls stop(), which joins
				// this thread; calling stop() from this thread would wait on itself. If a stop
				// came before any step, status is still 0.
				sendMessage(MSG_COMPLETE_AIETP, status, 0, null);
			}
		};

		mControlThread = new HandlerThread(CTL_THREAD_NAME);
		mControlThread.start();

		// Runs on the control thread, so the completion and session work stays off both worker
		// threads and the caller.
		mHandler = new Handler(mControlThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_COMPLETE_AIETP:
					// The engine is stopped before the listener runs, so the listener can call
					// start() again for a new sentence.
					stop();
					if (mListener != null) {
						mListener.onInfo(msg.arg1, msg.arg2, 0);
					}
					break;

				case MSG_SAVE_SESSION:
					// Runs here without mLock; saveSession locks on the instance instead.
					saveSession();
					break;
					
				default:
					break;
				}
			}
		};
	}

	public static AiETP getInstance() {
		return mAiETPEngine;
	}

	private Runnable mAudioRunnable, mDataRunnable;

	private void resetState() {
		mStopped = false;							//AiETP过程开始标志
		mStopRecording = false;					//录音线程停止标志
		mStopAiETP = false;						//数据处理线程停止标志
		mbResult = false;								//完成评测标志
	}

	private void sendMessage(int what, int arg1, int arg2, Object obj) {
		// Message.obtain sets mHandler as the target, so sendMessage delivers it to the control
		// thread.
		final Message message = Message.obtain(mHandler, what);
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = obj;
		mHandler.sendMessage(message);
	}

	// 请求录音线程退出
	private void requestAudioThreadExit() {
		// The recording loop notices this flag once its current read returns.
		mStopRecording = true;
		mDataProcessThread.interrupt();
	}
	
	// 请求评测线程退出
	private void requestDataThreadExit() {
		// The interrupt breaks the processing thread out of its 50 ms sleeps.
		mStopAiETP = true;
		mDataProcessThread.interrupt();
	}	

	private void saveSession() {
		synchronized (this) {
			byte[] session = new byte[AIETP_SESSION_SIZE];
			int status = nativeSaveSession(mHandle, session);
			Log.e(TAG,"saveSession status="+status);
			// The file is written only when the engine reports success; otherwise any previous
			// session file is left in place.
			if (status == 0) {
				try {
					FileOutputStream fos = new FileOutputStream(SESSION_PATH);
					fos.write(session);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void loadSession() {
		synchronized (this) {
			byte[] session = new byte[AIETP_SESSION_SIZE];
			FileInputStream fis;
			try {
				// If the file is missing or unreadable the method returns and the engine keeps its
				// initial session.
				fis = new FileInputStream(SESSION_PATH);
				fis.read(session);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
				return ;
			}
			nativeLoadSession(mHandle, session);
		}
	}

	private void stopLocked() {
		// Makes stop idempotent, so the handler's stop() after a user stop() only logs.
		if(mStopped){
			Log.e(TAG, "stop(). already stopped!");
			return ;
		}
		requestAudioThreadExit();
		requestDataThreadExit();
		try {
			// Both threads are joined before the recorder stops, so no read is in progress when it
			// stops. A failure here is logged and the method still marks itself stopped.
			mDataProcessThread.join();
			mAudioRecordThread.join();
			mRecorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mDataProcessThread = null;
		mAudioRecordThread = null;
		mStopped = true;
	}

	/**
	 * 启动跟读评测
	 * */
	public boolean start(String sentence, OnInfoListener listener) {
		synchronized (mLock) {
			// A run must be finished or stopped first; a second start() during a run returns false
			// and changes nothing.
			if (!mStopped) {
				Log.e(TAG, "start(). invalid state, please stop the AiETP first!");
				return false;
			}
			// Set before any state changes, so a rejected sentence leaves the previous state and
			// returns false.
			int status = nativeSetSentence(mHandle, sentence);
			if (status != 0) {
				Log.e(TAG, "start(). set sentence failed, status: "+ Integer.toHexString(status));
				return false;
			}
			mSentence = sentence;
			// getWord slices words out of this engine-returned text by byte offsets.
			mOralSentence = nativeGetSentence(mHandle);
			Log.e(TAG, "start(). ==========================getSentence: "+ mOralSentence);
			
			// Drops a completion message left from the previous run so it cannot stop the run
			// about to begin.
			mHandler.removeMessages(MSG_COMPLETE_AIETP);
			resetState();
			mListener = listener;
			Log.e(TAG, "mSessionSampleCount ="+mSessionSampleCount);
			if(mSessionSampleCount++ > MAX_SESSION_SAMPLE_COUNT){
				mSessionSampleCount = 0;
				sendMessage(MSG_SAVE_SESSION, 0, 0, null);
			}
			// New threads each run because stopLocked nulls the old ones and a Thread cannot be
			// restarted.
			mDataProcessThread = new Thread(mDataRunnable);
			mAudioRecordThread = new Thread(mAudioRunnable);
			mDataProcessThread.start();
			mAudioRecordThread.start();
		}
		return true;
	}

	/**
	 * 停止跟读评测
	 */
	public void stop() {
		synchronized (mLock) {
			stopLocked();
		}
	}

	/**
	 * 获取本次跟读分数
	 * */
	public int getScore() {
		synchronized (mLock) {
			// The native score is a long and is narrowed to int here.
			return (int) nativeGetScore(mHandle);
		}
	}

	// 设置系数
	public boolean setParam(int id, String value) {
		synchronized (mLock) {
			return nativeSetParam(mHandle, id, value) == 0 ? true : false;
		}
	}

	public String getParam(int id) {
		synchronized (mLock) {
			return nativeGetParam(mHandle, id);
		}
	}

	// 获得评测句子单词个数
	public int getWordCount() {
		synchronized (mLock) {
			return nativeGetOralWordCount(mHandle);
		}
	}

	// 获得评测句子单词
	public String getWord(int idx) {
		synchronized (mLock) {
			// The result packs the byte offset in the high 16 bits and the length in the low 16.
			// For example, 0x00050003 gives offset 5 and length 3, which selects bytes 5 to 7 of
			// mOralSentence.
			int word = nativeGetOralWord(mHandle, idx);
			int offset = (word >> 16) & 0xFFFF;
			int len = word & 0xFFFF;
			String correctWord = null;
			if (offset < 0 || len <= 0) {
				Log.e(TAG, "getWord(). offset: " + offset + ", len: " + len);
				return null;
			}
			// getBytes uses the platform default charset. Out-of-range offsets throw inside the
			// try, so the method returns null.
			byte[] wordSent = mOralSentence.getBytes();
			try {
				correctWord = new String(wordSent, offset, len);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return correctWord;
		}
	}

	// 获得某个评测单词的音标
	public String getWordPhones(int idx) {
		synchronized (mLock) {
			return nativeGetWordPhones(mHandle, idx);
		}
	}

	/**
	 * Stops the threads before destroying the native engine so no thread uses the handle
	 * afterwards. It then drops pending completion messages (what 0) and quits the control looper.
	 */
	private void destory() {
		synchronized (mLock) {
			stopLocked();
			nativeDestroy(mHandle);
			mHandler.removeMessages(0, null);
			mControlThread.getLooper().quit();
		}
	}


	// native接口
	// 初始化评测实例
	private native long nativeInit(String modelPath, String txtfePath, int sample_rate, int bits_per_sample, int extra_duration);

	// 加载Session缓存
	private native int nativeLoadSession(long h, byte[] pBuff);

	// 保存Session缓存
	private native int nativeSaveSession(long h, byte[] pBuff);

	// 销毁评测实例
	private native void nativeDestroy(long h);

	// 设置跟读句子
	private native int nativeSetSentence(long h, String text);

	// 设置系数
	private native int nativeSetParam(long h, int param_id, String param_value);

	// 获得系数
	private native String nativeGetParam(long h, int param_id);

	// 结束数据输入
	private native int nativeEndData(long h);

	// 执行一步评测处理
	private native int nativeRunStep(long h);

	// 获得句子评分
	private native long nativeGetScore(long h);

	// 获得评测句子的单词个数
	private native int nativeGetOralWordCount(long h);

	// 获得错误的单词个数
	private native int nativeGetWrongWordCount(long h);

	// 获得错误单词的索引
	private native long nativeGetWrongWord(long h, int idx);

	// 获得某个正确单词的错误音素个数
	private native long nativeGetWrongPhoneCount(long h, int idx);

	// 获得某个正确单词的某个错误音素的索引
	private native long nativeGetWrongPhone(long h, int idx1, int idx2);

	// 获得评测句子的某个单词
	// 返回值为int类型，高16位记录偏移量，低16位记录长度
	private native int nativeGetOralWord(long h, int idx);

	// 获得音素个数
	private native int nativeGetPhoneCount(long h);

	// 获得评测单词的某个音素
	private native int nativeGetPhone(long h, int idx1, int idx2);

	// 获得评测句子
	private native String nativeGetOralSentence(long h);

	// 获得某个评测单词的音标
	private native String nativeGetWordPhones(long h, int idx);

	// 获得跟读句子
	private native String nativeGetSentence(long h);

	// 获得引擎版本
	private native long nativeGetVersion(long h);

	// 追加数据
	private native int nativeAppendData(long h, byte[] samples, int size);
}
