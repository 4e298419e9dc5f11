/*
 * Drives the 8100 media server the way the video list's play button does: VideoDirectoryAdapter
 * builds a row from an exercise's module XML, the test clicks its play icon, takes the URL from
 * the activity it starts, and GETs it through BookLayerTest.get. Local files are expected as
 * schema=file URLs, videos absent from disk as schema=http URLs proxied from TestServer on Wi-Fi.
 * Further tests check the 404 and 403 answers and that app-private files are not served by the
 * 8100 or decrypt servers.
 */
package com.garsavel.online_study.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsavel.online_study.adapter.VideoDirectoryAdapter;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ExerciseItem;
import com.solnovik.engine.decrypt.DecryptServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import stubs.server.StubServer;
import stubs.server.TestServer;

/** The 8100 media server that MyApp starts, as the video list's play button reaches it: a local file or a server's video. */
@RunWith(RobolectricTestRunner.class)
public class EncMediaServerTest {

    /** Plays the local video of a video-classroom row and returns the URL handed to the player. */
    private static String playUrl(File video) throws Exception {
        // Only the file's name goes into neirong; the row must show the 本地播放 label.
        return playUrl("<module><neirong>" + video.getName() + "</neirong></module>", "本地播放");
    }

    /** Presses the play button of a video-classroom row showing this label; the URL handed to the player. */
    private static String playUrl(String module, String label) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExerciseItem item = new ExerciseItem();
        item.mContent = module;
        ArrayList<ExerciseItem> items = new ArrayList<ExerciseItem>();
        items.add(item);
        // A single-item list and a null convertView make getView inflate a fresh row for position
        // 0.
        TextView play = (TextView) new VideoDirectoryAdapter(app, items).getView(0, null, new FrameLayout(app))
                .findViewById(R.id.playicon);
        assertEquals(label, play.getText().toString());
        play.performClick();
        // The click starts a player activity; its data string is the media server URL under test.
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    private static File video() throws Exception {
        // Only the folder is created; each test decides whether the file exists and what it holds.
        File video = new File(Environment.getExternalStorageDirectory(), "黄冈海淀/Unit 1 Lesson.mp4");
        video.getParentFile().mkdirs();
        return video;
    }

    @Test
    public void localVideoIsServedThroughTheDecryptStream() throws Exception {
        // Longer than the 512-byte head DecryptStream inspects.
        byte[] data = new byte[1500];
        for (int i = 0; i < data.length; i++) {
            // i * 7 truncated to a byte gives varied content, so any reordered or altered bytes
            // fail the full-array comparison.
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

    /** 在线播放: a lesson video not on disk comes from the server (web.example) through the 8100 proxy, on Wi-Fi. */
    @Test
    public void videoNotOnDiskIsPlayedFromTheServer() throws Exception {
        TestServer.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set before the row is built, and the row is expected to
        // show the 在线播放 label.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String url = playUrl("<module><neirong>第一课 春.mp4</neirong><shipin>chun.mp4</shipin></module>", "在线播放");
        assertTrue(url, url.startsWith("http://127.0.0.1:8100/EncMedia/playvideo?schema=http&url="));
        HttpURLConnection conn = BookLayerTest.get(url);
        assertEquals(200, conn.getResponseCode());
        assertArrayEquals(Files.readAllBytes(Paths.get(StubServer.DATA, "web/video/chun.mp4")),
                BookLayerTest.readAll(conn.getInputStream()));
    }

    @Test
    public void missingFileGives404AndMissingParameter403() throws Exception {
        // An empty file is created so the row builds a file URL; it is deleted only after the URL
        // is taken.
        new FileOutputStream(video()).close();
        String url = playUrl(video());
        assertTrue(video().delete());
        assertEquals(404, BookLayerTest.get(url).getResponseCode());
        // Cutting the URL at &url= drops the file parameter, which the server answers with 403.
        assertEquals(403, BookLayerTest.get(url.substring(0, url.indexOf("&url="))).getResponseCode());
    }

    /** A file of the app's own data, not on storage, is served by neither the 8100 nor the 36528 server. */
    @Test
    public void fileOffStorageIsNotServed() throws Exception {
        // Written to the app's own files directory, outside external storage, with the same
        // 1500-byte length as a local video.
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lesson.mp4");
        FileOutputStream out = new FileOutputStream(own);
        out.write(new byte[1500]);
        out.close();
        assertEquals(404, BookLayerTest.get("http://127.0.0.1:8100/EncMedia/playvideo?schema=file&url="
                + URLEncoder.encode(own.getPath(), "utf-8")).getResponseCode());
        String direct = "http://127.0.0.1:" + DecryptServer.getInstance().getPort() + "/" + own.getPath();
        // The decrypt server answers the direct request but returns an empty body.
        assertEquals(0, BookLayerTest.readAll(BookLayerTest.get(direct).getInputStream()).length);
    }
}
