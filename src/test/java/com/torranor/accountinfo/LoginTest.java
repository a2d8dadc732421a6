/*
 * Tests logging in, registering and changing the password against the stub server. Logging in from
 * the intro screen stores the seed profile, closes the intro, and lets home load its data and user
 * line. The login form checks phone, then password, and refuses a wrong password without storing
 * anything. A newly registered phone logs in as user 2, a taken phone cannot register, and after a
 * password change only the new password works. When a background re-check of the stored login is
 * refused, preferences and the cart are cleared and the intro screen opens.
 */
package com.torranor.accountinfo;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.torranor.AppTestBase;
import com.torranor.database.appDao;
import com.torranor.elaijiu.MainActivity;
import com.torranor.elaijiu.R;
import com.torranor.util.Tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    @Test
    public void loginFromIntroStoresProfileAndHomeLoads() {
        MainActivity home = launch(MainActivity.class);
        // Advancing 500 ms of looper time lets home, with no stored login, start the intro screen.
        later(500);
        LoginIntroView intro = open(LoginIntroView.class);
        LoginView login = logIn(intro, "13800000000", "123456");
        waitFor(login::isFinishing);
        assertEquals("1", prefs().getString("userid", null));
        assertEquals("示例贸易公司", prefs().getString("company", null));
        // The login result makes the intro finish too, before its own result reaches home.
        back(intro, login);
        assertTrue(intro.isFinishing());
        back(home, intro);
        // Home reloads once the login result arrives; the loading view hides when the load is
        // done.
        waitFor(() -> home.findViewById(R.id.loadingview).getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.nodataview).getVisibility());
        assertEquals("张三 先生（金卡会员）", text(home, R.id.userleftinfo));
    }

    @Test
    public void loginChecksFieldsInOrderAndBackLeavesIntroOpen() {
        LoginIntroView intro = launch(LoginIntroView.class);
        // Empty phone, so logIn skips the click and the checks below drive the form.
        LoginView login = logIn(intro, "", "");
        EditText phone = login.findViewById(R.id.username), password = login.findViewById(R.id.password);
        // Focus starts on password, so the check is seen moving it to the phone field.
        password.requestFocus();
        click(login, "登录");
        assertTrue(phone.isFocused());
        assertNull(toast());
        type(login, "12345", "1");
        click(login, "登录");
        assertEquals("请输入正确的手机号码", toast());
        // A five-character password fails the length check.
        type(login, "13800000000", "12345");
        click(login, "登录");
        assertEquals("请输入6位以上密码", toast());
        assertTrue(password.isFocused());
        type(login, "13800000000", "654321");
        click(login, "登录");
        // Earlier toasts keep toast() non-null, so the prefix can be polled.
        waitFor(() -> toast().startsWith("登录失败"));
        assertEquals("登录失败！请检查用户名或密码是否正确！", toast());
        assertFalse(login.isFinishing());
        assertNull(prefs().getString("userid", null));
        // Back on the login form; its result reaches the intro, which stays open because no login
        // happened.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back(intro, login);
        assertFalse(intro.isFinishing());
    }

    @Test
    public void registeredPhoneCanLogIn() {
        LoginIntroView intro = launch(LoginIntroView.class);
        intro.findViewById(R.id.registerbtn).performClick();
        RegisterView register = open(RegisterView.class);
        type(register, "13911112222", "abcdef");
        register.findViewById(R.id.registerbtn).performClick();
        waitFor(register::isFinishing);
        assertEquals("注册成功", toast());
        // The new phone gets user id 2, after the seed user's 1.
        waitFor(logIn(intro, "13911112222", "abcdef")::isFinishing);
        assertEquals("13911112222", prefs().getString("username", null));
        assertEquals("2", prefs().getString("userid", null));
    }

    @Test
    public void registerRefusesTakenPhone() throws Exception {
        RegisterView register = launch(RegisterView.class);
        type(register, "13800000000", "abcdef");
        register.findViewById(R.id.registerbtn).performClick();
        waitFor(() -> "注册失败".equals(toast()));
        assertFalse(register.isFinishing());
        synchronized (state()) {
            // Still only the seed user on the server.
            assertEquals(1, state().getJSONArray("users").length());
        }
    }

    @Test
    public void changedPasswordLogsInAndOldDoesNot() {
        LoginView login = launch(LoginView.class);
        click(login, "忘记密码？");
        FindPasswordController find = open(FindPasswordController.class);
        type(find, "13800000000", "newpass1");
        find.findViewById(R.id.comfirmbtn).performClick();
        waitFor(find::isFinishing);
        assertEquals("密码修改成功", toast());
        type(login, "13800000000", "123456");
        click(login, "登录");
        waitFor(() -> toast().startsWith("登录失败"));
        type(login, "13800000000", "newpass1");
        click(login, "登录");
        waitFor(login::isFinishing);
        assertEquals("1", prefs().getString("userid", null));
    }

    @Test
    public void reCheckRefreshesProfileAndRefusedOneLogsOut() throws Exception {
        loggedIn();
        MainActivity home = launch(MainActivity.class);
        // Waits until home's re-check has stored the server's address in place of the seeded one.
        waitFor(() -> prefs().getString("address", "").equals("温岭市太平街道示例路8号"));
        // Puts a row in the cart so the logout can be seen clearing it.
        new appDao(app).insertToMyCart(new String[]{"3", "1", "upload/p1.png", "干红葡萄酒", "128.00", "98.00",
                "1704067200", "1", "SP001", "瓶", "750ml", "5|1"});
        synchronized (state()) {
            // Changing the server's stored password hash makes the stored login fail the next
            // re-check.
            state().getJSONArray("users").getJSONObject(0).put("password", Tools.MD5("other1"));
        }
        ((AbPullToRefreshView) home.findViewById(R.id.homeMainView)).headerRefreshing();
        // All preferences cleared means the user was logged out.
        waitFor(() -> prefs().getAll().isEmpty());
        assertEquals("帐号验证失败！请重新登录", toast());
        assertEquals(0, new appDao(app).getCartNumber(null));
        open(LoginIntroView.class);
    }

    private LoginView logIn(LoginIntroView intro, String phone, String password) {
        intro.findViewById(R.id.loginbtn).performClick();
        LoginView login = open(LoginView.class);
        type(login, phone, password);
        // With an empty phone, submitting is left to the caller.
        if (!phone.isEmpty()) {
            click(login, "登录");
        }
        return login;
    }

    private void type(Activity screen, String phone, String password) {
        type(screen, R.id.username, phone);
        type(screen, R.id.password, password);
    }

    private void click(Activity screen, String text) {
        assertTrue(click(focused(screen).getWindow().getDecorView(), text));
        idle();
    }

    /**
     * Depth-first search of the view tree; the first clickable TextView with exactly this text is
     * clicked, and its performClick result is returned.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && view.isClickable() && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
