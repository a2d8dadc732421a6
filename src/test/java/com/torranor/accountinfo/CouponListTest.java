/*
 * Opens the coupon and red-packet screens from the home menu for the seed user. For each row it
 * checks the subtitle and the price color: valid rows show the expiry date in red, used and
 * expired rows are grey. After the server's lists are emptied, a header refresh clears both lists,
 * and the red-packet screen then shows its no-data view.
 */
package com.torranor.accountinfo;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torranor.AppTestBase;
import com.torranor.elaijiu.MainActivity;
import com.torranor.elaijiu.R;
import com.torranor.util.Tools;

import org.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CouponListTest extends AppTestBase {

    @Test
    public void menuListsCouponsAndRedPacketsWithTheirStateAndEmptiedListsEmptyOnRefresh() throws Exception {
        loggedIn();
        MainActivity home = launch(MainActivity.class);
        // Formatted with the app's own date helper, so the expected text follows the default time
        // zone like the screen does.
        String valid = "有效期至" + Tools.convertTime(4102444800L);
        home.findViewById(R.id.sleftmenu07).performClick();
        MyDikouquanView coupons = open(MyDikouquanView.class);
        assertRows(coupons, valid, valid, "已使用", "已过期");
        home.findViewById(R.id.sleftmenu08).performClick();
        MyHongbaoView packets = open(MyHongbaoView.class);
        assertRows(packets, valid, "已使用", "已过期");

        synchronized (state()) {
            state().put("coupons", new JSONArray()).put("hongbao", new JSONArray());
        }
        coupons.onHeaderRefresh(null);
        assertRows(coupons);
        packets.onHeaderRefresh(null);
        assertRows(packets);
        assertTrue(shown(packets, R.id.nodataview));
    }

    private void assertRows(Activity screen, String... subtitles) {
        ListView list = screen.findViewById(R.id.tableView);
        waitFor(() -> list.getAdapter().getCount() == subtitles.length);
        for (int i = 0; i < subtitles.length; i++) {
            View row = row(list, i);
            String subtitle = text(row, R.id.subtitle);
            assertEquals(subtitles[i], subtitle);
            // The color depends only on whether the subtitle starts with the validity prefix.
            assertEquals(Color.parseColor(subtitle.startsWith("有效") ? "#fc3434" : "#a5a5a5"), ((TextView) row.findViewById(R.id.price)).getCurrentTextColor());
        }
    }
}
