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
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garsavel.mskt.filelist.activity.FileListActivity;
import com.garsavel.mskt.DownloaderManager;
import com.garsavel.mskt.FileDownloaderModel;
import com.garsavel.mskt.video.adapter.BaseAdapter;
import com.garsavel.mskt.video.util.DiskUtils;
import com.garsavel.online_study.Screens;
import com.google.android.exoplayer2.Player;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

    /** A one-second silent WAV: a media file ExoPlayer's extractors read. */
    private static void writeLesson(File f) throws IOException {
        f.getParentFile().mkdirs();
        int rate = 8000;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + rate * 2));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeInt(Integer.reverseBytes(rate * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(rate * 2));
        out.write(new byte[rate * 2]);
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
        writeLesson(lesson);
        // The row as the list binds it (the list has no height under Robolectric).
        RecyclerView.ViewHolder row = list.getAdapter().onCreateViewHolder(list, 0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.file_title).performClick();
        Intent play = shadowOf(lessons).getNextStartedActivity();
        assertEquals(lesson.getAbsolutePath(), play.getStringExtra("path"));
        // singleTop: Android hands the Intent to the screen on top, which is this one.
        controller.newIntent(play);
        Screens.waitFor("the lesson ready", new Screens.Check() {
            public boolean ok() {
                return lessons.player.getPlaybackState() == Player.STATE_READY;
            }
        });
    }
}
