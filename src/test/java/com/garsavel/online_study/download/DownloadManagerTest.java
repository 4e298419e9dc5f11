/*
 * Checks that a download queued through the app's DownloadManager sends an Intent that starts
 * DownloadService, and that the service writes the resource to the requested path. setUp builds a
 * small book with TestBooks, points WebService at it and derives the resource URL from the book's
 * path. Each download test calls queue and then waitForQueueEmpty, in that order, before looking
 * at the files. The tests cover a fresh download, a finished .tmp left over, a missing resource,
 * and FileUtil.copyFile with and without overwrite.
 */
package com.garsavel.online_study.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.service.CacheDataProcessor;
import com.garsavel.online_study.service.TestBooks;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** DownloadManager queues a download, DownloadService runs it, the file lands where asked. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Eleven bytes: the JPEG start and end markers around seven filler bytes, small enough to
     * compare whole.
     */
    private static final byte[] PAGE_JPG = {(byte) 0xff, (byte) 0xd8, 9, 8, 7, 6, 5, 4, 3, (byte) 0xff, (byte) 0xd9};
    private Application mApp;
    private String mResourceBase;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("publish.xml", TestBooks.publishXml("1231000112345", "七年级上", "语文").getBytes("UTF-8"));
        entries.put("menu.xml", TestBooks.MENU_XML.getBytes("UTF-8"));
        entries.put("cr/p1.jpg", PAGE_JPG);
        File book = TestBooks.write(TestBooks.bookFile("点读.JXW"), entries);
        // The resource URLs built below name this book's path, so the service reads its pictures
        // from the book written here.
        WebService.setLocalPath(book.getPath());
        // The click-read area of the open book on the app's own resource server.
        mResourceBase = "http://127.0.0.1:8099/wtb/getResource?path=" + Uri.encode(book.getPath() + "/ClickRead");
    }

    /** Queues through the app's manager and lets the host start the service with the Intent sent. */
    private DownloadService queue(String url, File target) {
        MyApp.getDownloadManager().queueDownload("p1", DownloadWrap.TYPE_CR_PIC, url, target.getPath(), 0);
        // Index 0 is this download only because nothing else has been queued in the test.
        DownloadWrap queued = MyApp.getDownloadManager().getQueuedList().get(0);
        assertEquals(DownloadWrap.TYPE_CR_PIC, queued.mType);
        assertEquals(url, queued.mRemoteUrl);
        // The last service started is ours (the download library starts its own at app start).
        Intent sent = null;
        // Drains every started-service Intent and keeps the last, so earlier starts from app
        // startup are skipped.
        for (Intent i = shadowOf(mApp).getNextStartedService(); i != null; i = shadowOf(mApp).getNextStartedService()) {
            sent = i;
        }
        assertEquals(DownloadService.class.getName(), sent.getComponent().getClassName());
        assertEquals(DownloadService.ACTION_ADD_DOWNLOAD, sent.getAction());
        // Start id 1 hands the captured Intent to a real service instance; the service is returned
        // so a test can check whether it stopped itself.
        return Robolectric.buildService(DownloadService.class, sent).create().startCommand(0, 1).get();
    }

    /** Bounded wait until the queue is empty again (the task reports on the main thread). */
    private static void waitForQueueEmpty() throws InterruptedException {
        // Ten-second limit at 20 ms per pass, roughly 500 passes; each pass idles the main looper
        // so the task's report can empty the queue.
        long deadline = System.currentTimeMillis() + 10000;
        while (!MyApp.getDownloadManager().getQueuedList().isEmpty() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Fails the test if the deadline passed with a download still queued.
        assertTrue(MyApp.getDownloadManager().getQueuedList().isEmpty());
    }

    @Test
    public void downloadCompletesIntoItsFile() throws Exception {
        File target = new File(Environment.getExternalStorageDirectory(), "DSYSFILES/download/p1.jpg");
        DownloadService service = queue(mResourceBase + "&id=p1.jpg", target);
        waitForQueueEmpty();

        // Cached pictures are kept scrambled by CacheDataProcessor, as the readers expect.
        byte[] expected = PAGE_JPG.clone();
        CacheDataProcessor.xorJpgData(expected, 0, expected.length);
        assertArrayEquals(expected, read(target));
        // The temporary copy is gone once the download finishes.
        assertFalse(new File(target.getPath() + ".tmp").exists());
        // The service stops itself once it has nothing left to download.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** A .tmp already as long as the resource (the copy was not renamed yet) becomes the file. */
    @Test
    public void completeTempFileBecomesTheFile() throws Exception {
        File target = new File(Environment.getExternalStorageDirectory(), "DSYSFILES/download/p1.jpg");
        // The .tmp gets the 11 scrambled bytes the finished download would hold, so its length
        // already matches the resource.
        byte[] expected = PAGE_JPG.clone();
        CacheDataProcessor.xorJpgData(expected, 0, expected.length);
        File temp = new File(target.getPath() + ".tmp");
        temp.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(temp);
        out.write(expected);
        out.close();
        queue(mResourceBase + "&id=p1.jpg", target);
        waitForQueueEmpty();

        assertArrayEquals(expected, read(target));
        assertFalse(temp.exists());
    }

    /** Copying onto a file that is there, without overwrite, leaves that file as it was. */
    @Test
    public void copyWithoutOverwriteKeepsTheTarget() throws Exception {
        File from = new File(Environment.getExternalStorageDirectory(), "DSYSFILES/download/new.jpg");
        File to = new File(Environment.getExternalStorageDirectory(), "DSYSFILES/download/old.jpg");
        from.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(from);
        out.write(PAGE_JPG);
        out.close();
        out = new FileOutputStream(to);
        out.write(new byte[] {1, 2, 3});
        out.close();
        // Without overwrite the copy returns false and the old three bytes remain; with overwrite
        // it returns true and the bytes arrive unscrambled, byte for byte.
        assertFalse(FileUtil.copyFile(from, to, false));
        assertArrayEquals(new byte[] {1, 2, 3}, read(to));
        assertTrue(FileUtil.copyFile(from, to, true));
        assertArrayEquals(PAGE_JPG, read(to));
    }

    @Test
    public void missingSourceLeavesNoFile() throws Exception {
        File target = new File(Environment.getExternalStorageDirectory(), "DSYSFILES/download/p9.jpg");
        // The book holds only cr/p1.jpg, so p9.jpg has no source.
        queue(mResourceBase + "&id=p9.jpg", target);
        waitForQueueEmpty();
        assertFalse(target.exists());
    }

    private static byte[] read(File file) throws IOException {
        // Sized from the file length; the test files are a few bytes, far below the int range.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < data.length) {
                // A single read may return fewer bytes than asked, so the offset advances until
                // the array is full.
                off += in.read(data, off, data.length - off);
            }
        } finally {
            in.close();
        }
        return data;
    }
}
