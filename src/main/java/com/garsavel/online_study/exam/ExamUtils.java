/*
 * Static helpers for exam screens: resource lookups for text sizes and colours, hiding sound
 * buttons when an item has no sound, and playback through one shared ExoPlayer. Playback resolves
 * a name through ExamSystemDownloader to a cached local resource or else a remote URL, then
 * prepares that path on the player, which is created lazily on the first play and kept until
 * release(). The animated variant does the lookup on a new thread and hands the path to the main
 * looper, which starts playback and the animation together. Player creation, preparing and release
 * are synchronized on the class.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.exoplayer2.C;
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
import com.garsavel.online_study.nearme.gamecenter.R;

public class ExamUtils
{
	/**
	 * Assigned only when the shared player is first created, and read by buildMediaSource, so it
	 * holds a value only after a play call has run.
	 */
	static DataSource.Factory dataSourceFactory;
	/**
	 * Set by palyAndStopAnim from the player's reported duration in milliseconds, or 0 when the
	 * duration is not yet known.
	 */
	private static int duration;// 声音播放时间
	// 播放器
	private static ExoPlayer mPlayer;

	/**
	 * 得到声音总时间
	 */
	public static int getDuration() {
		return duration;
	}

	public static int getExamTextViewDefaultFontSize(Context context)
	{
		return (int)context.getResources().getDimension(R.dimen.exam_system_text_viewer_default_font_size);
	}

	public static int getExamTextViewDefaultFontColor(Context context)
	{
		return context.getResources().getColor(R.color.exam_system_text_viewer_default_font_color);
	}

	public static int getExamBlankFontSize(Context context)
	{
		return (int)context.getResources().getDimension(R.dimen.exam_system_blank_default_font_size);
	}

	public static void enableSoundButton(ImageButton button, ExamItemData data)
	{
		// Null button or data does nothing; when a sound exists the button is left untouched,
		// since no branch re-enables or shows it.
		if (button == null || data == null)
		{
			return;
		}

		if (data.mSound == null || data.mSound.isEmpty())
		{
			button.setEnabled(false);
			button.setVisibility(View.GONE);
		}
	}

	public static void enableSoundButton(Button button, String sound)
	{
		if (button == null)
		{
			return;
		}

		if (sound == null || sound.isEmpty())
		{
			button.setEnabled(false);
			button.setVisibility(View.GONE);
		}
	}

	/**
	 * 存在音频时播放，否则隐藏按钮
	 * @param button
	 * @param data
	 */
	public static void enableSoundButton(ImageButton button, ExamItemData data, ExamSystemDownloader fDownloader, String fName)
	{
		if (button == null || data == null)
		{
			return;
		}

		if (data.mSound == null || data.mSound.isEmpty())
		{
			button.setEnabled(false);
			button.setVisibility(View.GONE);
		}else {
			// Playback starts right away on the calling thread, including the downloader lookup.
			ExamUtils.play(fDownloader, fName);
		}
	}

	/**
	 * 只判断是否存在音频，不播放
	 * @param button
	 * @param data
	 */
	public static boolean stateSoundButton(ImageButton button, ExamItemData data)
	{
		// Returns true only for non-null inputs with a non-empty sound; null inputs return false
		// without touching the button.
		if (button == null || data == null)
		{
			return false;
		}

		if (data.mSound == null || data.mSound.isEmpty())
		{
			button.setEnabled(false);
			button.setVisibility(View.GONE);
			return false;
		}else {
			return true;
		}
	}

	/**
	 * 播放音频并同时开启动画
	 * @param fDownloader
	 * @param fName
	 * @param animationDrawable
	 */
	public static void play(final ExamSystemDownloader fDownloader, final String fName,final AnimationDrawable animationDrawable)
	{
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// When the name resolves to no URL, nothing is posted and the animation is never
				// started.
				if (fDownloader == null || fName == null) {
					return;
				}
				String localUrl = fDownloader.getCachedRes(fName);
				if (localUrl == null) {
					localUrl = fDownloader.getResUrl(fName);
				}

				if (localUrl != null) {
					final String url = localUrl;
					// Playback and animation are started from the main looper rather than the
					// lookup thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							palyAndStopAnim(url,animationDrawable);
						}
					});
				}
			}
		});
		thread.start();
	}

	public static void play(ExamSystemDownloader fDownloader, String fName)
	{
		if (fDownloader == null || fName == null) {
			return;
		}
		// Cached local resource takes priority; the remote URL is used only when no cached copy is
		// found.
		String localUrl = fDownloader.getCachedRes(fName);
		if (localUrl == null) {
			localUrl = fDownloader.getResUrl(fName);
		}

		if (localUrl != null) {
			play(localUrl);
		}
	}

	/**
	 * 根据Uri构建ProgressiveMediaSource
	 * uri是播放路径
	 * @param uri
	 * @return
	 */
	private static MediaSource buildMediaSource(Uri uri) {
		return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));

	}

	/**
	 * 开始单次播放
	 * @param path
	 */
	public static void play(final String path) {
		// Each call prepares a new source on the same shared player, so a second sound replaces
		// the one already playing.
		synchronized (ExamUtils.class)
		{
			if (mPlayer == null) {
				DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(MyApp.getInstance()).build();

				dataSourceFactory = new DefaultDataSourceFactory(MyApp.getInstance(), Util.getUserAgent(MyApp.getInstance(),
						MyApp.getInstance().getPackageName()), bandwidthMeter);

				// 轨道选择工厂
				AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
				// 轨道选择器
				DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);
				// 播放器
				mPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);
			}
			MediaSource mediaSource = buildMediaSource(Uri.parse(path));

			// 2. 准备播放器
			mPlayer.prepare(mediaSource);
			// 3. 设置自动播放
			mPlayer.setPlayWhenReady(true);
		}
	}

	public static void pause() {
		// Only clears play-when-ready; the player and its prepared source stay for later use.
		if (mPlayer != null) {
			mPlayer.setPlayWhenReady(false);
		}
	}

	/**
	 * 播放并开启动画
	 * @param path
	 */
	public static void palyAndStopAnim(final String path,final AnimationDrawable animationDrawable) {
		synchronized (ExamUtils.class)
		{
			if (mPlayer == null) {
				DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(MyApp.getInstance()).build();
				// 生产DataSource.Factory,DataSource是ExoPlayer获取媒体数据的的一个抽象，提供了文件，网络等具体实现,
				// 由DataSource.Factory创建
				dataSourceFactory = new DefaultDataSourceFactory(MyApp.getInstance(), Util.getUserAgent(MyApp.getInstance(),
						MyApp.getInstance().getPackageName()), bandwidthMeter);

				// 轨道选择工厂
				AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
				// 轨道选择器
				DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);
				// 播放器
				mPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);
			}
			MediaSource mediaSource = buildMediaSource(Uri.parse(path));

			// 2. 准备播放器
			mPlayer.prepare(mediaSource);
			// 3. 设置自动播放
			mPlayer.setPlayWhenReady(true);

			// 4.动画函数显示动画
			long playerDuration = mPlayer.getDuration();
			// C.TIME_UNSET is the library's marker for an unknown duration, mapped here to 0.
			duration = playerDuration == C.TIME_UNSET ? 0 : (int) playerDuration;
			// The animation starts on the calling thread, which is the main thread when
			// reached through play(downloader, name, animation).
			animationDrawable.start();
		}
	}

	/**
	 * 结束动画效果
	 * @param animationDrawable
	 */
	public static void StopAnimationDrawable(AnimationDrawable animationDrawable){
		// Stops the animation only once playback has been paused; requires a play call to have
		// created the player first.
		if(!mPlayer.getPlayWhenReady()){
			animationDrawable.stop();
		}
	}

	public static void release() {
		synchronized (ExamUtils.class)
		{
			// After release a later play call builds a fresh player and data source factory.
			if (mPlayer != null) {
				// 调用播放器的release方法来释放播放器对象
				mPlayer.release();
				// 然后将播放器变量置为null
				mPlayer = null;
			}
		}
	}
}
