/*
 * Tests the address screens against the stub server for the logged-in seed user. One flow opens
 * the list from account info, then adds an address with a sex choice and a region from the city
 * screen. It then edits that address, makes it the default, and deletes it, checking that the
 * default falls back to the remaining address. Other tests walk the form's checks in order (name,
 * sex, region, street, mobile format) and take a map pick's street and coordinates. They also
 * check when an edit's region pick keeps or clears the street, and what a refused edit shows.
 * Results from child screens are handed back by hand through receiveResult.
 */
package com.torranor.accountinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.torranor.AppTestBase;
import com.torranor.elaijiu.R;
import com.torranor.mycart.SelectCityView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends AppTestBase {

    @Test
    public void listMarksDefaultAndAddsEditsSetsDefaultDeletes() throws Exception {
        loggedIn();
        focused(launch(AccountInfoView.class)).findViewById(R.id.addressadminbtn).performClick();
        AddressListView screen = open(AddressListView.class);
        ListView list = screen.findViewById(R.id.tableView);
        // The seed user starts with one address, shown as region, street and detail.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("浙江省台州市温岭市,示例路 太平街道示例路8号", text(row(list, 0), R.id.address));
        assertDefault(list, 0);

        screen.addNewLineAction(null);
        AddAddressView add = focused(open(AddAddressView.class));
        fill(add, "李四", "中山路2号", "13900000000");
        add.findViewById(R.id.selectview1).performClick();
        // Sex item 1, which the saved record shows as 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        add.findViewById(R.id.selectview3).performClick();
        SelectCityView city = open(SelectCityView.class);
        // Confirming the city screen without changing it yields the region the saved record then
        // shows.
        city.comfirmAction(null);
        // The city screen's result is passed to the form by hand, without going through back.
        shadowOf(add).receiveResult(city.getIntent(), shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        submit(add, screen);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // lat 0 shows no map pick was made for this address.
        assertEquals("李四|1|浙江省|台州市|温岭市|0", saved("name", "sex", "province", "city", "disName", "lat"));

        // Row 1 is the new address, listed after the seed one.
        row(list, 1).findViewById(R.id.editbtn).performClick();
        AddAddressView edit = focused(open(AddAddressView.class));
        type(edit, R.id.address, "中山路3号");
        submit(edit, screen);
        waitFor(() -> text(row(list, 1), R.id.address).endsWith("中山路3号"));
        assertEquals("李四|中山路3号", saved("name", "address"));

        row(list, 1).findViewById(R.id.selectbttn).performClick();
        assertDefault(list, 1);
        // Making an address the default also stores its receiver name under r_name.
        assertEquals("李四", prefs().getString("r_name", null));
        row(list, 1).findViewById(R.id.deletebtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // With the default deleted, the remaining address is marked default and r_name goes back
        // to its name.
        assertDefault(list, 0);
        assertEquals("张三", prefs().getString("r_name", null));
        assertEquals("张三", saved("name"));
    }

    @Test
    public void addChecksFieldsInOrderAndTakesTheMapPick() throws Exception {
        loggedIn();
        // With editable set to false, submit adds a new address, as the success toast below shows.
        AddAddressView add = focused(launch(AddAddressView.class, new Intent(app, AddAddressView.class).putExtra("editable", "false")));
        add.submitDataAction(null);
        assertTrue(add.findViewById(R.id.nameview).hasFocus());
        type(add, R.id.nameview, "王五");
        add.submitDataAction(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        add.submitDataAction(null);
        assertEquals("请选择省市区或通过地图选择街道", toast());
        // Without a region, submit shows a toast and also starts the city picker.
        assertEquals(SelectCityView.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        add.findViewById(R.id.selectview2).performClick();
        // Result code 1 carries a map pick: region, street under regin, and coordinates; the saved
        // record holds the street as both street and company.
        shadowOf(add).receiveResult(shadowOf(app).getNextStartedActivity(), 1, region("浙江省", "台州市", "温岭市")
                .putExtra("regin", "太平街道").putExtra("latitude", "28.3").putExtra("longitude", "121.3"));
        add.submitDataAction(null);
        assertTrue(add.findViewById(R.id.address).hasFocus());
        fill(add, "王五", "人民路1号", "");
        add.submitDataAction(null);
        assertTrue(add.findViewById(R.id.mobile).hasFocus());
        // A seven-digit number fails the phone check with a toast rather than a focus move.
        fill(add, "王五", "人民路1号", "1380000");
        add.submitDataAction(null);
        assertEquals("请输入正确的手机号码", toast());
        fill(add, "王五", "人民路1号", "13800000001");
        add.submitDataAction(null);
        waitFor(add::isFinishing);
        assertEquals("地址添加成功", toast());
        // Sex 0 comes from picking item 0 earlier.
        assertEquals("王五|0|28.3|121.3|太平街道|太平街道", saved("name", "sex", "lat", "lon", "street", "company"));
    }

    @Test
    public void editRegionPickKeepsStreetUnlessCityAndDistrictChangeAndRefusalToasts() {
        loggedIn();
        // Edit mode for address id 9, street 示例路, in the given region.
        AddAddressView edit = focused(launch(AddAddressView.class, region("浙江省", "台州市", "温岭市").setClass(app, AddAddressView.class)
                .putExtra("editable", "true").putExtra("rid", "9").putExtra("sex", "0").putExtra("street", "示例路")));
        fill(edit, "张三", "示例路8号", "13800000000");
        edit.findViewById(R.id.selectview3).performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        View form = edit.getWindow().getDecorView();
        // Only the district changes, so the street text is kept.
        shadowOf(edit).receiveResult(picker, 2, region("浙江省", "台州市", "椒江区"));
        assertEquals("示例路", text(form, R.id.reginview));
        // City and district both change, so the street is cleared and the region line is
        // rewritten.
        shadowOf(edit).receiveResult(picker, 2, region("浙江省", "杭州市", "西湖区"));
        assertEquals("", text(form, R.id.reginview));
        assertEquals("浙江省 杭州市 西湖区", text(form, R.id.shengshiquView));
        // The server refuses this edit, so a failure toast appears and the form stays open.
        edit.submitDataAction(null);
        waitFor(() -> "地址修改失败！请重试".equals(toast()));
        assertTrue(!edit.isFinishing());
    }

    private static Intent region(String province, String city, String disName) {
        return new Intent().putExtra("province", province).putExtra("city", city).putExtra("disName", disName);
    }

    private void submit(AddAddressView form, AddressListView list) {
        form.submitDataAction(null);
        waitFor(form::isFinishing);
        // Passes the form's result to the list, which then reloads from the server.
        shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    private static void fill(Activity form, String name, String address, String mobile) {
        type(form, R.id.nameview, name);
        type(form, R.id.address, address);
        type(form, R.id.mobile, mobile);
    }

    private static void assertDefault(ListView list, int position) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ImageView icon = row(list, i).findViewById(R.id.defaulticon);
            // The default marker is told apart only by which drawable resource the row's icon was
            // created from.
            assertEquals(i == position ? R.drawable.selectdefault : R.drawable.unselectdefault,
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    /** The fields of the server's last address, joined by "|". */
    private String saved(String... keys) throws Exception {
        synchronized (state()) {
            // The newest address is the last element of the server's array.
            JSONObject row = state().getJSONArray("addresses").getJSONObject(state().getJSONArray("addresses").length() - 1);
            StringBuilder text = new StringBuilder();
            for (String key : keys) {
                // Adds the separator only between fields; a missing key makes getString throw.
                text.append(text.length() == 0 ? "" : "|").append(row.getString(key));
            }
            return text.toString();
        }
    }
}
