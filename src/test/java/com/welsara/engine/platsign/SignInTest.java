/*
 * Drives the sign-in path under Robolectric against the server TestServer starts. The agreement
 * screen leads to OppoMainActivity, which obtains a token that the test reads back through Config.
 * Later tests reach that state with TestServer.signIn, then open VipActivity and check its goods
 * list, its toasts and the stored VIP flag. Work that finishes off the main looper is awaited by
 * polling, either with waitFor or with sleep-and-idle loops. The last test calls the grid's static
 * tile listener directly.
 */
package com.welsara.engine.platsign;

import static com.garsavel.online_study.Screens.shows;
import static com.garsavel.online_study.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garsavel.mskt.video.DemoApplication;
import com.garsavel.online_study.nearme.gamecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TestServer;

import java.util.concurrent.TimeUnit;

/** Signing in at the start, the VIP order it allows, the server's refusals, and the grid's download offer. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void agreeingSignsInAndStoresTheServersToken() throws Exception {
        TestServer.start();
        // The launcher intent, so the agreement screen starts as a real launch would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ServiceUrlActivity agreement = Robolectric.buildActivity(ServiceUrlActivity.class, launch).setup().get();
        ((CheckBox) agreement.findViewById(R.id.checkbox)).setChecked(true);
        agreement.findViewById(R.id.login).performClick();
        // The grid is built from the intent the agreement screen fired, following the same chain
        // as a launch.
        Robolectric.buildActivity(OppoMainActivity.class, shadowOf(agreement).getNextStartedActivity()).setup();
        // Sign-in completes later, so waitFor polls until some token is stored.
        waitFor("the sign-in token", () -> Config.readToken(app) != null);
        String token = Config.readToken(app);
        // The stored token must be the one the server issued, not the OPPO token saved beside it.
        assertNotEquals(Config.readOppoToken(app), token);
        assertEquals(token, DemoApplication.getInstance().mToken);
        // Signing in alone must leave VIP off.
        assertFalse(Config.readOpenVipByHttp(app));
    }

    /** As the VIP gate opens it: 9.9 goes to billing as 990 fen; billing never pays. */
    @Test
    public void vipOrderGoesToBillingInFenAndLeavesVipOff() throws Exception {
        TestServer.signIn(app);
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, new Intent(app, VipActivity.class)).setup().get();
        RecyclerView goods = vip.findViewById(R.id.recycler_view);
        // Two goods are expected from the server's data.
        waitFor("the goods", () -> goods.getAdapter().getItemCount() == 2);
        assertTrue(shows(goods, "¥9.9"));
        vip.findViewById(R.id.vip_open).performClick();
        waitFor("billing's answer", () -> ShadowToast.shownToastCount() == 1);
        String told = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
        // The order number ends in a suffix that varies, matched by \d+, and the price is sent in
        // fen: 9.9 yuan × 100 = 990.
        assertTrue(told, told.matches("支付失败payment not available \\(order JXW2086100001-1-\\d+, 990 fen\\)"));
        assertFalse(Config.readOpenVipByHttp(app));
        // A failed payment leaves the purchase screen open.
        assertFalse(vip.isFinishing());
    }

    /** An account the server does not know gets no token; an order with a token it never issued, no payment. */
    @Test
    public void unknownAccountAndTokenAreRefused() throws Exception {
        TestServer.start();
        // The server never issued this token, so LoginService's check with it and this account
        // must be refused.
        Config.saveOppoToken(app, "TOKEN_FORGED");
        Config.saveOppoSSoid(app, "2086100001");
        Robolectric.buildService(LoginService.class).create();
        waitFor("the refusal", () -> ShadowToast.shownToastCount() == 1);
        assertEquals("九学王登录失败", ShadowToast.getTextOfLatestToast());
        assertNull(Config.readToken(app));

        // Stored only now, after the refusal, so the order below goes out under a token the server
        // does not know.
        Config.saveJXWToken(app, "forged");
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, new Intent(app, VipActivity.class)).setup().get();
        RecyclerView goods = vip.findViewById(R.id.recycler_view);
        waitFor("the goods", () -> goods.getAdapter().getItemCount() == 2);
        vip.findViewById(R.id.vip_open).performClick();
        // No single event marks the end, so the test waits a fixed second: 50 rounds of a 20 ms
        // sleep plus 20 ms of main-looper time.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // Two toasts in all: the login refusal and then the order failure.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("下单失败", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString());
        assertFalse(Config.readOpenVipByHttp(app));
    }

    /** Opened before the token is stored, the screen lists the goods a second later and stays open for a pick. */
    @Test
    public void vipOpenedBeforeTheTokenStaysOpenWithTheGoods() throws Exception {
        String token = TestServer.signIn(app);
        // Blanking the token until the screen is built makes its first read find none, so the
        // goods must come from a later read.
        Config.saveJXWToken(app, "");
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, new Intent(app, VipActivity.class)).setup().get();
        Config.saveJXWToken(app, token);
        RecyclerView goods = vip.findViewById(R.id.recycler_view);
        waitFor("the goods", () -> goods.getAdapter().getItemCount() == 2);
        waitFor("the open button", () -> vip.findViewById(R.id.vip_open).getVisibility() == View.VISIBLE);
        assertFalse(vip.isFinishing());
    }

    /** A tile whose spec names an app that is not installed offers its download, on the grid. */
    @Test
    public void tileForAMissingAppOffersItsDownload() {
        Robolectric.buildActivity(OppoMainActivity.class).setup();
        // The spec is comma-separated: its first field names a package Robolectric has not
        // installed, and its last is the name the dialog quotes.
        OppoMainActivity.itemOnClickListener.onClick("com.example.reader,com.example.reader.Main,,reader,阅读器");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "未安装\"阅读器\",下载后可继续使用!"));
    }
}
