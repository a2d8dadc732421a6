/*
 * Tests the cart screen over a cart filled from product detail screens. Helpers read cart rows
 * through the list's adapter, tap views by id or by the text they show, and drive the count entry
 * screen whose result goes back to the cart. The tests cover count changes, deletion and the shop
 * promo "X|Y", which takes Y off once the goods total reaches X and X is above Y. They also cover
 * count limits and clearing the cart.
 */
package com.torranor.mycart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torranor.AppTestBase;
import com.torranor.database.appDao;
import com.torranor.elaijiu.R;
import com.torranor.global.MainApp;
import com.torranor.products.ProductsDetailView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyCartTest extends AppTestBase {

    /** Adds the product from its detail screen. */
    private ProductsDetailView add(String did) {
        ProductsDetailView screen = launch(ProductsDetailView.class,
                new Intent(app, ProductsDetailView.class).putExtra("did", did));
        waitFor(() -> screen.findViewById(R.id.addCartBtn).isEnabled());
        screen.findViewById(R.id.addCartBtn).performClick();
        return screen;
    }

    /** The cart with the shop's promo as the home screen keeps it. */
    private MyCartView cart(String promo) {
        MainApp.getInstance().promoData.put("typepromo", promo);
        return launch(MyCartView.class);
    }

    /**
     * index counts cart rows, and adapter position index + 1 skips the view at position 0. getView
     * builds a view on each call, so read it again after every change.
     */
    private static View row(MyCartView cart, int index) {
        ListView table = cart.findViewById(R.id.tableView);
        return table.getAdapter().getView(index + 1, null, table);
    }

    private static String footer(MyCartView cart, int id) {
        ListView table = cart.findViewById(R.id.tableView);
        ListAdapter adapter = table.getAdapter();
        // The totals footer sits at the adapter's last position.
        return text(adapter.getView(adapter.getCount() - 1, null, table), id);
    }

    private static void click(MyCartView cart, int index, int id) {
        row(cart, index).findViewById(id).performClick();
    }

    /**
     * Searches depth first and returns the first TextView whose text matches exactly, or null.
     */
    private static View byText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The matched text is often a label inside a clickable parent, so it climbs until it reaches a
     * view that takes clicks.
     */
    private void press(Activity screen, String text) {
        View view = byText(screen.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private void confirm() {
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** Taps the row's count; the entry field has the focus, as on a device. */
    private inputCountView countEntry(MyCartView cart, int index) {
        click(cart, index, R.id.value);
        inputCountView input = open(inputCountView.class);
        shadowOf(input).setCurrentFocus(input.findViewById(R.id.countview));
        return input;
    }

    private void enter(inputCountView input, String count) {
        type(input, R.id.countview, count);
        press(input, "确定");
    }

    /** Enters the row's count and hands the result back to the cart. */
    private void setCount(MyCartView cart, int index, String count) {
        inputCountView input = countEntry(cart, index);
        enter(input, count);
        assertTrue(input.isFinishing());
        back(cart, input);
    }

    @Test
    public void cartChangesCountsDeletesAndTotalsWithShopPromoThenOpensOrderForm() {
        loggedIn();
        // This is set before adding so the cart opens with it in place; "100|10" takes 10 off
        // totals of 100 or more.
        MainApp.getInstance().promoData.put("typepromo", "100|10");
        add("1");
        press(add("5"), "购物车");
        MyCartView cart = open(MyCartView.class);
        assertEquals("干红葡萄酒", text(row(cart, 0), R.id.title));
        assertEquals("￥98.00/瓶", text(row(cart, 0), R.id.price));
        assertEquals("买5送1", text(row(cart, 0), R.id.promo));
        assertEquals("桃红葡萄酒", text(row(cart, 1), R.id.title));
        assertEquals("总价（满100减10）", footer(cart, R.id.titlePrice));
        // Product 1 costs 98, and these totals put product 5 at 59: 98 + 59 = 157, which is over
        // 100, so 157 − 10 = 147.
        assertEquals("147.00", footer(cart, R.id.priceView01));

        // Pressing minus at a count of 1 keeps it at 1.
        click(cart, 0, R.id.leftbtn);
        assertEquals("1", text(row(cart, 0), R.id.value));
        click(cart, 0, R.id.rightbtn);
        assertEquals("2", text(row(cart, 0), R.id.value));
        assertEquals("196.00", text(row(cart, 0), R.id.totalPrice));
        // 2 × 98 + 59 = 255, and less 10 is 245; at three bottles, 294 + 59 − 10 = 343.
        assertEquals("245.00", footer(cart, R.id.priceView01));
        setCount(cart, 0, "3");
        assertEquals("3", text(row(cart, 0), R.id.value));
        assertEquals("343.00", footer(cart, R.id.priceView01));
        // The new count is written to the cart table as well as shown.
        assertEquals("3", new appDao(app).getCartRecord().get(0).get("amount"));

        click(cart, 1, R.id.deletebtn);
        confirm();
        assertEquals(1, new appDao(app).getCartNumber(null));
        // Without product 5 the total is 3 × 98 = 294, still at least 100, so less 10 gives 284.
        assertEquals("284.00", footer(cart, R.id.priceView01));
        press(cart, "去结算");
        assertEquals(ComfirmOrderView.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countEntryRefusesEmptyZeroAndAboveLimitAndPlusStopsAtLimit() {
        loggedIn();
        add("1");
        MyCartView cart = cart("");
        inputCountView input = countEntry(cart, 0);
        // The entry screen starts from the row's current count.
        assertEquals("1", text(input, R.id.countview));
        enter(input, "");
        assertEquals("请输入购买数量", toast());
        enter(input, "0");
        assertEquals("数字输入错误", toast());
        enter(input, "10000");
        assertEquals("订购数量超过上限", toast());
        // Each refused value leaves the entry screen open.
        assertFalse(input.isFinishing());

        // 9999 is the largest count accepted. Pressing plus at that count is refused, and both the
        // row and the table stay at 9999.
        setCount(cart, 0, "9999");
        assertEquals("9999", text(row(cart, 0), R.id.value));
        ShadowToast.reset();
        click(cart, 0, R.id.rightbtn);
        assertEquals("订购数量超过上限", toast());
        assertEquals("9999", text(row(cart, 0), R.id.value));
        assertEquals("9999", new appDao(app).getCartRecord().get(0).get("amount"));
    }

    @Test
    public void promoOnlyFromXUpAndWhenXAboveYAndEmptiedCartRefusesCheckout() {
        loggedIn();
        add("1");
        // One bottle totals 98, below 196, so there is no discount; two bottles reach 196 exactly
        // and get 10 off, giving 186.
        MyCartView cart = cart("196|10");
        assertEquals("98.00", footer(cart, R.id.priceView01));
        click(cart, 0, R.id.rightbtn);
        assertEquals("186.00", footer(cart, R.id.priceView01));
        // When Y equals X the promo is ignored, and with no promo the title has no promo text.
        assertEquals("196.00", footer(cart("196|196"), R.id.priceView01));
        cart = cart("");
        assertEquals("总价", footer(cart, R.id.titlePrice));
        assertEquals("196.00", footer(cart, R.id.priceView01));

        press(cart, "清空");
        confirm();
        // Clearing shows the empty view and hides the checkout button, yet a click on it still
        // toasts and starts nothing.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.nocartview).getVisibility());
        assertEquals(View.INVISIBLE, cart.findViewById(R.id.nextbtn).getVisibility());
        assertEquals("0.00", footer(cart, R.id.priceView01));
        assertEquals(0, new appDao(app).getCartNumber(null));
        shadowOf(app).clearNextStartedActivities();
        cart.findViewById(R.id.nextbtn).performClick();
        assertEquals("购物车为空，请添加产品", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
