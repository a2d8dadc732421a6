package com.torranor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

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
        server = ShopServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService("phone")).setDeviceId("860000000000001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("app_share", 0);
    }

    /** Stores the seed user's login as LoginView does. */
    protected void loggedIn() {
        prefs().edit().putString("username", "13800000000").putString("password", "123456")
                .putString("userid", "1").putString("alias", "张三").putString("sex", "0")
                .putString("mcid", "2").putString("company", "示例贸易公司").putString("address", "中山路1号")
                .commit();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** Opens the screen the app asked for last, as the system would. */
    protected <T extends Activity> T open(Class<T> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to be started, was " + next,
                next != null && next.getComponent().getClassName().equals(type.getName()));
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
        return ShadowToast.getTextOfLatestToast();
    }

    protected JSONObject state() {
        return server.state();
    }
}
