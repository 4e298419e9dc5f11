/*
 * Shows the first exercise of a loaded list in an XSyncShowView supplied from outside, and offers
 * one read-aloud button that streams that exercise's sound through ExoPlayer. The constructor
 * binds the header views and builds the player. setSynshow must hand over the show view before
 * onDetailInfoLoadOK delivers a non-empty list, because initPageList writes straight into it. The
 * button's label and icon follow playback: a press starts or stops it, and the player listener
 * resets the button when the track ends. onDestroy releases the player.
 */
package com.garsavel.online_study.exercise;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.activity.XBookStudyActivity;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.MenuItem;
import com.garsavel.online_study.view.XSyncShowView;

import java.util.ArrayList;
import java.util.List;

public class NSyncShowPage extends ExercisePage {

    /**
     * Holds the list from the last successful load and is null until then; the play button's
     * handler reads only its first item.
     */
    private ArrayList<ExerciseItem> mExerciseList = null;
    private Activity activity;
    private int mCurrentExerciseNo = -1;
    private TextView mTitleTextView = null;
    private LinearLayout mTabLayout = null;

    private Button mJianJieButton = null;
    private Button mPlayAllButton = null;

    private int bmpW = 0;  // 头部图片的宽度
    private int curIndex = 0; // 当前图片的下标
    private int offset;  // 偏移量

    private ImageView tab_img;
    private ArrayList<TextView> textViews = new ArrayList<TextView>();

    /**
     * Created once in the constructor; its playWhenReady flag serves as the is-playing state that
     * the button handler toggles on.
     */
    private ExoPlayer mPlayer;
    private static final int DEFAULT_DURATION = 100;
    /**
     * Set by initializePlayer and read by buildMediaSource, so a source can be built only after
     * the player setup has run.
     */
    DataSource.Factory dataSourceFactory;
    private XSyncShowView mShowView;

    public NSyncShowPage(Activity activity, IPopupView popupView) {
        super(activity, R.layout.page_nsync_show, popupView);
        this.activity = activity;

        initView();
        initializePlayer();
    }

    private void initializePlayer() {
//         TrackSelector 的作用是：在使用 ExoPlayer 播放器的流程中，会为每种多媒体类型都创建一个 Renderer，
//         然后 Renderers 会通过 TrackSelector 从可用的 track list 中选取某一 track。
//         也就是当轮到 Renderer 解码的时候，它调用 TrackSelector 去获取 track 然后进行解码。
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter.Builder(mContext).build();
        // Requests carry a user agent built from the package name, and the bandwidth meter is
        // passed in as the transfer listener so downloads update its estimate.
        dataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, mContext.getPackageName()),
                defaultBandwidthMeter);

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        TrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), trackSelectionFactory);

        mPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);
        // Nothing plays until the button handler prepares a source and sets playWhenReady to true.
        mPlayer.setPlayWhenReady(false);
        mPlayer.addListener(new Player.Listener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // Clearing playWhenReady at the end makes the next press take the start branch,
                // which prepares the source again and plays from the beginning; the label goes
                // back to 朗读 (read aloud).
                if (playbackState == Player.STATE_ENDED) {
                    mPlayer.setPlayWhenReady(false);
                    postSetPlayAllBtnText("朗读");
                }
            }
        });
    }


    /**
     * Binds the header views and wires the play button; both header buttons start hidden, and
     * onDetailInfoLoadOK reveals only the play button, and only when the first exercise has a
     * sound.
     */
    private void initView() {

        mTitleTextView = (TextView) findViewById(R.id.title_textview);
        //初始化tab
        mTabLayout = (LinearLayout) findViewById(R.id.text_tab_layout);
        tab_img = (ImageView) findViewById(R.id.tab_img);
        mJianJieButton = (Button) findViewById(R.id.showExplain);
        mPlayAllButton = (Button) findViewById(R.id.playAll);

        mJianJieButton.setVisibility(View.GONE);
        mPlayAllButton.setVisibility(View.GONE);

        MyApp.getInstance().isHideMenu();

        mPlayAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button becomes visible only after a load, so the list is set by then; an
                // empty list or a first item without a sound makes the press do nothing.
                if (mExerciseList.size() <= 0) {
                    return;
                }
                ExerciseItem et = mExerciseList.get(0);
                if (et.mSound == null || et.mSound.length() <= 0) {
                    return;
                }
                // A true playWhenReady means playing, so this press stops; the label and icon
                // switch back at once because click handlers already run on the UI thread.
                if (mPlayer.getPlayWhenReady()) {
                    mPlayer.setPlayWhenReady(false);
                    mPlayAllButton.setText("朗读");
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.btn_read3);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mPlayAllButton.setCompoundDrawables(drawable, null, null, null);
                } else {
                    if (mPlayer == null) {
                        initializePlayer();
                    }
                    String url;
                    // getResUrl turns the stored sound name into the URL to stream; each start
                    // prepares a fresh source, so playback begins from the start rather than
                    // resuming.
                    url = et.getResUrl(et.mSound);
                    MediaSource mediaSource = buildMediaSource(Uri.parse(url));
                    mPlayer.prepare(mediaSource);
                    mPlayer.setPlayWhenReady(true);
                    postSetPlayAllBtnText("停止");

                }
            }
        });


    }


    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Posting to the view's queue gives the player listener and the click handler one shared way
     * to change the button; the icon follows the text, so 朗读 gets the read icon and any other
     * text, such as 停止 (stop), gets the stop icon.
     */
    private void postSetPlayAllBtnText(String text) {

        post(new Runnable() {

            @Override
            public void run() {
                mPlayAllButton.setText(text);
                Drawable drawableNext = mContext.getResources().getDrawable("朗读".equals(text) ? R.drawable.btn_read3 : R.drawable.btn_stop3);
                drawableNext.setBounds(0, 0, drawableNext.getMinimumWidth(), drawableNext.getMinimumHeight());
                mPlayAllButton.setCompoundDrawables(drawableNext, null, null, null);
            }
        });
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // A released player cannot be prepared again, so no playback is possible on this page
        // afterwards.
        if (mPlayer != null) {
            mPlayer.release();
        }
    }


    /**
     * Each successful load replaces the list and clears the tab strip, and hides the tab indicator
     * when hasMulSubSection reports false; no tabs are rebuilt here.
     */
    @Override
    public void onDetailInfoLoadOK(ArrayList<ExerciseItem> exerciseList) {
        mExerciseList = exerciseList;
        mCurrentExerciseNo = -1;
        mTabLayout.removeAllViews();
        if (!hasMulSubSection()) {
            tab_img.setVisibility(View.GONE);
        }

        if (mExerciseList != null && mExerciseList.size() > 0) {
            MenuItem menu = mExerciseList.get(0).mMenuItem;
            Log.e("zzj", "showTitle=" + XBookStudyActivity.showTitle);

            // The title needs both a menu on the first item and the static
            // XBookStudyActivity.showTitle flag.
            if (menu != null && XBookStudyActivity.showTitle) {
                mTitleTextView.setText(menu.mName);
            }
            ExerciseItem et = mExerciseList.get(0);
            // Shows the play button only when the first item carries a non-empty mSound, the same
            // check the click handler applies.
            if (et.mSound == null || et.mSound.length() <= 0) {
                mPlayAllButton.setVisibility(View.GONE);
            } else {
                mPlayAllButton.setVisibility(View.VISIBLE);
            }
            initPageList();

        }
    }

    @Override
    public void onDetailInfoLoadFail(ArrayList<ExerciseItem> exerciseList) {
    }

    public void setSynshow(XSyncShowView mShowView) {
        this.mShowView = mShowView;
    }

    /**
     * Only the first exercise is shown; the scroll is reset both before and after setExercise so
     * the new content starts at the top.
     */
    private void initPageList() {
        if (mExerciseList.size() > 0) {
            ExerciseItem et = mExerciseList.get(0);
            mShowView.scrollTo(0, 0);
            mShowView.setExercise(et);
            mShowView.scrollTo(0, 0);
            Log.e("zzj", "scrollTo");
        }

    }

    /**
     * Compares by reference: the matching view is selected and drawn in the highlight colour, and
     * every other view in tA is deselected and drawn in the base colour.
     */
    private void selectText(TextView tv, ArrayList<TextView> tA) {
        for (int i = 0; i < tA.size(); i++) {
            if (tA.get(i) == tv) {
                tv.setSelected(true);
                tv.setTextColor(Color.parseColor("#ff5e00"));
            } else {
                tA.get(i).setSelected(false);
                tA.get(i).setTextColor(Color.parseColor("#541c01"));
            }
        }
    }

    /**
     * Serves a fixed list of ready-made views as pages; each view is its own page key, pages are
     * added to and removed from the pager directly, and no state is saved.
     */
    private class MyPagerAdapter extends PagerAdapter {

        private List<View> mListViews = null;

        public MyPagerAdapter(List<View> list) {
            super();
            mListViews = list;
        }

        public void setList(List<View> list) {
            mListViews = list;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Looks the view up by position in the current list, so the list must still hold it
            // when the pager destroys the page.
            View view = mListViews.get(position);
            ((ViewPager) container).removeView(view);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = mListViews.get(position);
            ((ViewPager) container).addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This identity test works because instantiateItem returns the page view itself as its
            // key.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
