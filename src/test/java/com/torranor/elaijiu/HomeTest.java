/*
 * Tests the home screen against the stub server. It covers the product grid with its header row,
 * the user line built from stored level, sex and alias, the cart badge, pull to refresh, opening a
 * product, and the slide menu. A second test starts with the proxy on a closed port so the first
 * load fails, retries through the no-data view, then checks that a failed pull refresh keeps the
 * grid. The activity controller is kept so the screen can be paused and resumed, which makes it
 * re-read the stored profile and cart.
 */
package com.torranor.elaijiu;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.torranor.AppTestBase;
import com.torranor.database.appDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {
    private ActivityController<MainActivity> home;

    private GridView grid() {
        return home.get().findViewById(R.id.mGridView);
    }

    private String text(int id) {
        return text(home.get(), id);
    }

    private View cell(int item) {
        // The first two grid children come before product item 0, so item i is child i+2; the same
        // offset appears as adapter position 4 for item 2 below.
        return grid().getChildAt(item + 2);
    }

    private String cellText(int item, int id) {
        return text(cell(item), id);
    }

    private boolean shown(int id) {
        return shown(home.get(), id);
    }

    private void pull() {
        View pull = home.get().findViewById(R.id.homeMainView);
        long t = SystemClock.uptimeMillis();
        // Down, move and up at x 50 with y going 10, 100, 400: a downward drag that starts the
        // pull-to-refresh header.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 400}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
    }

    @Test
    public void homeShowsProductsUserLevelsAndBadgeRefreshesOpensDetailAndMenu() throws Exception {
        loggedIn();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> prefs().contains("email"));
        // The count includes the header row's positions as well as the products.
        assertEquals(7, grid().getAdapter().getCount());
        assertEquals("干红葡萄酒", cellText(0, R.id.titleView));
        assertEquals("98.00/", cellText(0, R.id.price));
        assertEquals("买5送1", cellText(0, R.id.promotext));
        assertEquals(View.GONE, cell(1).findViewById(R.id.promotext).getVisibility());
        assertEquals("张三 先生（金卡会员）", text(R.id.userleftinfo));
        assertEquals("0", text(R.id.cartNum));
        new appDao(app).insertToMyCart(new String[] {"3", "2", "p", "白葡萄酒", "88", "68", "0", "1", "SP002", "瓶", "750ml", ""});
        // Pause and resume make home re-read the cart count from the database.
        home.pause().resume();
        assertEquals("1", text(R.id.cartNum));
        // Each row gives level id, sex, alias and the expected line. An empty alias falls back to
        // the phone number, levels 9 and empty show the same label as 1, and empty sex shows the
        // same as 0.
        String[][] users = {{"1", "1", "李四", "李四 小姐（会员）"}, {"3", "0", "", "13800000000 先生（钻石会员）"},
                {"9", "", "张三", "张三 先生（会员）"}, {"", "0", "张三", "张三 先生（会员）"}};
        for (String[] c : users) {
            prefs().edit().putString("mcid", c[0]).putString("sex", c[1]).putString("alias", c[2]).commit();
            home.pause().resume();
            assertEquals(c[3], text(R.id.userleftinfo));
        }

        synchronized (state()) {
            state().getJSONArray("products").getJSONObject(0).put("title", "新干红").put("promo", "");
        }
        pull();
        waitFor(() -> "新干红".equals(cellText(0, R.id.titleView)));
        assertEquals(View.GONE, cell(0).findViewById(R.id.promotext).getVisibility());

        // Position 4 is product item 2; the detail intent carries its id and title.
        grid().performItemClick(cell(2), 4, 0);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals("3", detail.getStringExtra("did"));
        assertEquals("起泡酒", detail.getStringExtra("title"));
        // Position 0 is the header, and clicking it starts nothing.
        grid().performItemClick(grid().getChildAt(0), 0, 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        SlideMenu menu = home.get().findViewById(R.id.slide_menu);
        View button = home.get().findViewById(R.id.title_bar_menu_btn);
        button.performClick();
        // Opening the menu slides the main screen, child 1, to the right.
        assertTrue(!menu.isMainScreenShowing() && menu.getChildAt(1).getTranslationX() > 0);
        // While the menu is open, a product tap only closes the menu.
        grid().performItemClick(cell(0), 2, 0);
        assertTrue(menu.isMainScreenShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        button.performClick();
        button.performClick();
        assertTrue(menu.isMainScreenShowing() && menu.getChildAt(1).getTranslationX() == 0);
    }

    @Test
    public void failedLoadShowsNoDataWhoseRetryLoadsAndALaterFailureKeepsTheGrid() throws Exception {
        // Pointing the proxy at a port with no listener makes the app's calls fail.
        int port = server.port(), closed = closedPort();
        proxyTo(closed);
        loggedIn();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shown(R.id.nodataview));
        assertTrue(!shown(R.id.loadingview));
        proxyTo(port);
        // Retry shows loading and hides no-data at once, before any response arrives.
        retry(home.get());
        assertTrue(shown(R.id.loadingview) && !shown(R.id.nodataview));
        waitFor(() -> grid().getAdapter().getCount() == 7 && !shown(R.id.nodataview) && !shown(R.id.loadingview));
        proxyTo(closed);
        pull();
        // Child 0 of the pull view is its refresh header, visible during the refresh and gone once
        // it fails.
        View header = ((ViewGroup) home.get().findViewById(R.id.homeMainView)).getChildAt(0);
        assertTrue(header.getVisibility() == View.VISIBLE);
        waitFor(() -> header.getVisibility() == View.GONE);
        assertEquals(7, grid().getAdapter().getCount());
        assertTrue(!shown(R.id.nodataview) && !shown(R.id.loadingview));
    }
}
