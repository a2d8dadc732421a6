/*
 * Exercises the update check from both screens that run it. offer waits for the update prompt,
 * accepts it and returns the service intent it starts. The first test follows that intent into the
 * download service and on to the install screen. The second changes the shop's version so that the
 * prompt gives way to a latest-version toast, and later checks no longer ask.
 */
package com.torranor.elaijiu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.torranor.AppTestBase;
import com.torranor.global.MainApp;
import com.torranor.global.UpdataService;
import com.torranor.more.MoreView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {

    private Intent offer() {
        // ProgressDialog extends AlertDialog, so without the instanceof check a progress dialog
        // shown during the check would end the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本1.1：\n优化购物车和订单页面，修复若干问题。", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdataService.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getStringExtra("url").endsWith("/download/app.apk"));
        return start;
    }

    @Test
    public void afterReloginHomeOffersUpdateWhoseServiceDownloadsAndOpensInstall() throws Exception {
        loggedIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        // email appearing in prefs marks the end of the profile load after login, and the update
        // timing below counts from there.
        waitFor(() -> prefs().contains("email"));
        // There is no prompt at 9 s but there is one by 10 s, so the check runs in that window.
        later(9000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        later(1000);
        Intent start = offer();
        UpdataService service = Robolectric.buildService(UpdataService.class, start).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the install screen opens must match the file at
        // stubs/shop/files/download/app.apk byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/shop/files/download/app.apk")),
                Files.readAllBytes(Paths.get(install.getData().getPath())));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void moreOffersNewerThenSaysLatestAndStopsAsking() throws Exception {
        loggedIn();
        MoreView more = launch(MoreView.class);
        View check = more.findViewById(R.id.menuclick05);
        check.performClick();
        offer();
        assertTrue(MainApp.getInstance().isUpdateChecked);
        // Holding the state object's monitor keeps other code that synchronizes on it from reading
        // the version half changed.
        synchronized (state()) {
            state().getJSONObject("app").put("versionCode", "1");
        }
        check.performClick();
        waitFor(() -> "已是最新版本".equals(toast()));
        assertTrue(MainApp.getInstance().isLastNewVersion);
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        // There is no wait here because the answer comes at once, with isLastNewVersion set, and
        // no new dialog appears.
        check.performClick();
        assertEquals("已是最新版本", toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
