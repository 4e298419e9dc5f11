/*
 * Runs spoken-pronunciation tests over the shared word list one entry at a time. For each word it
 * shows the word, its meaning and phonetic mark, streams the reference audio, and records and
 * scores the user's attempt through KouYuTestView3. The click listener drives navigation, playback
 * and test start/stop. getData loads the current entry and posts a handler message that refreshes
 * the text views. Results gather in map keyed by word index; scoring the last word rebuilds map to
 * hold only missed words, then a summary dialog shows a percentage and saves it on a worker
 * thread.
 */
package com.garsavel.online_study.view.WordStudy;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.FileUtil;
import com.garsavel.online_study.view.KouYuTestView3;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WordKouyuceping extends RelativeLayout {
    private WordDialog dialog;
    private int datasize;
    /**
     * Keyed by word index: the value "1" marks a word without a right answer, and any other string
     * is the score text of a right answer.
     */
    private SparseArray map;//单词测试
    /**
     * Holds, under key 3, the SoundPool id of the completion sound played when the summary
     * appears.
     */
    private SparseIntArray poolMap;
    private String mWord;
    private String explain;
    private TextView havelearn;
    private TextView notlearn;
    private TextView chinamean;
    private TextView word;
    private KouYuTestView3 kouyupc;
    private TextView soundmark;
    private Button voice;
    private ImageView iv_upper;
    private ImageView iv_lower;
    private TextView ll_oral_evaluation;
    private TextView ll_my_recording;
    private Context mContext;
    private View view;
    /**
     * Static, so it is shared by all instances; stopPool releases it and sets it to null, and
     * getData checks for null before playing.
     */
    private static SoundPool pool;
    WordKancixuanyi.CallBack callback;
    private ArrayList<WordEntity> wordItemList;
    /**
     * Current index into wordItemList, kept in 0..datasize-1 except for the moment isResult pushes
     * it to datasize to trigger the summary.
     */
    private int mIndex = 0;
    DataSource.Factory dataSourceFactory;
    private ExoPlayer mediaPlayer;
    private int oldMapSize;
    /**
     * Becomes the same map object as WordStudyPage.mRightScoreMap once saveData runs; it stays
     * null if every word was answered right.
     */
    private Map<String, List<Boolean>> scores;
    public int number = 0;
    private int allScore;
    protected int mScore;
    public boolean show = false;
    /**
     * Reference audio URL of the current word, used both for the voice button and as the test
     * audio.
     */
    public String soundpath;

    /**
     * Recordings are read from here as the word followed by .pcm, and the whole directory is
     * deleted in stopPool.
     */
    private String RECORD_FILE_PATH = ConfigUtil.CACHE_DIR + "word_learning_record/";

    public WordKouyuceping(Context context, View view, WordSetData sectionData, WordKancixuanyi.CallBack callback) {
        super(context);
        mContext = context;
        this.view = view;
        this.callback = callback;
        // initView must run first, because getData posts a message whose handler writes to the
        // text views, and its end-of-list path uses the sound pool and progress bar.
        initView();
        getData();
        // Progress counts from 1 so that the first word already shows as one step of datasize.
        progressHorizontal.setMax(datasize);
        progressHorizontal.setProgress(1);
    }

    ProgressBar progressHorizontal;

    private void initView() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(MyApp.getInstance()).build();
        // Produces DataSource instances through which media data is loaded.
        dataSourceFactory = new DefaultDataSourceFactory(MyApp.getInstance(),
                Util.getUserAgent(MyApp.getInstance(), MyApp.getInstance().getPackageName()), bandwidthMeter);
        // Create a default track selector.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);
        // The ExoPlayer built here streams the reference audio in playUrl and is released in
        // onDetachedFromWindow.
        mediaPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);

        map = new SparseArray();

        // Inflating with attachToRoot true returns this layout itself, so view now refers to this
        // view rather than the constructor argument.
        view = LayoutInflater.from(mContext).inflate(R.layout.word_kouyuceping, this, true);
        progressHorizontal = view.findViewById(com.airbnb.lottie.R.id.progress_horizontal);

        havelearn = view.findViewById(R.id.havelearn);
        notlearn = view.findViewById(R.id.notlearn);
        chinamean = view.findViewById(R.id.chinamean);
        word = view.findViewById(R.id.word);
        kouyupc = view.findViewById(R.id.kouyupingce);
        soundmark = view.findViewById(R.id.soundmark);

        ll_oral_evaluation = view.findViewById(R.id.ll_oral_evaluation);
        ll_oral_evaluation.setOnClickListener(mClickListener);
        ll_my_recording = view.findViewById(R.id.ll_my_recording);
        ll_my_recording.setOnClickListener(mClickListener);
        iv_upper = (ImageView) view.findViewById(R.id.iv_upper);
        iv_upper.setOnClickListener(mClickListener);
        iv_lower = (ImageView) view.findViewById(R.id.iv_lower);
        iv_lower.setOnClickListener(mClickListener);
        voice = view.findViewById(R.id.voice);
        voice.setOnClickListener(mClickListener);

        poolMap = new SparseIntArray();
        pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        poolMap.put(3, pool.load(mContext, R.raw.wordover, 1));
    }

    /**
     * 上一单词
     */
    private void toptword() {
        // Does nothing on the first word; otherwise it reloads the entry and shows index + 1 on
        // the progress bar.
        if (mIndex > 0) {
            mIndex--;
            getData();
            setProgress(mIndex);
        }
    }

    /**
     * 下一单词
     */
    private void nextword() {
        // Stops at the last word, so navigation never reaches the summary; only isResult moves
        // past the end.
        if (mIndex < datasize - 1) {
            mIndex++;
            getData();
            setProgress(mIndex);
        }
    }

    public View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_upper:
                    // Any running test is stopped before the index changes, because isResult
                    // stores outcomes under whatever mIndex is current.
                    stoptest();
                    toptword();
                    // Restores the stored score display, if any, for the word now shown.
                    showScoreText();
                    // The left arrow switches to its inactive icon on the first word, and the
                    // right arrow does the same on the last word in the branch below.
                    if (mIndex == 0) {
                        iv_upper.setImageResource(R.drawable.left_icon_nor);
                    } else {
                        iv_upper.setImageResource(R.drawable.btn_left_prev);
                    }
                    iv_lower.setImageResource(R.drawable.btn_right_prev);
                    break;
                case R.id.iv_lower:
                    stoptest();
                    nextword();
                    showScoreText();
                    if (mIndex == datasize - 1) {
                        iv_lower.setImageResource(R.drawable.right_icon_nor);
                    } else {
                        iv_lower.setImageResource(R.drawable.btn_right_prev);
                    }
                    iv_upper.setImageResource(R.drawable.btn_left_prev);
                    break;
                case R.id.voice:
                    playUrl(soundpath);
                    break;
                case R.id.ll_oral_evaluation:
                    // One button both starts and stops a test; while a test runs, its label
                    // becomes a prompt to stop recording.
                    if (kouyupc.isRunning()) {
                        stoptest();
                        showResult(View.GONE);
                    } else {
                        testEx(soundpath);
                        showResult(View.GONE);
                        ll_oral_evaluation.setText("点击停止录音");
                    }
                    break;
                case R.id.ll_my_recording:
                    doPlay();
                    break;
            }
        }
    };

    private void getData() {
        // The static list is read on every call, so datasize follows the shared list rather than a
        // copy taken at construction.
        wordItemList = WordStudyPage.list2;
        datasize = wordItemList.size();
        if (mIndex < datasize) {
            mWord = wordItemList.get(mIndex).word;
            soundpath = wordItemList.get(mIndex).soundpath;
            explain = wordItemList.get(mIndex).explain;
            Message msg = new Message();
            msg.what = 9530;
            handler.sendMessage(msg);
        } else {
            if (pool != null)
                pool.play(poolMap.get(3), 1, 1, 0, 0, 1);
            dialog = new WordDialog(mContext, new WordDialog.DialogCallBack() {
                @Override
                public void submit() {// 再来一次
                    dialog.dismiss();
                    // Restarts from the first word; map is cleared after getData, so earlier
                    // results do not carry into the new round.
                    mIndex = 0;
                    progressHorizontal.setProgress(1);
                    progressHorizontal.setMax(datasize);
                    getData();
                    map.clear();
                }

                @Override
                public void cancel() {
                    dialog.dismiss();
                    callback.cancel();
                }
            });
            String evaluate = "";
            // By this point isResult has rebuilt map to hold only missed words. For example, with
            // datasize 8 and map size 2, rightCount is 6 and 6 * 1.0 / 8 * 100 gives 75, which
            // selects evaluate1. An empty list gives 0.0 / 0, and (int) of NaN is 0.
            int wrongCount = map.size();
            int rightCount = datasize - wrongCount;
            allScore = (int) ((rightCount * 1.0 / datasize) * 100);
            if (allScore < 60) {
                evaluate = getResources().getString(R.string.evaluate);
            } else if (allScore < 80 && allScore >= 60) {
                evaluate = getResources().getString(R.string.evaluate1);
            } else if (allScore >= 80 && allScore < 100) {
                evaluate = getResources().getString(R.string.evaluate2);
            } else if (allScore == 100) {
                evaluate = getResources().getString(R.string.evaluate3);
            }
            dialog.setdata(rightCount, wrongCount, allScore, evaluate);
            dialog.show();
            // The score is saved off the UI thread; scores may be null here if no word was missed.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    //次一次是口语测评模块得分
                    WordKancixuanyi.putData(getResources().getString(R.string.kouyuceping), allScore, scores);
                }
            }).start();
            // Leaves the view on the final word, so a later next tap stays within range.
            mIndex = datasize - 1;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this view, so the
     * text updates run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9530:
                    //赋值
                    havelearn.setText((mIndex + 1) + "/");
                    notlearn.setText("" + datasize);
                    chinamean.setText(explain);
                    word.setText(mWord);
                    soundmark.setText(wordItemList.get(mIndex).soundmark);
                    break;
                default:
                    break;
            }
            ;
        }
    };

    /**
     * 口语测评
     */
    public void testEx(String path) {
        // 设置语音音频和文本
        kouyupc.setTextAudio(path);
        // Hands the reference audio and the word to the test view, and sends its completion
        // outcome to isResult.
        kouyupc.setText(mWord);
        kouyupc.setOnTestCompletionListener(new KouYuTestView3.OnTestCompletionListener() {
            @Override
            public void onAllCompletion(KouYuTestView3 img, KouYuTestView3.CompleteType types) {
                Log.i("zzj", "onAllCompletion=" + types);
                isResult(types);
            }
        });
        kouyupc.start();
    }

    /**
     * 停止口语评测
     */
    public void stoptest() {
        Log.i("zzj", "stoptest");
        if (kouyupc != null) {
            kouyupc.stop();
        }
    }

    private void setProgress(int progress) {
        // The maximum is reset on every call because datasize is re-read from the shared list in
        // getData.
        progressHorizontal.setMax(datasize);
        progressHorizontal.setProgress((progress + 1));
    }

    /**
     * 返回测试结果
     */
    private void isResult(KouYuTestView3.CompleteType type) {
        // A right answer stores the view's score text and shows the my-recording button; any other
        // outcome stores "1".
        if (KouYuTestView3.CompleteType.TEST_RIGHT == type) {//答对了
            String text = kouyupc.getScoreText();
            map.put(mIndex, text);
            showResult(View.VISIBLE);
        } else {
            map.put(mIndex, "1");
            showResult(View.GONE);
        }
        // The final tally runs only when the last word is scored, and a word never tested has no
        // key, so it counts as missed.
        if (mIndex == datasize - 1) {
            List<Integer> rightIndexes = new ArrayList<>();
            for (int i = 0; i < map.size(); i++) {
                int key = map.keyAt(i);
                String val = (String) map.valueAt(i);
                if (!val.equals("1")) {
                    rightIndexes.add(key);
                }
            }
            // map is rebuilt to hold "1" for every index that was not right. For example, with 4
            // words where 0 and 3 are right, 1 failed and 2 was never tested, rightIndexes is {0,
            // 3}, so saveData runs for 1 and 2 and wrongCount becomes 2, a score of 50.
            map.clear();//先清空，在重组
            for (int i = 0; i < datasize; i++) {
                if (!rightIndexes.contains(i)) {
                    saveData(i);
                }
            }
            // Moving past the end makes getData take the summary path.
            mIndex++;
            getData();
        }
    }

    /**
     * 记录未答对的单词
     */
    private void saveData(int i) {
        String id = wordItemList.get(i).word;
        oldMapSize = map.size();
        map.put(i, "1");
        // The size grows only when key i was new, so a repeated index records no second miss.
        if (map.size() == oldMapSize + 1) {
            if (WordChengjidan.rightsize == null) {
                WordChengjidan.rightsize = new ArrayList<>();
            }
            // Creates the word's list in the shared score map on its first miss; the lines below
            // append one false entry per miss.
            if (WordStudyPage.mRightScoreMap.get(id) == null) {
                WordStudyPage.mRightScoreMap.put(id, new ArrayList<>());
            }
            WordChengjidan.rightsize = WordStudyPage.mRightScoreMap.get(id);
            WordChengjidan.rightsize.add(false);
            scores = WordStudyPage.mRightScoreMap;
            scores.put(id, WordChengjidan.rightsize);
        }
    }

    public void stopPool() {
        if (pool != null) {
            try {
                // Nulling the pool after release makes later getData calls skip the completion
                // sound.
                pool.release();
                pool = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showResult(View.GONE);
        //删除单词模块录音的文件
        boolean wordRecordDelete = FileUtil.deleteFile(new File(RECORD_FILE_PATH));
        Log.e("stopPool", "退出口语评测页面，删除单词的录音节约内存 --> " + wordRecordDelete);
    }

    /**
     * 显示分数
     */
    public void showScoreText() {
        boolean showResult = false;
        // Looks for a stored right result for the current index; "1" entries are skipped because
        // they have no score text.
        for (int pos = 0; pos < map.size(); pos++) {
            int key = map.keyAt(pos);
            String vlaue = (String) map.valueAt(pos);
            if (vlaue.equals("1")) {
                continue;
            } else if (key == mIndex) {
                showResult = true;
                String check = getContext().getResources().getString(R.string.kou_yu_test_zheng_que_du);
                String depth = getContext().getResources().getString(R.string.kou_yu_test_liu_li_du);
                int checkIndex = vlaue.indexOf(check);
                int depthIndex = vlaue.indexOf(depth);
                // The score is the text from four characters past the start of the accuracy label
                // to four characters before the fluency label; a slice that is not an integer
                // throws NumberFormatException.
                int score = Integer.parseInt(vlaue.substring(checkIndex + 4, depthIndex - 4));
                kouyupc.showTextResult(vlaue, score);
                break;
            }
        }
        if (showResult) {
            showResult(View.VISIBLE);
            kouyupc.setVisibility(View.VISIBLE);
        } else {
            showResult(View.GONE);
            // INVISIBLE keeps the test view's layout space while hiding its result.
            kouyupc.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * VISIBLE shows my-recording and relabels the main button as re-evaluate; any other value
     * hides it and restores the start label.
     */
    private void showResult(int res) {
        ll_my_recording.setVisibility(res);
        if (res == View.VISIBLE) {
            ll_oral_evaluation.setText("重新评测");
        } else {
            ll_oral_evaluation.setText("开始评测");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After release the player cannot be used, so playUrl must not run once the view is
        // detached.
        mediaPlayer.release();
    }

    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }

    public void playUrl( String url) {
        // A new progressive source is built and prepared on every tap, replacing whatever was
        // playing.
        MediaSource audioSource = buildMediaSource(Uri.parse(url));
        mediaPlayer.prepare(audioSource);
        mediaPlayer.setPlayWhenReady(true);
    }

    // 播放录音
    private void doPlay() {
        String path = RECORD_FILE_PATH + mWord + ".pcm";
        //读取pcm文件
        File file = new File(path);
        FileInputStream inStream = null;
        //音频流类型、采样率、音频通道、采样精度、缓冲区字节大小、模式
        int inBufSize = AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        Log.e("AudioTrack", "mInBufSize=" + inBufSize);
        byte[] inBuffer = new byte[inBufSize];
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                22050, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                inBufSize * 5,
                AudioTrack.MODE_STREAM);
        audioTrack.play();

        try {
            inStream = new FileInputStream(file);
            // Runs synchronously on the click's thread: each chunk is written until read returns 0
            // or less at end of file, or write returns an error code.
            while (true) {
                int readSize = inStream.read(inBuffer);

                if (readSize > 0) {
                    Log.i("Tag8", "read:" + readSize);
                    int ret = audioTrack.write(inBuffer, 0, readSize);
                    switch (ret) {
                        case AudioTrack.ERROR_BAD_VALUE:
                        case AudioTrack.ERROR_INVALID_OPERATION:
                        case AudioTrack.ERROR_DEAD_OBJECT:
                            audioTrack.stop();
                            return;
                    }
                } else {
                    audioTrack.stop();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            audioTrack.stop();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            audioTrack.stop();
            audioTrack.release();
        }
    }

    public interface MyCallBack {
        public void cancel();
    }

}
