/*
 * Tests the account-info screen against the stub server with the seed user logged in. Editing
 * name, sex, company and address, then saving, updates both the screen header and the server's
 * user record. The screen's buttons start the password and address screens. Saving checks the
 * fields in order and focuses or prompts for the first empty one. A save for an unknown user id
 * fails and leaves the stored and shown profile unchanged, and the password screen refuses a phone
 * with no account.
 */
package com.torranor.accountinfo;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torranor.AppTestBase;
import com.torranor.elaijiu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountInfoTest extends AppTestBase {
    /**
     * Set by open, which each test calls first.
     */
    private AccountInfoView info;

    @Test
    public void editedInfoReachesServerAndScreenOpensPasswordAndAddresses() throws Exception {
        open();
        assertEquals("张三 13800000000（金卡会员）", text(R.id.nameview));
        assertEquals("示例贸易公司", text(R.id.subinfo));
        assertEquals("先生", text(R.id.sex));
        set(R.id.realname, "李四");
        tap(info.findViewById(R.id.sex));
        // Picks item 1 of the sex dialog; the server record below then holds sex 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        set(R.id.company, "新华贸易");
        set(R.id.address2, "解放路2号");
        save();
        waitFor(() -> "资料修改成功".equals(toast()));
        assertEquals("李四 13800000000（金卡会员）", text(R.id.nameview));
        assertEquals("新华贸易", text(R.id.subinfo));
        synchronized (state()) {
            JSONObject user = state().getJSONArray("users").getJSONObject(0);
            assertEquals("李四 1 新华贸易 解放路2号", user.getString("alias") + " " + user.getString("sex") + " "
                    + user.getString("company") + " " + user.getString("address"));
        }
        tap(info.findViewById(R.id.changepasswordbtn));
        open(FindPasswordController.class);
        tap(info.findViewById(R.id.addressadminbtn));
        open(AddressListView.class);
    }

    @Test
    public void fieldsCheckedInOrderAndRefusalKeepsOldInfo() throws Exception {
        open();
        EditText name = info.findViewById(R.id.realname), company = info.findViewById(R.id.company),
                address = info.findViewById(R.id.address2);
        // Sex is cleared too, so the first save after a name is entered must open the sex picker
        // instead of moving on.
        for (int id : new int[]{R.id.realname, R.id.sex, R.id.company, R.id.address2}) {
            set(id, "");
        }
        // Focus starts on company, so the check below shows save moving focus to the empty name
        // field.
        company.requestFocus();
        save();
        assertTrue(name.isFocused());
        set(R.id.realname, "李四");
        save();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        shadowOf(picker).clickOnItem(0);
        assertEquals("先生", text(R.id.sex));
        save();
        assertTrue(company.isFocused());
        set(R.id.company, "新华贸易");
        save();
        assertTrue(address.isFocused());
        // No toast so far, because each refusal until now was shown through focus or the picker.
        assertNull(toast());
        set(R.id.address2, "解放路2号");
        // A user id the server has no record for, so the save is refused.
        prefs().edit().putString("userid", "99").commit();
        save();
        waitFor(() -> "资料修改失败！请重试".equals(toast()));
        assertEquals("张三 13800000000（金卡会员）", text(R.id.nameview));
        assertEquals("张三", prefs().getString("alias", null));
        synchronized (state()) {
            assertEquals("张三", state().getJSONArray("users").getJSONObject(0).getString("alias"));
        }
    }

    @Test
    public void passwordChangeRefusesUnknownPhoneAndKeepsStoredLogin() {
        open();
        tap(info.findViewById(R.id.changepasswordbtn));
        FindPasswordController find = open(FindPasswordController.class);
        type(find, R.id.username, "13911112222");
        type(find, R.id.password, "newpass1");
        find.findViewById(R.id.comfirmbtn).performClick();
        waitFor(() -> "密码修改失败".equals(toast()));
        assertFalse(find.isFinishing());
        type(find, R.id.username, "13800000000");
        find.findViewById(R.id.comfirmbtn).performClick();
        waitFor(find::isFinishing);
        // After a successful change, the new password is written to the stored login.
        assertEquals("newpass1", prefs().getString("password", null));
    }

    private void open() {
        loggedIn();
        info = launch(AccountInfoView.class);
    }

    private String text(int id) {
        return text(info, id);
    }

    private void set(int id, String text) {
        type(info, id, text);
    }

    private void save() {
        // Save is reached by position: it is the sibling just before the change-password button in
        // the same parent.
        View row = info.findViewById(R.id.changepasswordbtn);
        ViewGroup column = (ViewGroup) row.getParent();
        tap(column.getChildAt(column.indexOfChild(row) - 1));
    }

    private void tap(View view) {
        // Focus is set before every tap, and idle afterwards runs work the click posted.
        focused(info);
        view.performClick();
        idle();
    }
}
