/*
 * Runs VideoDownload against the test server. It waits for two lesson rows and binds the first row
 * by hand. A click with a forged token must clear the token and start nothing. After a real
 * sign-in, the same click must start VideoDownload again with the lesson's online address. That
 * Intent is then handed to the open screen, and the test waits until the player it holds reaches
 * READY for that address.
 */
package com.garsavel.mskt;

import static com.garsavel.online_study.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garsavel.mskt.video.DemoApplication;
import com.garsavel.mskt.video.R;
import com.garsavel.mskt.video.VideoDownload;
import com.garsavel.mskt.video.adapter.BaseAdapter;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubs.server.TestServer;

/** A book's lesson that is not on disk, played online with the address the server gives for the sign-in token. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePlayTest {

    /** As FileListActivity opens a collected book; a token the server never issued gets 401. */
    @Test
    public void lessonAddressIsRefusedWithoutTheTokenAndPlaysWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stub server answers the lesson list, the token check and the lesson file.
        TestServer.start();
        // Robolectric does not create the manifest's providers, and Picasso needs this one before
        // the screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.garsavel.online_study.nearme.gamecenter.com.squareup.picasso");
        ActivityController<VideoDownload> controller = Robolectric.buildActivity(VideoDownload.class, new Intent(app, VideoDownload.class)
                .putExtra("fileName", "三年级数学").putExtra("bookId", "42")).setup();
        VideoDownload book = controller.get();
        RecyclerView lessons = book.findViewById(R.id.recycler_view);
        BaseAdapter adapter = (BaseAdapter) lessons.getAdapter();
        // The list loads off the main thread, so the test polls until both lessons are there.
        waitFor("the lessons", () -> adapter.getItemCount() == 2);
        // the list has no height here, so its first row is made as the list would make it
        RecyclerView.ViewHolder row = adapter.createViewHolder(lessons, 0);
        adapter.bindViewHolder(row, 0);
        View first = row.itemView.findViewById(R.id.file_title);

        // A token the server never issued.
        DemoApplication.getInstance().mToken = "forged";
        first.performClick();
        // The token being emptied is the only sign that the server refused it.
        waitFor("the refusal", () -> DemoApplication.getInstance().mToken.isEmpty());
        // No screen may start on a refusal.
        assertNull(shadowOf(book).getNextStartedActivity());

        TestServer.signIn(app);
        first.performClick();
        // peek leaves the Intent in place, so the next line still gets it.
        waitFor("the player", () -> shadowOf(book).peekNextStartedActivity() != null);
        Intent play = shadowOf(book).getNextStartedActivity();
        assertEquals(new ComponentName(app, VideoDownload.class), play.getComponent());
        String url = play.getStringExtra("path");
        // The extra holds percent-encoded Chinese, so it is decoded before the comparison.
        assertEquals("http://api.example/files/名师课堂/三年级数学/第一课.MSKT", Uri.decode(url));
        // As in singleTop, the Intent goes to the screen already open, not to a new one.
        controller.newIntent(play);
        Player player = ((PlayerView) book.findViewById(R.id.ijkPlayer)).getPlayer();
        // The player must be loading the exact address from the Intent.
        assertEquals(url, player.getCurrentMediaItem().localConfiguration.uri.toString());
        // the states it passes: a short lesson may be READY and ENDED within one look
        List<Integer> states = new ArrayList<Integer>();
        // Recording every state catches READY even if the player passes it between two polls.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                states.add(state);
            }
        });
        waitFor("the lesson ready", () -> states.contains(Player.STATE_READY));
    }
}
