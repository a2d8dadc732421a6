// The start: plays the device's part. Starts the stub shop server, points the app at it through
// the JVM proxy setting and runs the app from its launcher under Robolectric, printing each screen
// it reaches (activity and visible texts) and saving a PNG of it under target/screens.
package apphost;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torranor.elaijiu.DefaultView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes the drawing in show() produce real pixels in the bitmap instead of an
 * empty picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Counts the screens shown; it is incremented before use, so the first screen is 1, and it
     * numbers both the printed header and the PNG file name.
     */
    private int shown = 0;

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, so the proxy port can only be read after the
        // server has started.
        ShopServer server = ShopServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Application app = RuntimeEnvironment.getApplication();
        // The permission grant and the device id are both set before the launcher is built, so
        // they are in place for anything its creation reads.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService("phone")).setDeviceId("860000000000001");
        Activity screen = Robolectric.buildActivity(DefaultView.class).setup().get();
        show(screen);
        // let time pass; open each screen the app starts, as the system would
        for (int step = 0; step < 20; step++) {
            // Each step advances the main looper clock by 500 ms, running due delayed tasks. The
            // sleep then gives the server's threads real time, and idle() runs what they posted.
            // Twenty steps cover about 10 s of app time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            // Each call takes one started intent off the queue, so two intents started in one step
            // are opened in two steps.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) continue;
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            show(screen);
        }
        server.stop();
    }

    private void show(Activity screen) throws Exception {
        StringBuilder texts = new StringBuilder();
        View root = screen.getWindow().getDecorView();
        collect(root, texts);
        System.out.println("== screen " + (++shown) + ": " + screen.getClass().getName() + "\n" + texts);
        // Measuring and laying out at exactly 480x800 matches the bitmap, so the whole decor view
        // fits the picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + shown + "-" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    private void collect(View view, StringBuilder texts) {
        // isShown is false when this view or any ancestor is hidden, so hidden subtrees add no
        // text.
        if (!view.isShown()) return;
        // Buttons are TextViews, so their labels are listed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
