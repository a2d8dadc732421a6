/*
 * Shared Robolectric setup for the app's screen tests. Before each test, a stub shop server starts
 * on a free port and is set as the HTTP proxy, so the app's requests reach it. The device is also
 * given phone-state permission and a fixed device id, and the server is stopped after each test.
 * Helpers launch activities, follow the intent the app started last, drive the main looper, poll
 * until background HTTP callbacks have run, and read toasts, views and the server's JSON state.
 * Tests that need failing calls point the proxy at a closed port and later back to the server.
 */
package com.torranor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torranor.elaijiu.R;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stub shop server, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ShopServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the chosen one is read back through port() for
        // the proxy setting.
        server = ShopServer.start(0);
        // Routing through the proxy properties lets the app's HTTP requests reach the local server
        // without changing the URLs they use.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        app = RuntimeEnvironment.getApplication();
        // The permission and fixed device id let code that reads the device id, such as
        // Tools.getPhoneImei, get a known value.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService("phone")).setDeviceId("860000000000001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SharedPreferences prefs() {
        // Mode 0 is private mode; tests seed and inspect the login through this file.
        return app.getSharedPreferences("app_share", 0);
    }

    /** Stores the seed user's login as LoginView does. */
    protected void loggedIn() {
        // commit writes synchronously, so the values are on disk before the next launch reads
        // them.
        prefs().edit().putString("username", "13800000000").putString("password", "123456")
                .putString("userid", "1").putString("alias", "张三").putString("sex", "0")
                .putString("mcid", "2").putString("company", "示例贸易公司").putString("address", "中山路1号")
                .commit();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume; idle then runs whatever
        // those steps posted to the main looper.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** Opens the screen the app asked for last, as the system would. */
    protected <T extends Activity> T open(Class<T> type) {
        // getNextStartedActivity also removes the intent it returns, so each call sees the next
        // started screen.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to be started, was " + next,
                next != null && next.getComponent().getClassName().equals(type.getName()));
        // Launching with the started intent carries its extras into the new screen, as a real
        // start would.
        return launch(type, next);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background work (HTTP calls) finish and runs its callbacks, until the condition holds. */
    protected void waitFor(BooleanSupplier done) {
        // At most 200 rounds of about 25 ms, so roughly five seconds before the final assertion
        // fails. Idling before the sleep runs callbacks already posted; idling after it runs those
        // the background thread posted during the sleep.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }

    protected String toast() {
        // Null when no toast has been shown yet in the current test.
        return ShadowToast.getTextOfLatestToast();
    }

    protected JSONObject state() {
        return server.state();
    }

    /** Finishes the child screen and hands its result back to the parent, as the system does. */
    protected void back(Activity parent, Activity child) {
        child.finish();
        // The child's result code and intent are read after finish and delivered with the child's
        // start intent as the request.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    protected void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Robolectric tracks the focused view only when told; screens read it to hide the keyboard. */
    protected static <T extends Activity> T focused(T screen) {
        shadowOf(screen).setCurrentFocus(screen.getWindow().getDecorView());
        return screen;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static View row(ListView list, int i) {
        // Builds a fresh row with no convertView, so it reflects the adapter's current data even
        // for rows not laid out.
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps the retry button of the screen's no-data view. */
    protected static void retry(Activity screen) {
        ((ViewGroup) screen.findViewById(R.id.nodataview)).getChildAt(1).performClick();
    }

    /** A port nothing listens on, to make the app's calls fail. */
    protected static int closedPort() throws IOException {
        // The socket closes on return, leaving a port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    protected static void proxyTo(int port) {
        System.setProperty("http.proxyPort", String.valueOf(port));
    }
}
