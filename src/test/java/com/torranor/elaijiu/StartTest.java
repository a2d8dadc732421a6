/*
 * Checks the launch flow with timed steps. The splash hands over to home about two seconds in, and
 * home raises the login intro half a second later when nobody is logged in. Leaving the intro
 * either closes the app or lets home load its grid and ask again.
 */
package com.torranor.elaijiu;

import android.view.KeyEvent;
import android.widget.GridView;

import com.torranor.AppTestBase;
import com.torranor.accountinfo.LoginIntroView;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensHomeThenLoginIntroWhoseBackClosesTheApp() {
        DefaultView splash = launch(DefaultView.class);
        // Nothing has started at 1.9 s, but the splash is finishing by 2.1 s, which brackets its
        // delay.
        later(1900);
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
        later(200);
        assertTrue(splash.isFinishing());
        MainActivity home = open(MainActivity.class);
        later(500);
        LoginIntroView intro = open(LoginIntroView.class);
        intro.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(intro.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void introLeftWithoutLoginLoadsTheHomeGridThenTheReCheckShowsTheIntro() {
        MainActivity home = launch(MainActivity.class);
        later(500);
        back(home, open(LoginIntroView.class));
        GridView grid = home.findViewById(R.id.mGridView);
        // Leaving the intro without logging in does not stop home from filling its grid.
        // Afterwards home starts another activity, which is the intro again.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        open(LoginIntroView.class);
    }
}
