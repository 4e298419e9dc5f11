/*
 * Runs a listen-and-pick-the-word drill over the shared word list WordStudyPage.list2. Each
 * question plays one word's audio through ExoPlayer and shows that word plus up to three other
 * words from the list in four RadioButtons, at random positions. The constructor wires the views
 * and players, then asks the first question. getData picks the next unasked word, and isResult
 * grades a tap: it logs the first miss per word into the shared WordStudyPage.mRightScoreMap and
 * moves on one second after a correct pick. Once every word has been asked, getData scores the
 * round, shows a WordDialog that can restart or leave through the callback, and saves the score on
 * a background thread.
 */
package com.garsavel.online_study.view.WordStudy;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordTingyinxuanci extends RelativeLayout implements View.OnClickListener {

    private TextView sound1;
    private RadioButton answerA;
    private RadioButton answerB;
    private RadioButton answerC;
    private RadioButton answerD;
    private TextView havelearn;
    private TextView notlearn;
    /**
     * Word indexes already placed on the current question, the correct word first and then the
     * distractors; emptied at the end of each getData so no word repeats within one question.
     */
    private List<Integer> mIndexLists;
    /**
     * Answer slot positions (0 to 3) already filled for the current question; also emptied at the
     * end of getData.
     */
    private List<Integer> mAnswerLists;
    /**
     * Every word index asked in this round; when its size reaches datasize, getData switches to
     * the summary, and setView empties it to start over.
     */
    private List<Integer> mAllAnswerList;
    private Map<String, Integer> poolMap;
    private SoundPool pool;
    private ArrayList<WordEntity> wordItemList;
    private String wordItem;
    private int datasize;
    private View view;
    /**
     * Zero-based number of the question on screen; it feeds the "n/" counter and is bumped before
     * each later getData call.
     */
    private int index = 0;
    /**
     * Word of the previous question, copied just before mWord is replaced; at round end it
     * receives explain instead.
     */
    private String mText = "";
    private String mword = "";
    /**
     * Keys are word indexes answered wrongly at least once this round, so its size is the error
     * count and repeated misses on one word count once.
     */
    private SparseIntArray map;
    private int oldMapSize;
    /**
     * Set to the shared WordStudyPage.mRightScoreMap when a miss is logged, and passed to
     * WordKancixuanyi.putData at round end.
     */
    private Map<String, List<Boolean>> scores;
    WordKancixuanyi.CallBack callback;
    private TextView[] mAnswerViews;
    private String soundpath;
    private String mWord;
    private String explain;
    private WordDialog dialog;
    /**
     * Slot in mAnswerViews that holds the correct word for the current question.
     */
    private int answerIndex;
    private ExoPlayer mediaPlayer;
    /**
     * Index into wordItemList of the word being asked; setView reads its soundpath before getData
     * picks a new word.
     */
    private int mIndex;
    private Context mContext;
    private ScrollView tyxcScrollView;
    DataSource.Factory dataSourceFactory;
    ProgressBar progressHorizontal;

    /**
     * Order matters: initView builds the layout, player and sound pool that setView and getData
     * use, and setView loads the word list that getData indexes. The view argument is replaced by
     * initView's inflated layout. The first clip is posted to the Handler, so it plays on a later
     * pass of the message loop, after construction finishes.
     */
    public WordTingyinxuanci(Context context, View view, WordSetData wordSetData, WordKancixuanyi.CallBack callBack) {
        super(context);
        mContext = context;
        this.view = view;
        this.callback = callBack;
        initView();
        setView();
        getData(index);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                playUrl(soundpath);
            }
        });
        // Max is the word count and progress starts at 1 because the first question is already
        // shown; setProgress adds one per correct answer.
        progressHorizontal.setMax(datasize);
        progressHorizontal.setProgress(1);

    }

    /**
     * Builds an ExoPlayer that fetches audio through a default data source with the app's package
     * name in the user agent, then inflates word_tingyinxuanci into this layout and routes taps on
     * the sound label and the four answers to onClick.
     */
    private void initView() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(MyApp.getInstance()).build();
        dataSourceFactory = new DefaultDataSourceFactory(MyApp.getInstance(), Util.getUserAgent(MyApp.getInstance(), MyApp.getInstance().getPackageName()), bandwidthMeter);
        AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), adaptiveTrackSelectionFactory);
        mediaPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);
        map = new SparseIntArray();
        view = LayoutInflater.from(mContext).inflate(R.layout.word_tingyinxuanci, this, true);
        tyxcScrollView = view.findViewById(R.id.tyxcScorllView);
        // The progress bar id comes from the Lottie library's R class, not the app's.
        progressHorizontal = view.findViewById(com.airbnb.lottie.R.id.progress_horizontal);
        answerA = (RadioButton) view.findViewById(R.id.answer_a);
        answerB = (RadioButton) view.findViewById(R.id.answer_b);
        answerC = (RadioButton) view.findViewById(R.id.answer_c);
        answerD = (RadioButton) view.findViewById(R.id.answer_d);
        sound1 = (TextView) view.findViewById(R.id.sound);
        havelearn = (TextView) view.findViewById(R.id.havelearn);
        notlearn = (TextView) view.findViewById(R.id.notlearn);
        poolMap = new HashMap<String, Integer>();
        // At most two sounds play at once; the word itself plays through mediaPlayer.
        pool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        mAnswerViews = new TextView[]{answerA, answerB, answerC, answerD};
        sound1.setOnClickListener(this);
        answerA.setOnClickListener(this);
        answerB.setOnClickListener(this);
        answerC.setOnClickListener(this);
        answerD.setOnClickListener(this);
    }

    /**
     * Resets per-round state: fresh index lists (so a restart can ask every word again), the
     * current WordStudyPage.list2 and the three effect sounds, whose sample IDs are stored by name
     * in poolMap.
     */
    private void setView() {
        mIndexLists = new ArrayList<Integer>();
        mAnswerLists = new ArrayList<Integer>();
        mAllAnswerList = new ArrayList<Integer>();
        wordItemList = WordStudyPage.list2;
        soundpath = wordItemList.get(mIndex).soundpath;
        poolMap.put("wordanswerright", pool.load(mContext, R.raw.wordanswerright, 1));
        poolMap.put("wordanswererror", pool.load(mContext, R.raw.wordanswererror, 1));
        poolMap.put("wordover", pool.load(mContext, R.raw.wordover, 1));
    }

    /**
     * The index parameter only feeds the on-screen counter; whether a question or the summary
     * comes next depends on mAllAnswerList.
     */
    private void getData(int index) {
        datasize = wordItemList.size();
        if (mAllAnswerList.size() < datasize) {
            mIndex = (int) (Math.random() * datasize);
            // Retries random draws until one hits a word not yet asked; this ends because the
            // branch runs only while at least one word is unasked.
            do {
                mIndex = (int) (Math.random() * datasize);
            }
            while (mAllAnswerList.contains(mIndex));
            mIndexLists.add(mIndex);
            mAllAnswerList.add(mIndex);
            //这里把之前的值赋给mText
            mText = mWord;
            mword = explain;
            mWord = wordItemList.get(mIndex).word;
            soundpath = wordItemList.get(mIndex).soundpath;
            explain = wordItemList.get(mIndex).explain;
            havelearn.setText((index + 1) + "/");
            notlearn.setText(datasize + "");
            // Slots left unfilled below show only their label, not an older question's word.
            for (TextView answerView : mAnswerViews) {
                answerView.setText(answerView.getText().toString().trim().split(":")[0]);
            }
            //确定正确答案的位置
            answerIndex = (int) (Math.random() * mAnswerViews.length);
            // The slot text was just cut down to its label, so answerParts[0] is that label and
            // the slot becomes " label: word".
            String answerText = mAnswerViews[answerIndex].getText().toString().trim();
            String[] answerParts = answerText.split(":");
            mAnswerViews[answerIndex].setText(" " + answerParts[0] + ": " + mWord);
            mAnswerLists.add(answerIndex);
            // Distractors fill min(3, datasize - 1) slots. Example: with 3 words, j runs 0 and 1,
            // so two slots get other words and one keeps only its label; with a single word the
            // loop is skipped.
            if (datasize > 1) {
                for (int j = 0; j < mAnswerViews.length - 1 && j < datasize - 1; j++) {
                    int radomWord;
                    // mIndexLists already holds the correct word, so a distractor never repeats it
                    // or an earlier distractor; enough unused words exist because the loop count
                    // is capped at datasize - 1.
                    do {
                        radomWord = (int) (Math.random() * datasize);
                    }
                    while (mIndexLists.contains(radomWord));
                    mIndexLists.add(radomWord);
                    wordItem = wordItemList.get(radomWord).word;
                    int radomDai = (int) (Math.random() * mAnswerViews.length);
                    // mAnswerLists starts with answerIndex, so each distractor lands in a slot
                    // still empty for this question; at most three are needed and three remain.
                    do {
                        radomDai = (int) (Math.random() * mAnswerViews.length);
                    }
                    while (mAnswerLists.contains(radomDai));
                    mAnswerLists.add(radomDai);
                    String distractorText = mAnswerViews[radomDai].getText().toString().trim();
                    String[] distractorParts = distractorText.split(":");
                    mAnswerViews[radomDai].setText(" " + distractorParts[0] + ": " + wordItem);
                }
            }
            // removeAll on the list itself empties it, readying both lists for the next question.
            mIndexLists.removeAll(mIndexLists);
            mAnswerLists.removeAll(mAnswerLists);
        } else {
            if (pool != null) {
                pool.play(poolMap.get("wordover"), 1, 1, 0, 0, 1);
            }
            mText = explain;
            dialog = new WordDialog(mContext, new WordDialog.DialogCallBack() {
                @Override
                public void submit() {
                    WordTingyinxuanci.this.index = 0;
                    progressHorizontal.setProgress(1);
                    setView();
                    getData(WordTingyinxuanci.this.index);
                    playUrl(soundpath);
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
            // Each word is asked once and map holds the words missed at least once, so right
            // counts the words never missed. Example: 8 words with 2 missed gives 6 right and
            // (int)(6 * 1.0 / 8 * 100) = 75, which picks evaluate1.
            int allRight = datasize - map.size();
            int allError = map.size();
            int allScore = (int) (allRight * 1.0 / datasize * 100);
            String evaluate = "";
            // Bands are below 60, 60 to 79, 80 to 99, and exactly 100; the cast truncates, so 7 of
            // 8 right (87.5) scores 87.
            if (allScore < 60) {
                evaluate = getResources().getString(R.string.evaluate);
            } else if (allScore < 80 && allScore >= 60) {
                evaluate = getResources().getString(R.string.evaluate1);
            } else if (allScore >= 80 && allScore < 100) {
                evaluate = getResources().getString(R.string.evaluate2);
            } else if (allScore == 100) {
                evaluate = getResources().getString(R.string.evaluate3);
            }
            dialog.setdata(allRight, allError, allScore, evaluate);
            dialog.show();
            // Back dismisses and leaves through the callback, like the dialog's cancel, and
            // consumes the key.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        callback.cancel();
                        return true;
                    }
                    return false;
                }

            });
            // Saving runs on a new thread, which reads the scores field at the time it runs.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String title = getResources().getString(R.string.tingyinxuanci);
                    WordKancixuanyi.putData(title, allScore, scores);
                }
            }).start();
            // Disables the answers; submit re-enables them on restart.
            answerA.setEnabled(false);
            answerB.setEnabled(false);
            answerC.setEnabled(false);
            answerD.setEnabled(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mediaPlayer.release();
        if (pool != null) {
            pool.release();
            pool = null;
        }
    }

    /**
     * Wraps the URI in a single-file progressive source built with dataSourceFactory.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sound:
                playUrl(soundpath);
                break;
            case R.id.answer_a:
                isResult(v, mWord);
                break;
            case R.id.answer_b:
                isResult(v, mWord);
                break;
            case R.id.answer_c:
                isResult(v, mWord);
                break;
            case R.id.answer_d:
                isResult(v, mWord);
                break;
            default:
                break;
        }
    }


    /**
     * Runs once per correct answer, so the bar tracks the question number; past the last word
     * ProgressBar holds it at max.
     */
    private void setProgress() {
        progressHorizontal.incrementProgressBy(1);
        progressHorizontal.setMax(datasize);
    }

    /**
     * Each call prepares a fresh source, replacing the clip loaded before, and starts playback
     * once it is ready.
     */
    private void playUrl(String uri) {
        MediaSource audioSource = buildMediaSource(Uri.parse(uri));
        mediaPlayer.prepare(audioSource);
        mediaPlayer.setPlayWhenReady(true);
    }

    /**
     * Grades by view identity, so only the slot at answerIndex is right. A right answer locks all
     * slots, shows a check and moves on after one second. A wrong answer logs the first miss of
     * this word, shows a cross on the tapped slot and locks all slots for one second, so the
     * learner can keep trying until right.
     */
    private void isResult(final View v, String word) {
        final TextView tv = (TextView) v;
        //将点击的对象（v是点击的组件对象，即由某个RadioButton调用此方法，因此强制转换为TextView对象），
        // 与准确答案对象比较，看相等不相等
        if (tv.equals(mAnswerViews[answerIndex])) {
            if (pool != null) {
                pool.play(poolMap.get("wordanswerright"), 1, 1, 0, 0, 1);
            }
            answerA.setEnabled(false);
            answerB.setEnabled(false);
            answerC.setEnabled(false);
            answerD.setEnabled(false);
            //回答正确显示对号 ；
            Drawable draw = getResources().getDrawable(R.drawable.icon_right);
            //这一步必须要做,否则不会显示.
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumWidth());
            //设置组件的位置，图片可以放在上下左右，分四种情况，且必须要求为Drawable类型
            tv.setCompoundDrawables(draw, null, null, null);

            // The delay lets the check and sound show before getData replaces the slot texts.
            // index is bumped first, so getData gets the next question number; after the last word
            // it equals datasize and getData has opened the summary, so no clip plays.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        index++;
                        getData(index);
                        setProgress();
                        answerA.setEnabled(true);
                        answerB.setEnabled(true);
                        answerC.setEnabled(true);
                        answerD.setEnabled(true);
                        if (index < datasize) {
                            playUrl(soundpath);
                        }
                        // Resets every slot's left drawable, which clears the check and any
                        // crosses left by earlier wrong taps.
                        for (int i = 0; i < mAnswerViews.length; i++) {
                            Drawable draw = getResources().getDrawable(R.drawable.btn_yellow_side2);
                            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumWidth());
                            //设置组件的位置，图片可以放在上下左右，分四种情况，且必须要求为Drawable类型
                            mAnswerViews[i].setCompoundDrawables(draw, null, null, null);
                        }
                        //滚动回顶部
                        tyxcScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                tyxcScrollView.fullScroll(ScrollView.FOCUS_UP);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        } else {
            oldMapSize = map.size();
            //如果有重复放入的话，只会更新它所对应的值，并不会增长它的长度.也就是不会增加size()的长度，所以选择错误选项两次也是一样的.
            map.put(mIndex, 1);
            if (map.size() == oldMapSize + 1) {//当点击相同按钮时size()并没有增长度。只会增加一次
                // On the first miss of this word, append false to its list in the shared
                // WordStudyPage.mRightScoreMap, creating the list if absent, and leave
                // WordChengjidan.rightsize pointing at that same list. Example: missing one word
                // twice adds a single false.
                if (WordChengjidan.rightsize == null) {
                    WordChengjidan.rightsize = new ArrayList<>();
                }
                if (WordStudyPage.mRightScoreMap.get(word) == null) {
                    WordStudyPage.mRightScoreMap.put(word, new ArrayList<Boolean>());
                }
                WordChengjidan.rightsize = WordStudyPage.mRightScoreMap.get(word);
                WordChengjidan.rightsize.add(false);
                // scores refers to the shared map, so the put stores the same list again under
                // word.
                scores = WordStudyPage.mRightScoreMap;
                scores.put(word, WordChengjidan.rightsize);
            }

            if (pool != null) {
                pool.play(poolMap.get("wordanswererror"), 1, 1, 0, 0, 1);
            }
            answerA.setEnabled(false);
            answerB.setEnabled(false);
            answerC.setEnabled(false);
            answerD.setEnabled(false);
            // Re-enables all slots after one second; the cross on the tapped slot stays until the
            // next question resets the drawables.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    answerA.setEnabled(true);
                    answerB.setEnabled(true);
                    answerC.setEnabled(true);
                    answerD.setEnabled(true);
                }
            }, 1000);
            //回答错误显示错号
            Drawable draw = getResources().getDrawable(R.drawable.icon_wrong);
            //这一步必须要做,否则不会显示.
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumWidth());
            //设置组件的位置，图片可以放在上下左右，分四种情况，且必须要求为Drawable类型
            tv.setCompoundDrawables(draw, null, null, null);
        }
    }

    /**
     * A single cancel hook, the same shape as the WordKancixuanyi.CallBack the constructor takes.
     */
    public interface MyCallBack {
        void cancel();
    }
}
