/*
 * Opens the product detail screen for a did from the server data and checks what it shows and
 * does. detail() launches the screen and waits until either the content or the no-data view is up,
 * so it also returns for failed loads. The tests cover product 1 with thumbnails, a zoomable big
 * picture, add-to-cart and the call button; product 4, which has no pictures or promo and is
 * already in the cart; an unknown did; and a load while the server is stopped, retried after a
 * restart.
 */
package com.torranor.products;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torranor.AppTestBase;
import com.torranor.database.appDao;
import com.torranor.elaijiu.R;

import org.junit.Test;

import pl.polidea.view.ZoomView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductsDetailTest extends AppTestBase {

    private ProductsDetailView detail(String did) {
        ProductsDetailView screen = launch(ProductsDetailView.class,
                new Intent(app, ProductsDetailView.class).putExtra("did", did));
        waitFor(() -> shown(screen, R.id.contentview) || shown(screen, R.id.nodataview));
        return screen;
    }

    /**
     * Works only for views whose background is a ColorDrawable; any other background throws
     * ClassCastException.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Sends a down and, 50 ms later, an up at (5, 5), then calls later(400); 400 ms is longer than
     * Android's default 300 ms double-tap timeout, so a view that waits to rule out a second tap
     * has had time to act.
     */
    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        later(400);
    }

    @Test
    public void detailShowsProductSwitchesAndZoomsImagesAddsOnceAndDials() {
        loggedIn();
        ProductsDetailView screen = detail("1");
        assertEquals("干红葡萄酒", text(screen, R.id.title));
        assertEquals("月销量：36瓶", text(screen, R.id.sales));
        assertEquals("98.00", text(screen, R.id.priceView01));
        assertEquals("128.00", text(screen, R.id.priceView02));
        assertEquals("买5送1", text(screen, R.id.promo));
        assertEquals("法国波尔多产区干红。\n口感柔顺，果香浓郁。\n建议醒酒30分钟。", text(screen, R.id.dscView));
        ViewGroup thumbs = screen.findViewById(R.id.scrollContent);
        assertEquals(3, thumbs.getChildCount());
        thumbs.getChildAt(1).performClick();
        // The picked thumbnail turns grey (D2D2D2) and the others stay white.
        assertEquals(0xFFD2D2D2, color(thumbs.getChildAt(1)));
        assertEquals(0xFFFFFFFF, color(thumbs.getChildAt(0)));

        screen.findViewById(R.id.bigimg).performClick();
        imageView big = open(imageView.class);
        // The second thumbnail was picked, so its picture is the one opened large.
        assertEquals("http://www.shop.example/upload/detail1.png", big.getIntent().getStringExtra("imageurl"));
        ViewGroup content = big.findViewById(R.id.content);
        assertTrue(content.getChildAt(0) instanceof ZoomView);
        tap(content.getChildAt(0));
        assertTrue(big.isFinishing());

        View add = screen.findViewById(R.id.addCartBtn);
        assertTrue(add.isEnabled());
        add.performClick();
        // The button is disabled after one add, so the product goes into the cart once.
        assertFalse(add.isEnabled());
        assertEquals("1", text(screen, R.id.cartNum));
        assertEquals(1, new appDao(app).getCartNumber("1"));

        ((ViewGroup) add.getParent()).getChildAt(0).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:12345678900", dial.getDataString());
    }

    @Test
    public void productWithoutPicturesOrPromoAlreadyInCartAndFailedLoadWithRetry() throws Exception {
        loggedIn();
        // Adding product 4 on one screen and then reopening it must find it in the cart and
        // disable the button.
        detail("4").findViewById(R.id.addCartBtn).performClick();
        ProductsDetailView again = detail("4");
        assertFalse(again.findViewById(R.id.addCartBtn).isEnabled());
        assertEquals(View.GONE, again.findViewById(R.id.albumView).getVisibility());
        assertFalse(shown(again, R.id.promo));
        // An unknown did must not leave the loading view on screen.
        assertFalse(shown(detail("99"), R.id.loadingview));

        server.stop();
        ProductsDetailView failed = detail("2");
        assertTrue(shown(failed, R.id.nodataview));
        startServer();
        retry(failed);
        waitFor(() -> shown(failed, R.id.contentview));
        assertEquals("白葡萄酒", text(failed, R.id.title));
        assertFalse(shown(failed, R.id.nodataview));
        assertTrue(failed.findViewById(R.id.addCartBtn).isEnabled());
    }
}
