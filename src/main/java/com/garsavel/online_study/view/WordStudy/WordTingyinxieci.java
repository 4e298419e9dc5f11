/*
 * A custom layout for a spelling-by-ear exercise: it plays each word's sound, shows its meaning
 * and phonetic mark, and checks the spelling the user types. The constructor builds the views and
 * audio player, loads feedback sounds, picks the first word with getData, plays it and raises the
 * keyboard. Each Done press goes to isResult, which colors the answer, records misses in map and
 * in the shared score map, and after one second calls getData for the next word. Once every word
 * in WordStudyPage.list2 has been asked, getData hides the keyboard, shows a WordDialog with the
 * score and passes the score to WordKancixuanyi.putData on a background thread. The dialog can
 * restart the round.
 */
package com.garsavel.online_study.view.WordStudy;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordTingyinxieci extends RelativeLayout implements View.OnClickListener {
    private WordDialog dialog;
    private Context mContext;
    private View view;
    private TextView havelearn;//已经学的多少个
    private TextView notlearn;//还有多少
    private TextView chinamean;  //中文意思
    private ArrayList<WordEntity> wordItemList;
    private LinearLayout linearcontext;//创建布局
    /**
     * Keys are the list indices of wrongly spelled words, so its size is the wrong count used for
     * the score.
     */
    private SparseIntArray map;
    public CustomEditText ettext;
    private TextView wordTextView;//这是显示正确答案
    /**
     * Set from wordItemList.size() on every getData call; the progress bar and the score both
     * divide by it.
     */
    private int datasize;
    /**
     * Number of words answered this round; it is shown as the zero-based position plus one, and
     * restarting resets it to 0.
     */
    private int index = 0;
    private static final String TAG = "WordTingyinxieci";
    WordKancixuanyi.CallBack callback;
    private String soundpath;
    private String mWord;
    private String explain;
    private String mSoundmark;
    private ExoPlayer mediaPlayer;
    private ImageView iv;
    private TextView sound;
    private TextView soundmark;
    DataSource.Factory dataSourceFactory;
    ProgressBar progressHorizontal;

    //导入声音工具类
    private Map<String, Integer> poolMap;
    private SoundPool pool;
    /**
     * Indices already asked this round; getData finishes the round once its size reaches datasize,
     * and setView recreates it on restart.
     */
    private List<Integer> mAllAnswerList;
    /**
     * Index into wordItemList of the current word, kept so isResult can record a miss against it.
     */
    private int mIndex;
    private List<Integer> mIndexLists;
/**
 * Refers to WordStudyPage.mRightScoreMap only after the first wrong answer; until then it is null
 * when passed to putData.
 */
private Map<String, List<Boolean>> scores;
    public WordTingyinxieci(Context context, View view, WordSetData wordSetData, final WordKancixuanyi.CallBack callback) {
        super(context);
        this.mContext = context;
        this.view = view;
        this.callback = callback;
        // initView must run first: setView loads sounds into pool and poolMap, and getData fills
        // the views found there.
        initView();
        setView();
        // getData sets datasize and soundpath, which the playback thread and the progress bar
        // below read.
        getData(index);
        //播放声音
        new Thread(new Runnable() {
            @Override
            public void run() {
                playUrl(soundpath);
            }
        }).start();

        //使键盘弹出
        upKeyboard(context);
        //设置进度条
        progressHorizontal.setMax(datasize);
        progressHorizontal.setProgress(1);
    }

    //对控件进行初始化
    private void initView() {
        // The ExoPlayer and the data source factory are built once; buildMediaSource reuses the
        // factory for every word's sound URL.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(MyApp.getInstance()).build();
        // Produces DataSource instances through which media data is loaded.
        dataSourceFactory = new DefaultDataSourceFactory(MyApp.getInstance(), Util.getUserAgent(MyApp.getInstance(), MyApp.getInstance().getPackageName()), bandwidthMeter);
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), trackSelectionFactory);
        mediaPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(),trackSelector);
        map = new SparseIntArray();
        // With attachToRoot true the layout is inflated into this view, so the lookups below
        // search its children.
        view = LayoutInflater.from(mContext).inflate(R.layout.word_tingyinxieci, this, true);
        progressHorizontal=(ProgressBar)view.findViewById( com.airbnb.lottie.R.id.progress_horizontal );
        sound = (TextView) view.findViewById(R.id.voice);
        havelearn = (TextView) view.findViewById(R.id.havelearn);
        notlearn = (TextView) view.findViewById(R.id.notlearn);
        chinamean = (TextView) view.findViewById(R.id.chinamean);
        linearcontext = (LinearLayout) view.findViewById(R.id.linearcontext);
        soundmark = (TextView) view.findViewById(R.id.soundmark);
        wordTextView = (TextView) view.findViewById(R.id.word);
        //给各个控件设置监听
        sound.setOnClickListener(this);
        //导入声音工具类
        poolMap = new HashMap<>();
        // The SoundPool holds at most one playing stream, so a new feedback sound takes the place
        // of one still playing.
        pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);

    }

    //让键盘显示出来
    private void upKeyboard(Context context) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Called at start, after each answer and on restart, so every new input field gets the
        // keyboard.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    //向显示界面中放数据
    private void setView() {
        // New lists here mean a second call, on restart, empties the asked-word record and begins
        // a fresh round.
        mIndexLists = new ArrayList<Integer>();
        mAllAnswerList = new ArrayList<>();
        // The word list is WordStudyPage.list2 itself, not a copy.
        wordItemList = WordStudyPage.list2;
        // This preset sound path is replaced by getData once it picks a word.
        soundpath = wordItemList.get(mIndex).soundpath;
        //将声音放到SoundPool中
        poolMap.put("wordanswerright", pool.load(mContext, R.raw.wordanswerright, 1));
        poolMap.put("wordanswererror", pool.load(mContext, R.raw.wordanswererror, 1));
        poolMap.put("wordover", pool.load(mContext, R.raw.wordover, 1));
    }

    private void getData(int position) {
        wordTextView.setVisibility(View.GONE);
        datasize = wordItemList.size();
        // Each call adds one index to mAllAnswerList, so with 10 words the eleventh call takes the
        // finishing branch.
        if (mAllAnswerList.size()<datasize) {
            mIndex = (int) (Math.random() * datasize);
            // Math.random() * datasize truncates to 0..datasize-1 (0.73 * 10 gives 7); the loop
            // redraws until it finds an index not yet asked, which exists because fewer than
            // datasize are used.
            do {
                mIndex = (int) (Math.random() * datasize);
            }while (mAllAnswerList.contains(mIndex));
            mIndexLists.add(mIndex);
            mAllAnswerList.add(mIndex);
            mWord = wordItemList.get(mIndex).word;
            // A full-width period in the stored word becomes an ASCII period, so an answer typed
            // with a normal period can match.
            mWord = mWord.replaceAll("．", ".");
            soundpath = wordItemList.get(mIndex).soundpath;
            explain = wordItemList.get(mIndex).explain;
            mSoundmark = wordItemList.get(mIndex).soundmark;
            // Displays the counter as, for example, "3/" followed by "10".
            havelearn.setText((position+1) + "/");
            notlearn.setText("" + datasize);
            chinamean.setText(explain);
            soundmark.setText(mSoundmark);
            Log.e(TAG, "mSoundmark" + mSoundmark);
            // Child 0 holds the previous word's input and icon, which are dropped so each word
            // gets a fresh CustomEditText.
            if (linearcontext.getChildAt(0) != null) {
                linearcontext.removeViewAt(0);
            }
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            iv = new ImageView(mContext);
            iv.setImageResource(R.drawable.yes_icon);
            // A 27sp square icon, converted to pixels by valueAsSpvalue.
            LinearLayout.LayoutParams iv_layoutParams = new LinearLayout.LayoutParams((int) valueAsSpvalue(27), (int) valueAsSpvalue(27));
            iv_layoutParams.bottomMargin=20;
            iv.setLayoutParams(iv_layoutParams);
            iv.setVisibility(View.GONE);

            ettext = new CustomEditText(mContext, mWord);
            ettext.setFocusable(true);
            ettext.setFocusableInTouchMode(true);
            ettext.requestFocus();
            ettext.setCursorVisible(false);
            // Fully transparent background, so only the typed text shows.
            ettext.setBackgroundColor(Color.parseColor("#00000000"));
            ettext.setPadding(0, 0, 0, 0);
            ettext.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.text_size_35));
            ettext.setActivated(true);
            ettext.setSingleLine(true);
            ettext.setInputType(InputType.TYPE_CLASS_TEXT);
            // Width is 900sp converted to pixels; height wraps the text.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) valueAsSpvalue(900),ViewGroup.LayoutParams.WRAP_CONTENT);
            ettext.setLayoutParams(params);
            linearLayout.addView(ettext);
            linearLayout.addView(iv);
            linearcontext.addView(linearLayout, 0);

            //关闭界面自动弹出键盘，并接受用户填写的数据
            ettext.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // Only the Done action is checked; it sends the typed text to isResult.
            ettext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String string = v.getText().toString();
                        Log.e("WordTingyinxieci:", string);
                        isResult(v, string);
                    }
                    // Returning false leaves the event unconsumed, so default editor handling
                    // still runs.
                    return false;
                }
            });
            if (pool != null)
                poolMap.put("soundUri", pool.load(soundpath, 1));
        } else   //做完之后显示界面
        {    //让软键盘隐藏的方法
            // Hides the keyboard using the window token of the last word's input field.
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService( Context.INPUT_METHOD_SERVICE);
            if( imm != null && imm.isActive() ) imm.hideSoftInputFromWindow( ettext.getWindowToken(), 0 );
            if (pool != null) {
                pool.play(poolMap.get("wordover"), 1, 1, 0, 0, 1);
            }

            dialog = new WordDialog(mContext, new WordDialog.DialogCallBack() {
                @Override
                public void submit() {
                    // Restart: index and progress go back to the start, setView clears the asked
                    // list, getData picks a new first word and map is cleared so the wrong count
                    // starts at zero.
                    index = 0;
                    progressHorizontal.setProgress(1);
                    setView();
                    getData(index);
                    dialog.dismiss();
                    map.clear();
                    upKeyboard(mContext);
                    //播放声音
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            playUrl(soundpath);
                        }
                    }).start();
                }
                @Override
                public void cancel() {
                    dialog.dismiss();
                    // Cancel closes the dialog and hands control to the caller's callback.
                    callback.cancel();
                }
            });
            String evaluate = "";
            // Counts distinct wrongly spelled words, since map is keyed by index.
            int wrongCount = map.size();
            int rightCount = datasize - wrongCount;
            // With 10 words and 3 wrong, rightCount = 7 and score = 70. With 3 words and 1 wrong, the
            // value truncates to 66.
            int score = (int) (1.0 * (rightCount) / datasize * 100);
            // Score bands pick the message: below 60, 60 to 79, 80 to 99, and exactly 100.
            if (score < 60) {
                evaluate = getResources().getString(R.string.evaluate);
            } else if (score < 80 && score >= 60) {
                evaluate = getResources().getString(R.string.evaluate1);
            } else if (score >= 80 && score < 100) {
                evaluate = getResources().getString(R.string.evaluate2);
            } else if (score == 100) {
                evaluate = getResources().getString(R.string.evaluate3);
            }
            dialog.setdata(rightCount, wrongCount, score, evaluate);
            dialog.show();
            //按返回键时重新开始并关闭对话框
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        index = 0;
                        progressHorizontal.setProgress(1);
                        setView();
                        getData(index);
                        map.clear();
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            // The score is handed off on a background thread, labeled with the exercise name and
            // the per-word miss map.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WordKancixuanyi.putData(getResources().getString(R.string.tingyinxieci), score,scores);
                }
            }).start();
        }}

    //播放在线音乐
    private MediaSource buildMediaSource(Uri uri) {
        // A progressive source reads the URL as one media file through the shared data source
        // factory.
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }
    @Override
    public void onClick(View v) {
        // Only the voice button is handled; it replays the current word's sound.
        switch (v.getId()) {
            case R.id.voice:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        playUrl(soundpath);
                    }
                }).start();
                break;
        }
    }

    //使进度条显示
    private void setProgress() {
        // Advances the bar by one per answered word; the maximum is set again from datasize.
        progressHorizontal.incrementProgressBy(1);
        //设置进度最大值
        progressHorizontal.setMax(datasize);
    }


    private void playUrl(final String url) {
        // Callers run this from new threads, so the player work is posted to the main looper,
        // where the player and views are used.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A word without a sound file has none to play.
                if (mediaPlayer == null || url == null) {
                    return;
                }
                MediaSource audioSource = buildMediaSource(Uri.parse(url));
                // Each call prepares a new source in place of the previous one, and play starts as
                // soon as it is ready.
                mediaPlayer.prepare(audioSource);
                mediaPlayer.setPlayWhenReady(true);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player and pool are released when the view leaves the window; nulling them makes
        // later playUrl posts and pool checks do nothing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (pool != null) {
            pool.release();
            pool = null;
        }
    }
    private void isResult(TextView v, String string) {
        //比较输入的单词和正确的单词
        if (string.equals(mWord)) {
            if (pool != null) {
                pool.play(poolMap.get("wordanswerright"), 1, 1, 0, 0, 1);
            }
            // ARGB green for a correct answer; the wrong branch uses ARGB red.
            ettext.setTextColor(0xff12e082);
            iv.setImageResource(R.drawable.yes_icon);
            iv.setVisibility(View.VISIBLE);
        } else {
            ettext.setTextColor(0xffff2828);
            iv.setImageResource(R.drawable.wrong_icon);
            iv.setVisibility(View.VISIBLE);
            //遇到试错的记录
            map.put(mIndex, 1);
            //遇到试错情况时候放入错误集合中
            if (WordChengjidan.rightsize == null) {
                WordChengjidan.rightsize = new ArrayList<Boolean>();
            }
            if (WordStudyPage.mRightScoreMap.get(mWord)==null){
                WordStudyPage.mRightScoreMap.put(mWord,new ArrayList<Boolean>());
            }
            WordChengjidan.rightsize= WordStudyPage.mRightScoreMap.get(mWord);
            WordChengjidan.rightsize.add(false);
            // scores becomes the shared map itself, so putData later receives every word's
            // recorded misses.
            scores= WordStudyPage.mRightScoreMap;
            scores.put(mWord,WordChengjidan.rightsize);
            //遇到试错时播放错误提示音
            if (pool != null) {
                pool.play(poolMap.get("wordanswererror"), 1, 1, 0, 0, 1);
            }
        }
        wordTextView.setText("正确答案：" + mWord);
        wordTextView.setVisibility(View.VISIBLE);
        // One answer per word: a second Done before the next word shows queues no second advance.
        v.setOnEditorActionListener(null);
        // After one second the next word is shown: index rises, the bar advances and getData
        // builds the next word or the result dialog. The check skips playback after the last word:
        // with 10 words, index becomes 10 and nothing is played.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    index++;
                    setProgress();
                    getData(index);
                    upKeyboard(mContext);
                    if (index < datasize) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                playUrl(soundpath);
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    // Any failure while advancing is printed rather than crashing the view.
                    e.printStackTrace();
                }
            }
        }, 1000);
        v.setClickable(true);
    }
    public interface MyCallBack {
        void cancel();
    }
    /**
     * Converts sp units to pixels with the display metrics; at a scaled density of 2, 27sp becomes
     * 54 pixels.
     */
    public final float valueAsSpvalue(float param) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, param, this.getResources().getDisplayMetrics());
    }
}
