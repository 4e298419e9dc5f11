/*
 * Checks the first steps of a launch under Robolectric. The launcher intent opens the agreement
 * screen, and ticking the box then tapping login moves on to the subject grid and clears the
 * first-start flag. A grid tile starts the subject's screen with its spec as extras. Each test
 * builds its screens fresh from RuntimeEnvironment's application.
 */
package com.welsara.engine.platsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.nearme.gamecenter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The program's start: agreement screen, then the subject grid, then a subject's screen. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds the agreement screen from the launcher intent, after asserting that the manifest's
     * launcher entry is this activity.
     */
    private ServiceUrlActivity agreement() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ServiceUrlActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(ServiceUrlActivity.class, launch).setup().get();
    }

    @Test
    public void launcherShowsTheAgreement() {
        assertTrue(app instanceof MyApp);
        ServiceUrlActivity activity = agreement();
        assertFalse(((CheckBox) activity.findViewById(R.id.checkbox)).isChecked());
        // Robolectric's WebView shadow records the URL it was asked to load rather than fetching
        // it.
        assertEquals("https://h5app.example/oppoprivacy",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.wv_doc)).getLastLoadedUrl());
    }

    @Test
    public void tickedLoginOpensTheSubjectGrid() {
        ServiceUrlActivity activity = agreement();
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        activity.findViewById(R.id.login).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OppoMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Read with a default of true, the flag must read false once the agreement has been
        // accepted.
        assertFalse(SharedPreferencesUtil.getFirstBoolean(app, true));
    }

    @Test
    public void loginWithoutTickShowsTheHintAndStays() {
        ServiceUrlActivity activity = agreement();
        activity.findViewById(R.id.login).performClick();
        // Without the tick no screen starts, the agreement stays, and the hint toast appears.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("请阅读并同意相关协议", ((TextView) toast.getView().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void subjectTileStartsItsSpecWithStartArgs() {
        OppoMainActivity grid = Robolectric.buildActivity(OppoMainActivity.class).setup().get();
        // Runs whatever the grid posted during setup before the tile is tapped.
        ShadowLooper.idleMainLooper();
        grid.findViewById(R.id.image_shuxue).performClick();
        // The tile's screen is started through the application, so it is read from the
        // application's shadow, not the activity's.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.garsavel.online_study.activity.BookCaseWrapperActivity", next.getComponent().getClassName());
        // The same StartArgs that VipGateTest passes to the bookcase wrapper, whose book it writes
        // under /同步学习/数学 with the .JXW extension.
        assertEquals("d:/同步学习/数学|e:JXW", next.getStringExtra("StartArgs"));
        assertTrue(next.getBooleanExtra("InPrimary", false));
    }
}
