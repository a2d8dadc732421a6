/*
 * Tests the pay screen over a known cart. pay() waits for home to load its data, puts five 干红葡萄酒
 * at 98 and one 白葡萄酒 at 68 in the cart (558 in all), and opens the screen with a receiver in the
 * given province and city. submit presses pay, confirms, and waits for the dialog that answers the
 * order; table reads a list from the shop state that state() returns. The tests check totals under
 * the promo, freight, coupons and red packets, what is stored, and which screens and results
 * follow each way to pay.
 */
package com.torranor.mycart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.torranor.AppTestBase;
import com.torranor.accountinfo.MyDikouquanView;
import com.torranor.accountinfo.MyHongbaoView;
import com.torranor.database.appDao;
import com.torranor.elaijiu.MainActivity;
import com.torranor.elaijiu.R;
import com.torranor.elaijiu.wxapi.WXPayEntryActivity;
import com.torranor.global.MainApp;
import com.torranor.order.OrderDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends AppTestBase {
    /**
     * Kept in a field so a test can pause and resume the same pay screen after picking coupons.
     */
    private ActivityController<payView> payScreen;

    @Test
    public void cashOnDeliveryTakesTheShopPromoEmptiesTheCartAndTellsTheShop() throws Exception {
        payView pay = pay("浙江省", "台州市");
        // There is no coupon button here, while the third test, which clears typepromo, can use
        // it.
        assertEquals(View.GONE, pay.findViewById(R.id.dikouButton).getVisibility());
        assertEquals("553.00", text(pay, R.id.totalPrice));
        pay.findViewById(R.id.paywayBtn03).performClick();
        // 558 less the promo's 10 is 548, and 5 freight for 台州市 makes 553.
        assertEquals("商品总价：￥548.00，运费：￥5.00", text(pay, R.id.subpay));
        AlertDialog notice = submit(pay, "友情提示");
        // Waits until pushed holds one record; by then the cart is empty and the stored order
        // total is 553.
        waitFor(() -> table("pushed").length() == 1);
        assertEquals(0, new appDao(app).getCartNumber(null));
        assertEquals("553.00", table("orders").getJSONObject(0).getString("productmoney"));
        assertEquals("1", table("orderitems").getJSONObject(0).getString("song"));
        press(notice, AlertDialog.BUTTON_POSITIVE);
        // Closing the notice finishes the pay screen with result 8.
        assertEquals(8, shadowOf(pay).getResultCode());
    }

    @Test
    public void onlinePaymentUnpaidOrCancelledOpensTheOrder() throws Exception {
        payView pay = pay("江苏省", "南京市");
        pay.findViewById(R.id.paywayBtn02).performClick();
        AlertDialog ask = submit(pay, "支付信息");
        assertEquals("您的示例商城订单金额为￥563.00，是否现在去付款？", shadowOf(ask).getMessage());
        // The negative answer opens the payment screen. Backing out of it toasts a failure and
        // opens the detail for the same ordersn, with ordertype 1 and nothing pushed.
        press(ask, AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        WXPayEntryActivity payment = open(WXPayEntryActivity.class);
        payment.onBackPressed();
        back(pay, payment);
        assertEquals("支付失败，请重试", toast());
        OrderDetail detail = open(OrderDetail.class);
        assertEquals(table("orders").getJSONObject(0).getString("ordersn"), detail.getIntent().getStringExtra("ordersn"));
        assertEquals("1", table("orders").getJSONObject(0).getString("ordertype"));
        assertEquals(0, table("pushed").length());
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back(pay, detail);
        assertEquals(5, shadowOf(pay).getResultCode());

        pay = pay("江苏省", "南京市");
        press(submit(pay, "支付信息"), AlertDialog.BUTTON_POSITIVE);
        // The positive answer gives a different failure text and again opens the detail, this time
        // for the second order.
        assertEquals("支付失败吗，请重试", toast());
        detail = open(OrderDetail.class);
        assertEquals(table("orders").getJSONObject(1).getString("ordersn"), detail.getIntent().getStringExtra("ordersn"));
    }

    @Test
    public void oneCouponAndOneRedPacketWithinTheirRulesNotForCashOnDelivery() throws Exception {
        synchronized (state()) {
            // Clearing typepromo removes the 10 off, so the total becomes 558 + 5 = 563. Coupon
            // 105 copies coupon 1 but needs a 1000 minimum, and red packet 204 copies packet 0.
            state().getJSONObject("typedata").put("typepromo", "");
            table("coupons").put(new JSONObject(table("coupons").getJSONObject(1).toString()).put("id", "105")
                    .put("minValue", "1000"));
            table("hongbao").put(new JSONObject(table("hongbao").getJSONObject(0).toString()).put("id", "204"));
        }
        payView pay = pay("浙江省", "台州市");
        assertEquals("563.00", text(pay, R.id.totalPrice));
        pay.findViewById(R.id.dikouButton).performClick();
        ListView rows = open(MyDikouquanView.class).findViewById(R.id.tableView);
        waitFor(() -> rows.getAdapter().getCount() == 5);
        // Each pick should produce the toast at the same index. Index 3, which picks row 0, is
        // accepted silently, so no toast is read for it.
        String[] refusals = {"已过期或已使用", "最低消费￥1000.0才能使用", "已过期或已使用", null, "每单最多只能使用一张抵扣券！"};
        int[] picks = {3, 4, 2, 0, 1};
        for (int i = 0; i < picks.length; i++) {
            rows.performItemClick(null, picks[i], 0);
            assertEquals(refusals[i], i == 3 ? null : toast());
        }
        back(pay, (Activity) rows.getContext());
        pay.findViewById(R.id.hongbaoButton).performClick();
        ListView packets = open(MyHongbaoView.class).findViewById(R.id.tableView);
        waitFor(() -> packets.getAdapter().getCount() == 4);
        packets.performItemClick(null, 0, 0);
        packets.performItemClick(null, 3, 0);
        assertEquals("每单最多只能使用一个红包！", toast());
        back(pay, (Activity) packets.getContext());
        // Pausing and resuming makes the screen show the coupon and red packet just picked.
        payScreen.pause().resume();
        assertEquals("使用1张  / ￥10.0", text(pay, R.id.dikouuseText));
        // 563 less the 10.0 coupon is 553, so the red packet takes off 8 more, giving 545.
        assertEquals("545.00", text(pay, R.id.totalPrice));
        pay.findViewById(R.id.paywayBtn03).performClick();
        // Cash on delivery drops both discounts and returns to 563, and the online way picked next
        // brings back 545.
        assertEquals("563.00", text(pay, R.id.totalPrice));
        pay.findViewById(R.id.paywayBtn01).performClick();
        AlertDialog ask = submit(pay, "支付信息");
        assertEquals("545.00", table("orders").getJSONObject(0).getString("productmoney"));
        assertEquals("您的示例商城订单金额为￥545.00，是否现在去付款？", shadowOf(ask).getMessage());
        // Coupon 101 and red packet 201 are both used on this order, and each is then stored with
        // status 2.
        assertEquals("101,201", table("orders").getJSONObject(0).getString("use_coupon_id"));
        assertEquals("2", table("coupons").getJSONObject(0).getString("status"));
        assertEquals("2", table("hongbao").getJSONObject(0).getString("status"));
    }

    /** Home loads promo, shipping and fast areas; the pay screen as the form opens it, over a cart of 558. */
    private payView pay(String province, String city) {
        loggedIn();
        launch(MainActivity.class);
        // This freight appearing shows that home has loaded the shipping costs.
        waitFor(() -> MainApp.getInstance().getDeviverCost("浙江省", "台州市") == 5f);
        appDao cart = new appDao(app);
        cart.insertToMyCart(new String[] {"3", "1", "upload/p1.png", "干红葡萄酒", "128.00", "98.00", "1704067200", "5",
                "SP001", "瓶", "默认", "5|1"});
        cart.insertToMyCart(new String[] {"3", "2", "upload/p2.png", "白葡萄酒", "88.00", "68.00", "1704153600", "1",
                "SP002", "瓶", "默认", ""});
        Intent form = new Intent(app, payView.class).putExtra("consignee", "张三").putExtra("sex", "先生")
                .putExtra("company", "").putExtra("address", "示例路8号").putExtra("mobile", "13800000000")
                .putExtra("mobile2", "").putExtra("lat", "0").putExtra("lon", "0").putExtra("province", province)
                .putExtra("city", city).putExtra("disName", "");
        payScreen = Robolectric.buildActivity(payView.class, form).setup();
        idle();
        return payScreen.get();
    }

    /** Submits (提交) and waits for the dialog the order's reply shows. */
    private AlertDialog submit(payView pay, String title) {
        pay.findViewById(R.id.paybtn).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        // The wait needs the latest dialog to be showing with this title, because the confirm
        // dialog was the latest just before.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private JSONArray table(String name) {
        return state().optJSONArray(name);
    }
}
