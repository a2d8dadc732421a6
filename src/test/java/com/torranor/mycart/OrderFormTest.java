/*
 * Tests the order form: how its pickers, an imported address and the last order fill it, the order
 * in which it checks fields, and what it hands to the pay screen. form() logs in, puts two 98.00
 * bottles in the cart when the cart is empty, and opens the form with focus on the name field.
 * FixedGeocoder replaces Geocoder for the one test that needs it, so the map picker turns any
 * position into the same address. submitCashOnDelivery completes payment by cash on delivery and
 * checks the stored order count.
 */
package com.torranor.mycart;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.torranor.AppTestBase;
import com.torranor.accountinfo.AddressListView;
import com.torranor.database.appDao;
import com.torranor.elaijiu.R;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderFormTest extends AppTestBase {

    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setThoroughfare("太平路");
            address.setAdminArea("浙江省");
            address.setLocality("台州市");
            address.setSubLocality("温岭市");
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void pickersFillTheFormAndNextOpensPay() throws Exception {
        ComfirmOrderView form = form();
        // Two bottles at 98.00 give 196.00.
        assertEquals("总价：￥196.00", text(form, R.id.totalprice));
        form.findViewById(R.id.selectview1).performClick();
        // This picks item 1 of the sex choice, and the pay intent below carries 小姐.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        form.findViewById(R.id.selectview3).performClick();
        SelectCityView region = open(SelectCityView.class);
        ((ListView) region.findViewById(R.id.citylist)).performItemClick(null, 1, 0);
        region.findViewById(R.id.comfirmbtn).performClick();
        back(form, region);
        assertEquals("浙江省 杭州市 西湖区", text(form, R.id.shengshiquView));
        form.findViewById(R.id.selectview2).performClick();
        LocationDemo nowhere = open(LocationDemo.class);
        // With no last known location, the picker refuses with a toast and stays open.
        nowhere.comfirmAction(null);
        assertEquals("无法获取当前位置，请选择省市区", toast());
        assertFalse(nowhere.isFinishing());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.37);
        here.setLongitude(121.38);
        // Any position works because the shadowed geocoder ignores it, but the latitude itself is
        // passed on as lat 28.37.
        shadowOf((LocationManager) app.getSystemService("location")).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        form.findViewById(R.id.selectview2).performClick();
        LocationDemo located = open(LocationDemo.class);
        located.findViewById(R.id.comfirmbtn).performClick();
        back(form, located);
        assertEquals("浙江省 台州市 温岭市", text(form, R.id.shengshiquView));
        type(form, R.id.nameview, "李四");
        type(form, R.id.address, "8号");
        type(form, R.id.mobile, "13900000000");
        form.submitDataAction(null);
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(payView.class.getName(), pay.getComponent().getClassName());
        // The geocoder's street is joined to the typed house number: 太平路 + 8号.
        assertEquals("太平路8号", pay.getStringExtra("address"));
        assertEquals("28.37", pay.getStringExtra("lat"));
        assertEquals("小姐", pay.getStringExtra("sex"));
    }

    @Test
    public void importedAddressFillsTheFormAndTheDefaultPrefillsTheNext() throws Exception {
        ComfirmOrderView form = form();
        // Opens the saved address list. selectbttn makes row 0 the default (defaultid 1), and
        // selectedview fills the form with it.
        form.importAddress(null);
        AddressListView addresses = open(AddressListView.class);
        ListView rows = addresses.findViewById(R.id.tableView);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        row(rows, 0).findViewById(R.id.selectbttn).performClick();
        assertEquals("1", prefs().getString("defaultid", null));
        row(rows, 0).findViewById(R.id.selectedview).performClick();
        back(form, addresses);
        // The filled form and a fresh form show the same values, because the default address
        // prefills the fresh one.
        for (ComfirmOrderView screen : new ComfirmOrderView[] {form, form()}) {
            assertEquals("张三", text(screen, R.id.nameview));
            assertEquals("先生", text(screen, R.id.sexview));
            assertEquals("浙江省 台州市 温岭市", text(screen, R.id.shengshiquView));
            assertEquals("示例路", text(screen, R.id.reginview));
            screen.submitDataAction(null);
            Intent pay = shadowOf(app).getNextStartedActivity();
            assertEquals("示例路太平街道示例路8号", pay.getStringExtra("address"));
            assertEquals("121.376766", pay.getStringExtra("lon"));
        }
    }

    @Test
    public void fieldsAreCheckedInOrderAndTheNextOrderPrefillsFromTheLast() throws Exception {
        ComfirmOrderView form = form();
        // Focus starts on another field so the check can show it moving to the empty name field.
        form.findViewById(R.id.mobile).requestFocus();
        form.submitDataAction(null);
        assertTrue(form.findViewById(R.id.nameview).isFocused());
        type(form, R.id.nameview, "王 五");
        // With the name set, submit first asks for sex. The next submit finds no region, toasts
        // and opens the region picker.
        form.submitDataAction(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        form.submitDataAction(null);
        assertEquals("请选择省市区或通过地图选择街道", toast());
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectCityView.class.getName(), picker.getComponent().getClassName());
        // Request code 2 delivers the region the way the picker's result would.
        shadowOf(form).receiveResult(picker, 2, new Intent().putExtra("province", "浙江省")
                .putExtra("city", "台州市").putExtra("disName", "椒江区"));
        form.submitDataAction(null);
        assertTrue(form.findViewById(R.id.address).isFocused());
        type(form, R.id.address, "海门路1号");
        type(form, R.id.reginview, "海门街道");
        form.submitDataAction(null);
        assertTrue(form.findViewById(R.id.mobile).isFocused());
        // Ten digits are refused with a toast and nothing starts, while eleven digits pass.
        type(form, R.id.mobile, "1390000000");
        form.submitDataAction(null);
        assertEquals("请输入正确的手机号码", toast());
        assertNull(shadowOf(app).peekNextStartedActivity());
        type(form, R.id.mobile, "13900000000");
        form.submitDataAction(null);
        submitCashOnDelivery(1);

        // issue 8: no saved address, the last order's receiver prefills and reaches the shop
        ComfirmOrderView again = form();
        // The space typed inside the name is gone from the saved receiver.
        assertEquals("王五", text(again, R.id.nameview));
        assertEquals("浙江省 台州市 椒江区", text(again, R.id.shengshiquView));
        assertEquals("海门路1号", text(again, R.id.address));
        assertEquals("海门街道", text(again, R.id.reginview));
        again.submitDataAction(null);
        submitCashOnDelivery(2);
        // The prefilled order had no map pick, so its longitude is stored as 0.
        assertEquals("0", state().getJSONArray("orders").getJSONObject(1).getString("lon"));
        assertEquals("海门路1号", state().getJSONArray("orders").getJSONObject(1).getString("address"));
    }

    /**
     * orders is the count of stored orders expected afterwards. The negative button of the confirm
     * dialog is the one pressed to submit, and the 友情提示 dialog follows once the order is stored.
     */
    private void submitCashOnDelivery(int orders) {
        payView pay = open(payView.class);
        pay.findViewById(R.id.paywayBtn03).performClick();
        pay.findViewById(R.id.paybtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "友情提示".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals(orders, state().optJSONArray("orders").length());
    }

    /** The form over a cart of two 干红葡萄酒, with the focus a device gives its first field. */
    private ComfirmOrderView form() {
        loggedIn();
        // The cart is filled only when empty, so a second form() in one test does not add a second
        // row.
        if (new appDao(app).getCartNumber(null) == 0) {
            new appDao(app).insertToMyCart(new String[] {"3", "1", "upload/p1.png", "干红葡萄酒", "128.00", "98.00",
                    "1704067200", "2", "SP001", "瓶", "默认", "5|1"});
        }
        ComfirmOrderView form = launch(ComfirmOrderView.class);
        // Sets what the shadow reports as focused, standing in for the focus a device gives the
        // first field.
        shadowOf(form).setCurrentFocus(form.findViewById(R.id.nameview));
        return form;
    }
}
