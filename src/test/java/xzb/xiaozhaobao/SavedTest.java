/*
 * Robolectric tests of UserInfoActivity, the user's own screen, run against the in-memory server
 * `stub`. Each test starts through openMine, which logs in, saves one hot-list item from its
 * detail screen and opens the own screen, so the list shows a header row and two entries. The
 * helpers row and icon read the list's laid-out children. The tests check what the rows show, and
 * they check edits against the JSON rows that stub.find returns. Because those are the server's
 * live objects, waitFor can poll them until an edit arrives.
 */
package xzb.xiaozhaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xzb.xiaozhaobao.activity.AddZPActivity;
import xzb.xiaozhaobao.activity.InfActivity;
import xzb.xiaozhaobao.activity.ReviseInfActivity;
import xzb.xiaozhaobao.activity.SettingActivity;
import xzb.xiaozhaobao.activity.UserInfoActivity;

public class SavedTest extends AppTest {

    /** Logs in, saves the first hot talk on its detail screen, and opens "my" screen. */
    private UserInfoActivity openMine() throws Exception {
        MainActivity main = login("student", "123456");
        ListView hot = main.findViewById(R.id.list_remen).findViewById(android.R.id.list);
        // The hot list fills in after a reply comes in, so clicking earlier would find an empty
        // adapter; 13 is the count this test expects once loading is done.
        waitFor(() -> hot.getAdapter().getCount() == 13);
        hot.performItemClick(null, 2, 2);
        final InfActivity inf = next(main, InfActivity.class);
        // Collect is pressed only after the loading layer is hidden, so the detail reply, which
        // carries the collect flag, has already arrived.
        waitFor(() -> inf.findViewById(R.id.layout_loading).getVisibility() != View.VISIBLE);
        click(inf.getWindow().getDecorView(), R.id.btn_collect);
        // Waiting for the success toast ensures the saved record exists on the server before the
        // own screen asks for its list.
        waitFor(() -> "操作成功".equals(toast()));
        click(main.getWindow().getDecorView(), R.id.btn_user_inf);
        return loaded(next(main, UserInfoActivity.class));
    }

    /**
     * Returns only once the loading layer is gone, that is, after the screen's requests have
     * replied; relaunched screens use it too, and so does failed.
     */
    private static UserInfoActivity loaded(UserInfoActivity mine) throws Exception {
        waitFor(() -> mine.findViewById(R.id.layout_loading).getVisibility() != View.VISIBLE);
        return mine;
    }

    /**
     * Idles the main looper so pending adapter and layout work runs, then turns the adapter
     * position into a child index by subtracting the first visible position; a position that isn't
     * laid out gives null from getChildAt.
     */
    private static View row(UserInfoActivity mine, int position) {
        ListView list = mine.findViewById(R.id.list_user_inf);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int icon(View row) {
        // Reads, through the Robolectric shadow, the drawable resource id that the row's icon
        // background was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_ic)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void myScreenListsSavedItemsAndOwnEntries() throws Exception {
        UserInfoActivity mine = openMine();
        ListView list = mine.findViewById(R.id.list_user_inf);
        // Three rows: the header, one self-added entry and the talk saved in openMine.
        assertEquals(3, list.getAdapter().getCount());
        View header = row(mine, 0);
        // The back button's label is removed so only the rest of the header is compared.
        assertEquals("设置\n张三\n计算机学院 软件工程\n修改资料\n", texts(header).replace("返回\n", ""));
        // The head image loads asynchronously, and only becomes a BitmapDrawable once the image
        // reply is decoded.
        waitFor(() -> ((ImageView) header.findViewById(R.id.iv_user_head)).getDrawable() instanceof BitmapDrawable);
        // Row 1 is the self-added entry, which carries the demand icon, and row 2 is the saved
        // talk, which carries the recruit icon.
        assertTrue(texts(row(mine, 1)).startsWith("自投公司\n测试工程师\n2026-12-01\n"));
        assertEquals(R.drawable.ic_demand, icon(row(mine, 1)));
        assertTrue(texts(row(mine, 2)).startsWith("华为技术有限公司\n软件开发工程师\n"));
        assertEquals(R.drawable.ic_recruit, icon(row(mine, 2)));

        click(header, R.id.btn_setting);
        next(mine, SettingActivity.class);
        click(header, R.id.btn_revise_inf);
        next(mine, ReviseInfActivity.class);
        // Back must finish the own screen rather than open anything.
        click(header, R.id.btn_back);
        assertTrue(mine.isFinishing());
    }

    @Test
    public void rowEditsAreSavedOnTheServer() throws Exception {
        UserInfoActivity mine = openMine();
        // The switch opens the row's edit area; the row is fetched again afterwards in case the
        // list rebuilt its children.
        click(row(mine, 2), R.id.btn_switch);
        final View row = row(mine, 2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_edit).getVisibility());
        // This is the server's live record for the talk saved in openMine (messageId 1), so the
        // waits below see the server's updates to it.
        final JSONObject record = stub.find("records", "messageId", 1);

        click(row, R.id.tv_TDtime);
        // OK is pressed without changing anything, so the dialog's starting date, which the check
        // below expects to be today, is sent.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_ok);
        LocalDate today = LocalDate.now();
        // The date is built without zero padding, for example 2026-3-5, because the check below
        // compares the server's stored deadline with it as exact text.
        final String day = today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth();
        waitFor(() -> day.equals(record.getString("deadline")));

        click(row, R.id.tv_TDstate);
        // Tapping menu item 3 must store apply_status 3.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) menu.getContentView()).performItemClick(null, 3, 3);
        waitFor(() -> record.getInt("apply_status") == 3);

        click(row, R.id.tv_TDjob);
        View input = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // An empty entry is refused with a toast and no request, and the dialog stays open for the
        // second try.
        type(input, R.id.edit_input, "");
        click(input, R.id.btn_ok);
        assertEquals("内容不能为空", toast());
        type(input, R.id.edit_input, "后端");
        click(input, R.id.btn_ok);
        waitFor(() -> "后端".equals(record.getString("apply_position")));

        // A fresh launch with the same intent reloads everything from the server, so the last
        // check proves the three edits were saved there rather than only drawn; status 3 is
        // expected to show as "已初面".
        UserInfoActivity again = loaded(launch(UserInfoActivity.class, mine.getIntent()));
        click(row(again, 2), R.id.btn_switch);
        assertTrue(texts(row(again, 2)).endsWith("截止日期\n" + day + "\n投递状态\n已初面\n投递岗位\n后端\n"));
    }

    @Test
    public void failedEditsAndLoadsEndTheWait() throws Exception {
        // The server answers code 201 to demand_collect.php, so one of the own screen's loads
        // fails; the list must still show its three rows.
        stub.failing.add("demand_collect.php");
        UserInfoActivity mine = openMine();
        assertEquals("数据加载失败，请检查你的网络状况", toast());
        assertEquals(3, ((ListView) mine.findViewById(R.id.list_user_inf)).getAdapter().getCount());
        click(row(mine, 2), R.id.btn_switch);
        View row = row(mine, 2);
        // The row's text is kept so the end of the test can show that no failed edit changed it.
        String shown = texts(row);
        // From here the app's requests go to another address, and failed expects each edit below
        // to end with the failure toast.
        System.setProperty("xzb.server", "http://127.0.0.1:9");

        click(row, R.id.tv_TDtime);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_ok);
        failed(mine);
        // Menu item 3 is chosen as in the passing test, so only the failing request differs.
        click(row, R.id.tv_TDstate);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 3, 3);
        failed(mine);
        click(row, R.id.tv_TDjob);
        View input = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(input, R.id.edit_input, "后端");
        click(input, R.id.btn_ok);
        failed(mine);
        // The row still shows what it showed before the three failed edits.
        assertEquals(shown, texts(row));
    }

    /**
     * A failed edit must both hide the loading layer and show the failure toast; the toast is then
     * reset so the next check can't pass on this one.
     */
    private static void failed(UserInfoActivity mine) throws Exception {
        loaded(mine);
        assertEquals("操作失败，请检查你的网络状况", toast());
        ShadowToast.reset();
    }

    @Test
    public void ownEntryIsAddedAndListed() throws Exception {
        UserInfoActivity mine = openMine();
        click(mine.getWindow().getDecorView(), R.id.btn_add);
        final AddZPActivity add = next(mine, AddZPActivity.class);
        View root = add.getWindow().getDecorView();
        // Submitting the empty form is refused locally with the company-name toast.
        click(root, R.id.btn_ok);
        assertEquals("请输入公司名称", toast());
        type(root, R.id.edit_company, "小公司");
        type(root, R.id.edit_position, "运营");
        click(root, R.id.tv_deadline);
        // The deadline dialog is accepted with its starting date.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_ok);
        click(root, R.id.btn_ok);
        // The screen finishes only after the server has accepted the entry.
        waitFor(() -> add.isFinishing());
        // add_self.php stores self-added entries with type 3.
        assertEquals(3, stub.find("records", "name", "小公司").getInt("type"));
        UserInfoActivity again = loaded(launch(UserInfoActivity.class, mine.getIntent()));
        // The new entry makes four rows, and it is expected at position 2 with the demand icon
        // like the other self-added entry.
        assertEquals(4, ((ListView) again.findViewById(R.id.list_user_inf)).getAdapter().getCount());
        assertTrue(texts(row(again, 2)).startsWith("小公司\n运营\n"));
        assertEquals(R.drawable.ic_demand, icon(row(again, 2)));
    }
}
