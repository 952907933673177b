/*
 * Robolectric tests of account flows driven through the real screens against the stub server:
 * registering, resetting a forgotten password, editing the profile and logging out. Each test uses
 * the AppTest helpers to type and click, then waits for asynchronous server replies by watching
 * the latest toast or whether a screen is finishing. Expected values follow the stub's seeded
 * account "student" with password "123456" and user id 1.
 */
package xzb.xiaozhaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import xzb.xiaozhaobao.activity.ForgetPwActivity;
import xzb.xiaozhaobao.activity.LoginActvity;
import xzb.xiaozhaobao.activity.RegisterActivity;
import xzb.xiaozhaobao.activity.ReviseInfActivity;
import xzb.xiaozhaobao.activity.SettingActivity;
import xzb.xiaozhaobao.activity.UserInfoActivity;
import xzb.xiaozhaobao.entity.User;

public class AccountTest extends AppTest {

    @Test
    public void registeredAccountComesBackToLogin() throws Exception {
        LoginActvity login = start(LoginActvity.class);
        click(login.getWindow().getDecorView(), R.id.btn_register);
        // The captured request supplies both the intent that launches the register screen and the
        // intent matched when the result is handed back below.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        final RegisterActivity register = launch(RegisterActivity.class, request.intent);
        View root = register.getWindow().getDecorView();
        type(root, R.id.edit_id, "student");
        type(root, R.id.edit_pw, "secret");
        click(root, R.id.btn_register);
        // With the email empty the check is local, so the toast is already there without waiting.
        assertEquals("请填写完整的注册信息", toast());
        type(root, R.id.edit_email, "a@scu.edu.cn");
        click(root, R.id.btn_register);
        // "student" already exists on the stub, and that refusal comes back asynchronously, hence
        // waitFor.
        waitFor(() -> "该账号已被注册".equals(toast()));
        type(root, R.id.edit_id, "freshman");
        click(root, R.id.btn_register);
        waitFor(() -> register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Robolectric does not deliver activity results by itself; handing the result intent back
        // is what fills the login screen's account field.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals("freshman", ((EditText) login.findViewById(R.id.edit_id)).getText().toString());
        // Logging in with the registered password shows the stub stored the new account.
        login("freshman", "secret");
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        LoginActvity login = start(LoginActvity.class);
        click(login.getWindow().getDecorView(), R.id.btn_forget_pw);
        final ForgetPwActivity forget = next(login, ForgetPwActivity.class);
        View root = forget.getWindow().getDecorView();
        type(root, R.id.edit_id, "student");
        type(root, R.id.edit_email, "other@scu.edu.cn");
        type(root, R.id.edit_pw, "newpass");
        click(root, R.id.btn_ok);
        // A mismatched email is refused by the server and leaves the old password in place.
        waitFor(() -> "账号与注册邮箱不匹配".equals(toast()));
        type(root, R.id.edit_email, "student@scu.edu.cn");
        click(root, R.id.btn_ok);
        waitFor(() -> forget.isFinishing());
        login("student", "newpass");
        // A fresh login screen keeps the prefilled account, so only the old password is typed, and
        // the server must now reject it.
        final LoginActvity old = start(LoginActvity.class);
        type(old.getWindow().getDecorView(), R.id.edit_pw, "123456");
        click(old.getWindow().getDecorView(), R.id.btn_login);
        waitFor(() -> "密码错误".equals(toast()));
    }

    @Test
    public void profileChangesReachServerAndHeader() throws Exception {
        login("student", "123456");
        final ReviseInfActivity revise = start(ReviseInfActivity.class);
        View root = revise.getWindow().getDecorView();
        // texts returns each row's text, or its hint when empty, one per line, ending with the
        // save button's text.
        assertEquals("姓名：张三\n性别：男\n籍贯：四川\n学院：计算机学院\n专业：软件工程\n邮箱：student@scu.edu.cn\n保存\n",
                texts((View) root.findViewById(R.id.btn_ok).getParent()));
        click(root, R.id.tv_userName);
        // Each profile row opens a dialog, read back through the latest dialog Robolectric
        // recorded.
        View input = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(input, R.id.edit_input, "李四");
        click(input, R.id.btn_ok);
        click(root, R.id.tv_sex);
        View select = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((ListView) select.findViewById(R.id.list_select)).performItemClick(null, 1, 1);
        click(select, R.id.btn_ok);
        click(root, R.id.tv_native_place);
        select = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((ListView) select.findViewById(R.id.list_select)).performItemClick(null, 0, 0);
        click(select, R.id.btn_ok);
        click(root, R.id.btn_ok);
        waitFor(() -> revise.isFinishing());

        // The stub's stored record must carry the three edits, while the untouched academy keeps
        // its value.
        JSONObject saved = stub.find("users", "id", 1);
        assertEquals("李四 女 北京", saved.getString("name") + " " + saved.getString("sex") + " " + saved.getString("native_place"));
        assertEquals("计算机学院", saved.getString("academy"));
        // The in-memory user in the Controller is updated too, not only the server copy.
        User user = Controller.getInstance(null).getUser();
        assertEquals("李四 女 北京", user.getName() + " " + user.getSex() + " " + user.getNative_place());
        final UserInfoActivity mine = start(UserInfoActivity.class);
        final ListView list = mine.findViewById(R.id.list_user_inf);
        // The user list fills asynchronously, so the test waits for its first row.
        waitFor(() -> list.getChildCount() > 0);
        assertTrue(texts(list.getChildAt(0)).contains("李四\n计算机学院 软件工程\n"));
        // Logging in again reloads the user from the server, so the edited name must come back
        // from there.
        login("student", "123456");
        assertEquals("李四", Controller.getInstance(null).getUser().getName());
    }

    @Test
    public void logOutAsksThenLeavesLoggedOut() throws Exception {
        login("student", "123456");
        SettingActivity setting = start(SettingActivity.class);
        View root = setting.getWindow().getDecorView();
        click(root, R.id.btn_logout);
        // Cancelling leaves the user logged in and starts no screen.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_cancel);
        assertTrue(Controller.getInstance(null).getIsLogin());
        assertNull(shadowOf(setting).getNextStartedActivity());
        click(root, R.id.btn_logout);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_ok);
        assertFalse(Controller.getInstance(null).getIsLogin());
        assertNull(Controller.getInstance(null).getUser());
        // The stored isLogin flag must be false; the default of true means a missing key would
        // also fail the check.
        assertFalse(setting.getSharedPreferences("XZB", Context.MODE_PRIVATE).getBoolean("isLogin", true));
        assertTrue(setting.isFinishing());
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActvity.class.getName(), intent.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the login screen replace the whole task.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
