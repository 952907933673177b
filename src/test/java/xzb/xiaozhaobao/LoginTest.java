/*
 * Tests of the login screen: a successful login loads the user into the Controller and keeps the
 * account but not the password; empty fields, unknown accounts, wrong passwords and unreachable
 * servers each stay on the screen with a toast; browsing enters the main screen logged out.
 */
package xzb.xiaozhaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import xzb.xiaozhaobao.activity.LoginActvity;
import xzb.xiaozhaobao.entity.User;

public class LoginTest extends AppTest {

    @Test
    public void loginOpensMainScreenAndRemembersAccount() throws Exception {
        login("student", "123456");
        User user = Controller.getInstance(null).getUser();
        assertTrue(Controller.getInstance(null).getIsLogin());
        assertEquals(1, user.getId());
        assertEquals("张三", user.getName());
        assertEquals("计算机学院", user.getAcademy());
        // No password is stored under "LastPw" in the preferences.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("XZB", 0).contains("LastPw"));
        LoginActvity again = start(LoginActvity.class);
        // A new login screen is prefilled with the last account.
        assertEquals("student", ((EditText) again.findViewById(R.id.edit_id)).getText().toString());
    }

    @Test
    public void badInputAndServerRefusalsStayWithToast() throws Exception {
        final LoginActvity login = start(LoginActvity.class);
        View root = login.getWindow().getDecorView();
        click(root, R.id.btn_login);
        // Both checks are local, so each toast is immediate; the account is checked before the
        // password.
        assertEquals("请输入账号", toast());
        type(root, R.id.edit_id, "nobody");
        click(root, R.id.btn_login);
        assertEquals("请输入密码", toast());
        type(root, R.id.edit_pw, "123456");
        click(root, R.id.btn_login);
        waitFor(() -> "用户名不存在".equals(toast()));
        type(root, R.id.edit_id, "student");
        type(root, R.id.edit_pw, "wrong");
        click(root, R.id.btn_login);
        waitFor(() -> "密码错误".equals(toast()));
        // Nothing of the stub listens on this local port, and because rewriteUrl reads the
        // property on every request, the next login fails at once.
        System.setProperty("xzb.server", "http://127.0.0.1:9");
        click(root, R.id.btn_login);
        waitFor(() -> "链接超时，请检测你的网络状态".equals(toast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(Controller.getInstance(login).getIsLogin());
    }

    @Test
    public void browsingOpensMainScreenLoggedOut() {
        LoginActvity login = start(LoginActvity.class);
        // Browsing enters the main screen without logging in.
        click(login.getWindow().getDecorView(), R.id.btn_travel);
        next(login, MainActivity.class);
        assertFalse(Controller.getInstance(null).getIsLogin());
        assertNull(Controller.getInstance(null).getUser());
    }
}
