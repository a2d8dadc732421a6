/*
 * Drives push handling end to end: push broadcasts a message-received intent as the push library
 * would and then lets the looper run, and saved looks up the stored row by its content in the app
 * database. The test checks that starting home stores the device id as the alias. It then checks
 * that each pushed message is stored with its title and extras and is toasted while home is in
 * front. Once home is paused, a message is still stored but no longer toasted.
 */
package com.torranor.elaijiu;

import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.torranor.AppTestBase;
import com.torranor.model.MessageVO;
import com.torranor.util.DBUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    /**
     * The title is fixed, so every message stored through here has the title 通知. Extras may be a
     * JSON text, empty or null, and all three are used below.
     */
    private void push(String message, String extras) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "通知").putExtra(JPushInterface.EXTRA_MESSAGE, message)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
        idle();
    }

    /**
     * Returns the first stored message whose content equals the text exactly, or null if there is
     * none, so each push in a test uses a distinct text.
     */
    private MessageVO saved(String content) {
        for (MessageVO message : DBUtils.getInstance(app).getMessages()) {
            if (content.equals(message.getContent())) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void startRegistersAliasAndMessagesAreSavedAndToastedOnlyInFront() {
        // This is set before home starts because the alias home stores, checked below, equals this
        // device id.
        shadowOf((TelephonyManager) app.getSystemService("phone")).setDeviceId("860000000000099");
        loggedIn();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        DBUtils db = DBUtils.getInstance(app);
        assertEquals("860000000000099", db.queryCfgValueByKey("AliasAndTag"));

        int before = db.getMessages().size();
        push("今日特价", "{\"did\":\"1\"}");
        assertEquals("message : 今日特价\nextras : {\"did\":\"1\"}\n", toast());
        MessageVO saved = saved("今日特价");
        assertEquals("通知", saved.getTitle());
        assertEquals("{\"did\":\"1\"}", saved.getExtras());
        // With empty extras the toast leaves out the extras line altogether.
        push("新品上架", "");
        assertEquals("message : 新品上架\n", toast());

        home.pause();
        int toasts = ShadowToast.shownToastCount();
        push("后台消息", null);
        // While paused, the toast count stays the same, yet the message is still stored, giving
        // three new rows in all.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(before + 3, db.getMessages().size());
        assertNotNull(saved("后台消息"));
    }
}
