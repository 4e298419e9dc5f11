/*
 * Runs a multiple-choice vocabulary drill. Each question shows one entry's explanation and four
 * labelled radio buttons: one holds that entry's word and the others hold words from other
 * entries. getData picks an entry not yet asked and fills the slots; once every entry has been
 * asked, it plays a closing clip and shows a score dialog. isResult judges each click: a right
 * answer advances after a one-second pause, and the first wrong answer on an entry marks it as
 * missed. The fields index, map and the asked-index list are shared by these two methods and reset
 * together when the dialog restarts the round. An ExoPlayer plays the entry's pronunciation URL, a
 * SoundPool plays short feedback clips, and both are released on detach.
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
import android.widget.ImageView;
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

public class WordKanyixuanci extends RelativeLayout implements View.OnClickListener {


    private Context mContext;
    private View view;
    private TextView word;
    private TextView[] mAnswerViews;
    private RadioButton answerA;
    private RadioButton answerB;
    private RadioButton answerC;
    private RadioButton answerD;
    private int datasize;
    /**
     * Zero-based number of the current question; it feeds the "n/" counter and only grows after a
     * correct answer.
     */
    private int index = 0;
    private ArrayList<WordEntity> wordItemList;
    /**
     * Keys are the entry indices answered wrongly at least once this round, so its size is the
     * wrong count used for the score; more misses on the same entry leave the size unchanged.
     */
    private SparseIntArray map;
    private int oldMapSize;
    private int mIndex;
    /**
     * Scratch list of entry indices already used on the current question (the correct one plus
     * distractors), emptied at the end of each getData fill.
     */
    private List<Integer> mIndexLists;
    /**
     * Scratch list of slot positions already filled on the current question, emptied together with
     * mIndexLists.
     */
    private List<Integer> mAnswerLists;
    /**
     * Position in mAnswerViews of the slot holding the correct word; isResult compares the clicked
     * view with this slot.
     */
    private int answerIndex;
    private WordSetData mData;
    /**
     * Every entry index asked so far this round; once its size reaches datasize, getData shows the
     * score dialog instead of a question.
     */
    private List<Integer> mAllAnswerList;
    private TextView havelearn;
    private TextView notlearn;
    private WordDialog dialog;
    WordKancixuanyi.CallBack callback;
    private String mWord;
    private String wordItem;
    /**
     * mText and mword receive the previous question's word and explanation just before the new
     * ones are read in getData.
     */
    private String mText = "";
    private String mword = "";
    private String explain;
    private ExoPlayer mediaPlayer;
    private String cnyuyin;
    private Map<String, Integer> poolMap;
    private SoundPool pool;
    private ImageView mSound;
    DataSource.Factory dataSourceFactory;

/**
 * Assigned only in isResult's wrong-answer branch, where it is set to
 * WordStudyPage.mRightScoreMap; it is passed with the final score to WordKancixuanyi.putData.
 */
private Map<String,List<Boolean>>scores;

    ProgressBar progressHorizontal;
    private ScrollView kyxcScrollView;


    /**
     * The order matters: initView must inflate the layout and create the SoundPool before setView
     * loads clips and getData writes into the views. The bar's maximum comes from datasize, which
     * getData sets, and progress starts at 1 for the first question.
     */
    public WordKanyixuanci(Context context, View view, WordSetData mData, WordKancixuanyi.CallBack callback) {
        super(context);
        this.mContext=context;
        this.view=view;
        this.mData=mData;
        this.callback=callback;
        initView();
        setView();
        getData(index);
        progressHorizontal.setMax(datasize);
        progressHorizontal.setProgress(1);

    }

    /**
     * Wraps the URI in a progressive single-file source read through the data source factory built
     * in initView.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }

    private void initView() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(MyApp.getInstance()).build();

        // Network reads identify themselves with a user agent built from the app's package name.
        dataSourceFactory = new DefaultDataSourceFactory(MyApp.getInstance(), Util.getUserAgent(MyApp.getInstance(), MyApp.getInstance().getPackageName()), bandwidthMeter);

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);
        mediaPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);

        map=new SparseIntArray();



        // The layout is inflated straight into this view, and the four answer buttons are also
        // gathered in mAnswerViews so a slot can be chosen by index.
        view = LayoutInflater.from(mContext).inflate(R.layout.word_kanyixuanci, this,true);
        progressHorizontal = (ProgressBar) view.findViewById(R.id.progress_horizontal);
        kyxcScrollView=(ScrollView)view.findViewById(R.id.kyxcScrollView) ;
        word = (TextView) view.findViewById(R.id.word);

        mSound = (ImageView) view.findViewById(R.id.sound);
        mSound.setOnClickListener(this);


        answerA = (RadioButton) view.findViewById(R.id.answer_a);
        answerB = (RadioButton) view.findViewById(R.id.answer_b);
        answerC = (RadioButton) view.findViewById(R.id.answer_c);
        answerD = (RadioButton) view.findViewById(R.id.answer_d);
        havelearn = (TextView) view.findViewById(R.id.havelearn);
        notlearn = (TextView) view.findViewById(R.id.notlearn);
        mAnswerViews = new TextView[]{answerA, answerB, answerC, answerD};


        poolMap = new HashMap<>();
        // At most two clips play at once on the music stream.
        pool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        answerA.setOnClickListener(this);
        answerB.setOnClickListener(this);
        answerC.setOnClickListener(this);
        answerD.setOnClickListener(this);

    }

    /**
     * Replaces the per-round lists, so calling it again (as the restart does) forgets which
     * entries were asked. It also loads the three feedback clips and keeps their sample IDs by
     * name for pool.play.
     */
    private void setView() {
        mIndexLists = new ArrayList<>();
        mAnswerLists = new ArrayList<>();
        mAllAnswerList = new ArrayList<>();

        wordItemList=mData.getList();
        poolMap.put("wordanswerright", pool.load(mContext, R.raw.wordanswerright, 1));
        poolMap.put("wordanswererror", pool.load(mContext, R.raw.wordanswererror, 1));
        poolMap.put("wordover", pool.load(mContext, R.raw.wordover, 1));

        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Log.i("main", "音频池资源id为：" + sampleId+ "的资源装载完成");
            }
        });

    }

    private void getData(int index) {
        datasize = wordItemList.size();
        if (mAllAnswerList.size()<datasize){

            // Draws random indices until one not yet asked this round appears; the branch guard
            // means at least one remains, so the loop can end.
            mIndex = (int) (Math.random() * datasize);
            while (mAllAnswerList.contains(mIndex)) {
                mIndex = (int) (Math.random() * datasize);
            }
            mIndexLists.add(mIndex);

            mAllAnswerList.add(mIndex);
            mText=mWord;
            mword=explain;
            mWord = wordItemList.get(mIndex).word;
            explain = wordItemList.get(mIndex).explain;
            cnyuyin = wordItemList.get(mIndex).cnyuyin;




            // The prompt is the explanation, while the options carry words.
            word.setText("  "+explain);
            havelearn.setText((index + 1) + "/");

            notlearn.setText( "" + datasize);



            // Slots left unfilled below show only their label, not an older question's word.
            for (TextView answerView : mAnswerViews) {
                // Keeps only the text before the first colon, so a slot reading "  X: word" goes
                // back to "X".
                answerView.setText(answerView.getText().toString().trim().split(":")[0]);
            }
            // The correct word lands in a random slot from 0 to 3.
            answerIndex = (int) (Math.random() * mAnswerViews.length);
            String itemtext= mAnswerViews[answerIndex].getText().toString().trim();
            String[] split = itemtext.split(":");

            mAnswerViews[answerIndex].setText("  "+split[0] + ": " + mWord);

            mAnswerLists.add(answerIndex);
            if (datasize>1){
                // Fills at most three other slots, and at most datasize-1 because only that many
                // other entries exist. With 2 entries, one distractor is placed and two slots keep
                // only their label; with 10 entries, all three are filled.
                for (int j = 0; j < mAnswerViews.length-1 && j < datasize-1; j++) {
                    int answer = (int) (Math.random() * datasize);
                    // mIndexLists already holds the correct index, so a distractor never repeats
                    // the answer or another distractor on this question, though it may be a word
                    // asked earlier.
                    while (mIndexLists.contains(answer)) {
                        answer = (int) (Math.random() * datasize);
                    }
                    mIndexLists.add(answer);
                    wordItem = wordItemList.get(answer).word;
                    // mAnswerLists already holds answerIndex, so a distractor never overwrites the
                    // correct slot or another filled slot.
                    int i = (int) (Math.random() * mAnswerViews.length);
                    while (mAnswerLists.contains(i)) {
                        i = (int) (Math.random() * mAnswerViews.length);
                    }
                    mAnswerLists.add(i);
                    String itemText = mAnswerViews[i].getText().toString().trim();
                    String[] item = itemText.split(":");
                    mAnswerViews[i].setText("  "+item[0] + ": " + wordItem);

                }
            }
            // Removing a list's own elements from itself empties it, which readies both scratch
            // lists for the next question.
            mIndexLists.removeAll(mIndexLists);
            mAnswerLists.removeAll(mAnswerLists);

        }else {
            if (pool != null) {
                pool.play(poolMap.get("wordover"), 1, 1, 0, 0, 1);
            }
            mText=explain;

            dialog = new WordDialog(mContext, new WordDialog.DialogCallBack() {
                @Override
                public void submit() {

                    WordKanyixuanci.this.index = 0;
                    progressHorizontal.setProgress(1);

                    setView();
                    getData(WordKanyixuanci.this.index);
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

            // Example: with 10 entries and 3 missed at least once, rightCount is 7 and allScore is
            // 70. Because the cast truncates, 2 right out of 3 scores 66.
            int wrongCount = map.size(); //错误
            int rightCount = datasize - wrongCount;//正确
            int allScore = (int) (100 * (rightCount * 1.0 / datasize));
            String evalaute = "";
            // allScore stays within 0–100 because map keys are indices below datasize. Each of the
            // four bands (below 60, 60–79, 80–99 and exactly 100) picks its own evaluation string.
            if (allScore < 60) {
                evalaute = getResources().getString(R.string.evaluate);
            } else if (allScore < 80 && allScore >= 60) {
                evalaute = getResources().getString(R.string.evaluate1);
            } else if (allScore >= 80 && allScore < 100) {
                evalaute = getResources().getString(R.string.evaluate2);
            } else if (allScore == 100) {
                evalaute = getResources().getString(R.string.evaluate3);
            }

            dialog.setdata(rightCount, wrongCount, allScore, evalaute);
            dialog.show();

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey( DialogInterface dialog,  int keyCode,  KeyEvent event )
                {

                        // The back key closes the dialog and leaves through the callback, just
                        // like cancel, and consumes the event; other keys fall through.
                        if (keyCode == KeyEvent.KEYCODE_BACK ) {
                            dialog.dismiss();
                            callback.cancel();
                            return true;
                        }
                    return false;
                }
            });

            // Saves the score off the UI thread under the drill's name string.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WordKancixuanyi.putData(getResources().getString(R.string.kanyixuanci),allScore, scores);
                }
            }).start();

        }


    }

    @Override
    public void onClick(View view) {
        // All four answer buttons go through the same check with the current correct word; which
        // view was clicked decides right or wrong.
        switch (view.getId()) {

            case R.id.answer_a:
                isResult(view, mWord);
                break;

            case R.id.answer_b:
                isResult(view, mWord);
                break;

            case R.id.answer_c:
                isResult(view, mWord);

                break;

            case R.id.answer_d:
                isResult(view, mWord);
                break;

            case R.id.sound:
                    playUrl(cnyuyin);
                break;
        }

    }

    /**
     * Each call prepares a new source on the same player and starts playback once it is ready,
     * replacing whatever clip was loaded before.
     */
    public void playUrl(final String url) {
        MediaSource mediaSource = buildMediaSource(Uri.parse(url));
        mediaPlayer.prepare(mediaSource);
        mediaPlayer.setPlayWhenReady(true);

    }
    /**
     * Adds one step for each correctly answered question and refreshes the maximum from datasize.
     */
    private void setProgress() {
        progressHorizontal.incrementProgressBy(1);
        progressHorizontal.setMax(datasize);


    }

    private void isResult(View view, String word) {
        TextView textView = (TextView) view;
        // The answer is correct when the clicked button is the slot that getData filled with
        // mWord.
        if (textView.equals(mAnswerViews[answerIndex])) {
            if (pool != null) {
                pool.play(poolMap.get("wordanswerright"), 1, 1, 0, 0, 1);
            }

            // The buttons stay disabled through the one-second pause, so the question cannot be
            // answered again before it advances.
            answerA.setEnabled(false);
            answerB.setEnabled(false);
            answerC.setEnabled(false);
            answerD.setEnabled(false);

            Drawable drawable1 = getResources().getDrawable(R.drawable.icon_right);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumWidth());
            textView.setCompoundDrawables(drawable1, null, null, null);
            // After one second, this moves index on, loads the next question (or the score dialog
            // after the last one), steps the bar, re-enables the buttons and restores every slot's
            // default icon. The scroll to the top is posted so it runs after the new texts are
            // laid out.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        WordKanyixuanci.this.index=WordKanyixuanci.this.index+1;
                        getData(WordKanyixuanci.this.index);
                        setProgress();
                        answerA.setEnabled(true);
                        answerB.setEnabled(true);
                        answerC.setEnabled(true);
                        answerD.setEnabled(true);
                        for (int j = 0; j < mAnswerViews.length; j++) {
                            Drawable drawable = getResources().getDrawable(R.drawable.btn_yellow_side2);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
                            mAnswerViews[j].setCompoundDrawables(drawable, null, null, null);
                        }
                        kyxcScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                kyxcScrollView.fullScroll(View.FOCUS_UP);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        } else {
//            错误

            oldMapSize = map.size();
            // Putting an existing key leaves the map's size unchanged, so only the first miss on
            // this entry grows the map and enters the block below.
            map.put(mIndex, 1);
            if (map.size() == oldMapSize + 1) {
                //之前不存在，添加到rightlist里面。
                if (WordChengjidan.rightsize == null) {
                    WordChengjidan.rightsize = new ArrayList<>();
                }

                // Appends false to the word's history list in WordStudyPage.mRightScoreMap,
                // creating that list if absent. WordChengjidan.rightsize and scores then refer to
                // that same list and map.
                if (WordStudyPage.mRightScoreMap.get(word)==null){
                    WordStudyPage.mRightScoreMap.put(word,new ArrayList<Boolean>());
                }
                WordChengjidan.rightsize = WordStudyPage.mRightScoreMap.get(word);

                WordChengjidan.rightsize.add(false);
                scores=WordStudyPage.mRightScoreMap;
                scores.put(word, WordChengjidan.rightsize);

            }


            if (pool != null) {
                pool.play(poolMap.get("wordanswererror"), 1, 1, 0, 0, 1);
            }

            // A wrong answer locks the buttons for only one second and does not advance. The wrong
            // icon stays on the clicked slot until the next correct answer resets all icons.
            answerA.setEnabled(false);
            answerB.setEnabled(false);
            answerC.setEnabled(false);
            answerD.setEnabled(false);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    answerA.setEnabled(true);
                    answerB.setEnabled(true);
                    answerC.setEnabled(true);
                    answerD.setEnabled(true);
                }
            }, 1000);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_wrong);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
            textView.setCompoundDrawables(drawable, null, null, null);


        }
    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // pool is set to null after release, so the pool != null checks in the click paths skip
        // feedback clips from then on.
        mediaPlayer.release();
        if (pool != null) {
            pool.release();
            pool = null;
        }
    }

    public interface MyCallBack {
        void cancel();

    }

}
