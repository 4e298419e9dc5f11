package com.garsavel.mskt.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garsavel.mskt.DownloaderManager;
import com.garsavel.mskt.FileDownloaderModel;
import com.garsavel.mskt.filelist.activity.DownFdActivity;
import com.garsavel.mskt.filelist.activity.FileListActivity;
import com.garsavel.mskt.filelist.activity.VideoActivity;
import com.garsavel.mskt.video.adapter.BaseAdapter;
import com.garsavel.mskt.video.util.DiskUtils;
import com.garsavel.online_study.Screens;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubs.server.TestServer;

/** The video module's jobs that reach its player, its downloads and its content services. */
@RunWith(RobolectricTestRunner.class)
public class VideoModuleJobsTest {
    private Application app;
    private File sd;

    @Before
    public void setUp() throws IOException {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        sd = Environment.getExternalStorageDirectory();
        // Android creates the providers of the merged manifest; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.garsavel.online_study.nearme.gamecenter.com.squareup.picasso");
    }

    /** A silent WAV of the given seconds: a media file ExoPlayer's extractors read. */
    private static void writeLesson(File f, int seconds) throws IOException {
        f.getParentFile().mkdirs();
        int rate = 8000;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + rate * 2 * seconds));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeInt(Integer.reverseBytes(rate * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(rate * 2 * seconds));
        out.write(new byte[rate * 2 * seconds]);
        out.close();
    }

    /**
     * The shelf lists a collected book; tapping it opens its lesson list, and tapping a lesson whose
     * file is on disk plays that file.
     */
    @Test
    public void collectedBookOpensItsLessonsAndPlaysTheOneOnDisk() throws Exception {
        FileDownloaderModel book = new FileDownloaderModel();
        book.setUrl("http://api4.lessons.example/名师课堂/三年级数学/第一课.MSKT");
        book.setPath(new File(sd, "名师课堂/第一课 万以内的加法").getAbsolutePath());
        book.setFileName("三年级数学");
        book.setCategory("名师课堂");
        book.setBookId(42);
        book.setGrade("三年级");
        book.setSubject("数学");
        DownloaderManager.getInstance().addCollectBook(book);

        final FileListActivity shelf = Robolectric.buildActivity(FileListActivity.class,
                new Intent().putExtra("StartArgs", "e:数学")).setup().get();
        GridView grid = (GridView) shelf.findViewById(R.id.grid_view);
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("三年级数学", ((TextView) cell.findViewById(R.id.file_name)).getText().toString());
        cell.findViewById(R.id.file_icon).performClick();
        Intent open = shadowOf(shelf).getNextStartedActivity();
        assertEquals("42", open.getStringExtra("bookId"));

        ActivityController<VideoDownload> controller = Robolectric.buildActivity(VideoDownload.class, open).setup();
        final VideoDownload lessons = controller.get();
        final RecyclerView list = (RecyclerView) lessons.findViewById(R.id.recycler_view);
        Screens.waitFor("the lessons", new Screens.Check() {
            public boolean ok() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
            }
        });
        List<HashMap<String, String>> rows = ((BaseAdapter) list.getAdapter()).getDataSet();
        File lesson = new File(DiskUtils.getDownloadPath(app, rows.get(0).get("typeStr"), rows.get(0).get("fileName"), rows.get(0).get("subjectStr")));
        writeLesson(lesson, 1);
        // The row as the list binds it (the list has no height under Robolectric).
        RecyclerView.ViewHolder row = list.getAdapter().onCreateViewHolder(list, 0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.file_title).performClick();
        Intent play = shadowOf(lessons).getNextStartedActivity();
        assertEquals(lesson.getAbsolutePath(), play.getStringExtra("path"));
        // the states it passes: a one-second lesson may be READY and ENDED within one look
        final List<Integer> states = new ArrayList<Integer>();
        lessons.player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                states.add(state);
            }
        });
        // singleTop: Android hands the Intent to the screen on top, which is this one.
        controller.newIntent(play);
        Screens.waitFor("the lesson ready", () -> states.contains(Player.STATE_READY));
    }

    /** A second lesson sent to the open player: a drag seeks over its length, not the first one's. */
    @Test
    public void playerDragsOverTheLengthOfTheLessonSentLast() throws Exception {
        File first = new File(sd, "名师课堂/第一课.mp4");
        File second = new File(sd, "名师课堂/第二课.mp4");
        writeLesson(first, 1);
        writeLesson(second, 3);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("path", first.getAbsolutePath())).setup();
        VideoActivity player = controller.get();
        PlayerView view = (PlayerView) player.findViewById(R.id.ijkPlayer);
        Screens.waitFor("the first lesson ready", () -> view.getPlayer().getPlaybackState() >= Player.STATE_READY);
        // Android pauses the screen around a new Intent
        controller.pause().newIntent(new Intent().putExtra("path", second.getAbsolutePath())).resume();
        Screens.waitFor("the second lesson ready", () -> view.getPlayer().getPlaybackState() >= Player.STATE_READY);
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 100, 0));
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 100, 0));
        String time = ((TextView) player.findViewById(R.id.tv_player_time)).getText().toString();
        assertTrue(time, time.endsWith("/00:03"));
    }

    /** 全部下载 on a book's lessons, signed in: both lessons download, and no log message shows the token. */
    @Test
    public void downloadAllKeepsTheTokenOutOfTheLog() throws Exception {
        startDownloads();
        String token = TestServer.signIn(app);
        VideoDownload lessons = Robolectric.buildActivity(VideoDownload.class,
                new Intent().putExtra("fileName", "三年级数学").putExtra("bookId", "42")).setup().get();
        final RecyclerView list = (RecyclerView) lessons.findViewById(R.id.recycler_view);
        Screens.waitFor("the lessons", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        lessons.findViewById(R.id.download_all).performClick();
        Screens.waitFor("the lessons' files", () -> DownloaderManager.getInstance().getDownloadCounts() == 2);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(token));
        }
    }

    /**
     * Android runs the services the app starts, Robolectric only records them: this starts the
     * download library's service, and reports the free space of the storage it writes to.
     */
    private void startDownloads() {
        ShadowStatFs.registerStats(sd, 1 << 20, 1 << 19, 1 << 19);
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (FileDownloadService.SharedMainProcessService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, i).create().startCommand(0, 1);
            }
        }
    }

    private void request(Intent extras) {
        extras.setClassName(app.getPackageName(), DownloadService.class.getName());
        Robolectric.buildService(DownloadService.class, extras).create().startCommand(0, 1);
    }

    private static byte[] served(String path) throws IOException {
        return Files.readAllBytes(new File("stubs/server/data/video/oss", path).toPath());
    }

    /**
     * Preset data asked for by type alone (ChineseStudyPage asks for 汉字描红 so): a file the
     * server has lands in its folder and the downloaded list, with the module's finish broadcast;
     * one it lacks ends as failed, with a message.
     */
    @Test
    public void presetRequestsDownloadWhatTheServerHasAndFailTheRest() throws Exception {
        startDownloads();
        final List<Intent> finished = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(intent);
            }
        }, new IntentFilter("FILE_DOWNLOAD_FINISHED"));
        final DownloaderManager manager = DownloaderManager.getInstance();
        request(new Intent().putExtra("type", "guhua"));
        Screens.waitFor("the 固化数据 file", () -> manager.getDownloadCounts() == 1 && finished.size() == 1);
        File guhua = new File(sd, "预制资料/固化数据_趣味语文.zip");
        assertEquals(guhua.getPath(), manager.getFileDownloadedModelByPostion(0).getPath());
        assertTrue(Arrays.equals(served("preset/guhua/quwei_yuwen.zip"), Files.readAllBytes(guhua.toPath())));
        assertEquals(0, manager.getTaskCounts());
        assertEquals(DownManagerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        request(new Intent().putExtra("type", "miaohong"));
        Screens.waitFor("the failure", () -> "汉字描红_常用字.dat 下载失败".equals(ShadowToast.getTextOfLatestToast()));
        int id = manager.getAllTask().get(0).getId();
        assertEquals(FileDownloadStatus.error, manager.getStatus(id));
        assertFalse(manager.isDownloading(id) || manager.isWaiting(id));
        assertFalse(new File(sd, "预制资料/汉字描红_常用字.dat").exists());
        assertEquals(1, manager.getDownloadCounts());
    }

    /** DownFdActivity, the same request as a screen: the dictionary the server has. */
    @Test
    public void downFdDownloadsTheDictionary() throws Exception {
        startDownloads();
        Robolectric.buildActivity(DownFdActivity.class, new Intent().putExtra("type", "cidian")).setup();
        Screens.waitFor("the 词典 file", () -> DownloaderManager.getInstance().getDownloadCounts() == 1);
        File cidian = new File(sd, "预制资料/词典_小学英语.JWDIC");
        assertTrue(Arrays.equals(served("preset/cidian/xiaoxue_yingyu.JWDIC"), Files.readAllBytes(cidian.toPath())));
    }

    /**
     * A book's tutoring pack: with the overlay permission, the window names the book, shows its
     * cover and its size; signed in, 下载 fetches its file into its folder and the downloaded list.
     */
    @Test
    public void bookRequestShowsThePackInTheOverlay() throws Exception {
        startDownloads();
        ShadowSettings.setCanDrawOverlays(true);
        request(new Intent().putExtra("type", "book").putExtra("bookName", "三年级语文_ISBN9787000000043")
                .putExtra("isbn", "9787000000043").putExtra("bookType", 2));
        final List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        Screens.waitFor("the window", () -> windows.size() == 1 && Screens.shows(windows.get(0), "下载 ("));
        assertEquals("三年级语文", ((TextView) windows.get(0).findViewById(R.id.bookname)).getText().toString());
        Screens.waitFor("the cover", () -> ((ImageView) windows.get(0).findViewById(R.id.pic)).getDrawable() != null);
        // 第一课 古诗两首, 1 MB, shown as the unpacked size (1.5 times)
        assertEquals("下载 (1.50)", ((TextView) windows.get(0).findViewById(R.id.button_download)).getText().toString());
        TestServer.signIn(app);
        windows.get(0).findViewById(R.id.button_download).performClick();
        final DownloaderManager manager = DownloaderManager.getInstance();
        Screens.waitFor("the pack", () -> manager.getDownloadCounts() == 1);
        File pack = new File(sd, "名师课堂/第一课 古诗两首");
        assertEquals(pack.getPath(), manager.getFileDownloadedModelByPostion(0).getPath());
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/data/video/files/名师课堂/三年级语文/第一课.MSKT").toPath()),
                Files.readAllBytes(pack.toPath())));
    }

    /**
     * A 集美 video (VideoTopicActivity with its album list), entered behind the licence refusal as
     * a passed check would (initDatas): the kids' content SDK registers the device (initCertInfo), and the
     * chosen video's resource and media calls give the address it plays, an HLS playlist.
     */
    @Test
    public void jimeiVideoPlaysTheAddressTheContentServiceGives() throws Exception {
        // a device has an ANDROID_ID; Robolectric's has none until set
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String videos = "[{\"ResourceId\":301,\"Name\":\"梅花\",\"Album\":\"古诗新唱\",\"Category\":\"视频动画\"},"
                + "{\"ResourceId\":302,\"Name\":\"静夜思\",\"Album\":\"古诗新唱\",\"Category\":\"视频动画\"},"
                + "{\"ResourceId\":303,\"Name\":\"小星星\",\"Album\":\"儿歌\",\"Category\":\"视频动画\"}]";
        ActivityController<VideoTopicActivity> controller = Robolectric.buildActivity(VideoTopicActivity.class, new Intent()
                .putExtra("isJimeiVideo", true).putExtra("jimei_video_category", "视频动画").putExtra("jimei_video_album", "古诗新唱")
                .putExtra("jimei_video_name", "静夜思").putExtra("jimei_video_array", videos)).setup();
        final VideoTopicActivity topic = controller.get();
        // what a passed check reads from the platform service first: the plain edition's isbn
        Field edition = VideoTopicActivity.class.getDeclaredField("customIsbn");
        edition.setAccessible(true);
        edition.set(topic, "");
        topic.initDatas();
        Screens.waitFor("the video's address", () -> shadowOf(topic).peekNextStartedActivity() != null);
        Intent play = shadowOf(topic).getNextStartedActivity();
        assertEquals("http://jmkid.example/media/jingyesi.m3u8", play.getStringExtra("path"));
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals(2, ((BaseAdapter) ((RecyclerView) topic.findViewById(R.id.recycler_view_full)).getAdapter()).getDataSet().size());
        final List<Integer> states = new ArrayList<Integer>();
        topic.player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                states.add(state);
            }
        });
        controller.newIntent(play);
        Screens.waitFor("the video ready", () -> states.contains(Player.STATE_READY));
    }
}
