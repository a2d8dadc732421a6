/*
 * Drives the order list and order detail screens against the test server. Seven orders are seeded
 * with different payType and ordertype pairs, plus one order line for oid 4; the list is checked
 * for each status text and color, then the detail of oid 4 for its line, totals and header layout.
 * Payment then runs twice: the first is backed out and must leave ordertype 1, the second returns
 * success, which must set ordertype 2, record one push and update the list row once the detail
 * closes.
 */
package com.torranor.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.torranor.AppTestBase;
import com.torranor.elaijiu.R;
import com.torranor.elaijiu.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTestBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listShowsStatusesAndAnUnpaidOrderIsPaidFromItsDetail() throws Exception {
        // The arrays run in parallel, entry i belonging to the order with oid i+1: i=0 (payType 3,
        // ordertype 1) expects 未发货 in red, while i=3 (payType 1, ordertype 1) expects 未付款 in
        // yellow, so the same ordertype reads differently by payType.
        String[] payTypes = {"3", "3", "3", "1", "2", "1", "2"}, orderTypes = {"1", "4", "2", "1", "2", "5", "4"};
        String[] statuses = {"未发货", "已发货", "已付款", "未付款", "已付款", "已收货", "已发货"};
        int[] colors = {Color.rgb(234, 87, 68), Color.rgb(76, 191, 24), Color.rgb(19, 196, 19),
                Color.rgb(231, 218, 3), Color.rgb(19, 196, 19), Color.rgb(26, 141, 214), Color.rgb(76, 191, 24)};
        synchronized (state()) {
            for (int i = 0; i < 7; i++) {
                state().getJSONArray("orders").put(new JSONObject("{userid:'1',consignee:'张三',sex:'0',company:'',"
                        + "address:'示例路8号',tel:'',mobile:'13800000000',productmoney:'535.00',shippingmoney:'5.0',"
                        + "use_hongbao:'8.0',use_dikouquan:'10.0',addtime:'1704067200',promo:'100|10',province:'浙江省',"
                        + "city:'台州市',disName:'温岭市'}").put("oid", "" + (i + 1)).put("ordersn", "2024010100" + i)
                        .put("payType", payTypes[i]).put("ordertype", orderTypes[i]));
            }
            state().getJSONArray("orderitems").put(new JSONObject("{oiid:'1',oid:'4',did:'1',tsn:'SP001',"
                    + "title:'干红葡萄酒',song:'1',oprice:'128.00',bprice:'98.00',countprice:'490.00',source:'瓶',"
                    + "promo:'5|1',protype:'750ml',amount:'5'}"));
        }
        loggedIn();
        OrderView orders = launch(OrderView.class);
        ListView rows = orders.findViewById(R.id.tableView);
        waitFor(() -> rows.getAdapter().getCount() == 7);
        for (int i = 0; i < 7; i++) {
            // The list shows the orders in reverse, so order i sits at row 6-i: oid 1 at row 6,
            // oid 7 at row 0, and oid 4 at row 3 either way.
            View row = row(rows, 6 - i);
            assertEquals(statuses[i], text(row, R.id.statustext));
            assertEquals(colors[i], ((ColorDrawable) row.findViewById(R.id.statusview).getBackground()).getColor());
        }

        rows.performItemClick(null, 0, 0);
        ListView shipped = open(OrderDetail.class).findViewById(R.id.tableView);
        assertEquals("订单状态：已发货", text(row(shipped, 0), R.id.value07));
        // Row 3 is oid 4, the unpaid order that owns the seeded line.
        rows.performItemClick(null, 3, 0);
        OrderDetail detail = open(OrderDetail.class);
        ListView lines = detail.findViewById(R.id.tableView);
        waitFor(() -> lines.getAdapter().getCount() == 3);
        View header = row(lines, 0), item = row(lines, 1), footer = row(lines, 2);
        // Amount 5 with promo 5|1 gives 5 + 1 = 6 bottles, 1 of them free.
        assertEquals("送货数量6瓶赠送1瓶", text(item, R.id.mount));
        assertEquals("490.00", text(item, R.id.totalprice));
        assertEquals("总价（满100减10）", text(footer, R.id.titlePrice));
        // Shipping 5.0 shows as 5.00, and the discount is use_hongbao 8.0 plus use_dikouquan 10.0
        // = 18.00.
        assertEquals("运费：￥5.00，优惠券/红包：￥18.00", text(footer, R.id.subPirce));
        assertEquals("订单状态：未付款", text(header, R.id.value07));
        // The header is measured exactly at 720 px wide and its layout height so its child rows
        // get real heights to compare.
        header.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(header.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        header.layout(0, 0, 720, header.getMeasuredHeight());
        assertEquals(header.findViewById(R.id.value01).getHeight(), header.findViewById(R.id.value07).getHeight());

        WXPayEntryActivity payment = launch(WXPayEntryActivity.class, pay(detail));
        payment.onBackPressed();
        // Backing out of the payment screen must count as a failed payment and leave the order
        // unpaid.
        back(detail, payment);
        assertEquals("支付失败，请重试", toast());
        assertEquals("1", order(3).getString("ordertype"));

        // receiveResult finds the request code by matching this intent to a started activity, so
        // pay() is run again to start a fresh request to answer.
        shadowOf(detail).receiveResult(pay(detail), Activity.RESULT_OK,
                new Intent().putExtra("pay_result", "success"));
        waitFor(() -> "恭喜！付款成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals("订单状态：已付款", text(header, R.id.value07));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.payVuew).getVisibility());
        assertEquals("2", order(3).getString("ordertype"));
        waitFor(() -> state().optJSONArray("pushed").length() == 1);
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The detail's result code is fed back to the list, which must then show row 3 as paid.
        shadowOf(orders).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        idle();
        assertEquals("已付款", text(row(rows, 3), R.id.statustext));
    }

    /** 去付款, confirmed: the payment screen's intent. */
    private Intent pay(OrderDetail detail) {
        detail.payAction(null);
        // The confirming action is on the dialog's negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // peek waits without taking the intent; getNext then takes it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent payment = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), payment.getComponent().getClassName());
        return payment;
    }

    private JSONObject order(int index) throws Exception {
        synchronized (state()) {
            return state().getJSONArray("orders").getJSONObject(index);
        }
    }
}
