package com.garsavel.online_study.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import com.garsavel.online_study.adapter.VideoDirectoryAdapter;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ExerciseItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/** The 8100 media server that MyApp starts, as the video list's play button reaches it. */
@RunWith(RobolectricTestRunner.class)
public class EncMediaServerTest {

    /** Plays the local video of a video-classroom row and returns the URL handed to the player. */
    private static String playUrl(File video) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExerciseItem item = new ExerciseItem();
        item.mContent = "<module><neirong>" + video.getName() + "</neirong></module>";
        ArrayList<ExerciseItem> items = new ArrayList<ExerciseItem>();
        items.add(item);
        View row = new VideoDirectoryAdapter(app, items).getView(0, null, new FrameLayout(app));
        row.findViewById(R.id.playicon).performClick();
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    private static File video() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "黄冈海淀/Unit 1 Lesson.mp4");
        video.getParentFile().mkdirs();
        return video;
    }

    @Test
    public void localVideoIsServedThroughTheDecryptStream() throws Exception {
        // Longer than the 512-byte head DecryptStream inspects.
        byte[] data = new byte[1500];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        FileOutputStream out = new FileOutputStream(video());
        out.write(data);
        out.close();

        String url = playUrl(video());
        assertTrue(url, url.startsWith("http://127.0.0.1:8100/EncMedia/playvideo?schema=file&url="));
        HttpURLConnection conn = BookLayerTest.get(url);
        assertEquals(200, conn.getResponseCode());
        assertEquals("video/*", conn.getContentType());
        assertArrayEquals(data, BookLayerTest.readAll(conn.getInputStream()));
    }

    @Test
    public void missingFileGives404AndMissingParameter403() throws Exception {
        new FileOutputStream(video()).close();
        String url = playUrl(video());
        assertTrue(video().delete());
        assertEquals(404, BookLayerTest.get(url).getResponseCode());
        assertEquals(403, BookLayerTest.get(url.substring(0, url.indexOf("&url="))).getResponseCode());
    }
}
