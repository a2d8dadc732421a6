/*
 * Runs the news list and news detail screens against the test server, whose data the tests edit
 * through state() under its lock. The first test reaches the list from the main menu, then pulls
 * the tapped item out of the server data so the detail load finds nothing, puts it back and
 * retries. The second sends requests to a closed port so loads fail, then restores the port and
 * retries the list, and later a detail opened while the port is closed again.
 */
package com.torranor.news;

import android.view.View;
import android.widget.ListView;

import com.torranor.AppTestBase;
import com.torranor.elaijiu.MainActivity;
import com.torranor.elaijiu.R;
import com.torranor.util.Tools;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NewsTest extends AppTestBase {

    @Test
    public void menuListsNewsAndDetailBreaksLinesAndWithdrawnItemEndsOnRetryableNoData() throws Exception {
        loggedIn();
        launch(MainActivity.class).findViewById(R.id.sleftmenu05).performClick();
        NewsView news = open(NewsView.class);
        ListView list = news.findViewById(R.id.tableView);
        // Loads finish after the screen opens, so the count is polled rather than read once.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = row(list, 1);
        assertEquals("新品上架：波尔多干红", text(row, R.id.title));
        // The expected date is built with the same Tools.convertTime2 call, so the test does not
        // fix the date format.
        assertEquals(Tools.convertTime2(1706745600L), text(row, R.id.date));
        JSONObject item;
        synchronized (state()) {
            // The row was already built, so it stays on screen while the server data behind it is
            // gone.
            item = (JSONObject) state().getJSONArray("news").remove(1);
        }
        list.performItemClick(row, 1, 0);
        NewsDetailView detail = open(NewsDetailView.class);
        waitFor(() -> shown(detail, R.id.nodataview));
        assertEquals(false, shown(detail, R.id.loadingview));
        synchronized (state()) {
            // put appends, so the item comes back at the end of the array, not at index 1; the
            // retry below is still expected to find it.
            state().getJSONArray("news").put(item);
        }
        retry(detail);
        waitFor(() -> text(detail, R.id.newstitle).equals("新品上架：波尔多干红"));
        assertEquals("本店新到一批波尔多干红。\n会员购买享受买五送一。\n数量有限，欲购从速。", text(detail, R.id.newsdesc));
    }

    @Test
    public void failedLoadsShowNoDataWhoseRetryLoads() throws Exception {
        proxyTo(closedPort());
        NewsView news = launch(NewsView.class);
        waitFor(() -> shown(news, R.id.nodataview));
        proxyTo(server.port());
        synchronized (state()) {
            // An empty addtime must give an empty date cell rather than a failed load.
            state().getJSONArray("news").getJSONObject(1).put("addtime", "");
        }
        retry(news);
        ListView list = news.findViewById(R.id.tableView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("", text(row(list, 1), R.id.date));
        assertEquals(false, shown(news, R.id.nodataview) || shown(news, R.id.loadingview));

        // Closing the port again after the list loaded makes only the detail request fail.
        proxyTo(closedPort());
        list.performItemClick(row(list, 0), 0, 0);
        NewsDetailView detail = open(NewsDetailView.class);
        waitFor(() -> shown(detail, R.id.nodataview));
        proxyTo(server.port());
        retry(detail);
        waitFor(() -> text(detail, R.id.newsdesc).equals("春节期间正常配送。\n温岭市区两小时送达。"));
        assertEquals(false, shown(detail, R.id.nodataview) || shown(detail, R.id.loadingview));
    }
}
