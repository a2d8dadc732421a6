/*
 * Covers the settings screen reached from the home side menu; openMore logs in, waits for the
 * profile and opens it. One test checks the version label, the two web pages, the contact screen's
 * call button and which keys close the screen. The other checks that logout needs confirming. Once
 * confirmed, it empties the prefs, shows the login intro and finishes with result 1001.
 */
package com.torranor.more;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.torranor.AppTestBase;
import com.torranor.accountinfo.LoginIntroView;
import com.torranor.elaijiu.MainActivity;
import com.torranor.elaijiu.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreTest extends AppTestBase {

    @Test
    public void showsVersionAndOpensPagesAndContactWhoseButtonCalls() throws Exception {
        MoreView more = openMore();
        assertEquals("1.0(1)", text(more, R.id.versionname));
        page(more, R.id.menuclick01, "关于我们", "aboutus.html");
        page(more, R.id.menuclick02, "会员等级说明", "member.html");
        more.findViewById(R.id.menuclick03).performClick();
        ContactUsView contact = open(ContactUsView.class);
        assertEquals("拨打电话：10000000000", text(contact, R.id.bottombtn));
        contact.findViewById(R.id.bottombtn).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10000000000", call.getDataString());

        // Keys other than back are ignored, while back finishes the screen with result code 1002.
        more.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(more.isFinishing());
        more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1002, shadowOf(more).getResultCode());
    }

    @Test
    public void logoutOnlyWhenConfirmedClearsLoginAndShowsIntro() {
        MoreView more = openMore();
        more.findViewById(R.id.menuclick04).performClick();
        // Cancelling keeps the login, which shows as userid still being 1.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1", prefs().getString("userid", null));
        more.findViewById(R.id.menuclick04).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getAll().isEmpty());
        open(LoginIntroView.class);
        assertTrue(more.isFinishing());
        assertEquals(1001, shadowOf(more).getResultCode());
    }

    private MoreView openMore() {
        loggedIn();
        MainActivity home = launch(MainActivity.class);
        // Waiting for avatar in prefs makes sure home's profile load has finished before the side
        // menu is used.
        waitFor(() -> prefs().contains("avatar"));
        home.findViewById(R.id.sleftmenu06).performClick();
        return open(MoreView.class);
    }

    /**
     * Clicks a menu entry and checks the web screen it opens: its title bar text and the asset URL
     * its WebView last loaded.
     */
    private void page(MoreView more, int button, String title, String asset) throws Exception {
        more.findViewById(button).performClick();
        webViewController page = open(webViewController.class);
        assertEquals(title, text(page, R.id.title_bar_name));
        WebView web = page.findViewById(R.id.webview);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        // AssetManager.open throws if the asset is not packaged, so this proves the URL points at
        // a real file.
        app.getAssets().open(asset).close();
    }
}
