/*
 * Tests of the hot list on the main screen: ordering of the entries, the ad banner and its clicks,
 * which rows open details, the redirect of the logged-out user screen, and refreshing by a pull,
 * including a failed one. Adapter positions count the refresh header at 0, the ad row at 1 and the
 * footer at 12.
 */
package xzb.xiaozhaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;

import xzb.xiaozhaobao.activity.InfActivity;
import xzb.xiaozhaobao.activity.LoginActvity;
import xzb.xiaozhaobao.activity.UserInfoActivity;
import xzb.xiaozhaobao.activity.WebActivity;
import xzb.xiaozhaobao.entity.Information;
import xzb.xiaozhaobao.view.MyBanner;

public class HotListTest extends AppTest {

    @Test
    public void hotListShowsHottestEntriesAndAds() throws Exception {
        MainActivity main = start(MainActivity.class);
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.list_remen)).getRefreshableView();
        // refresh header, ad row, 5 talks, 3 jobs, 2 internships, footer
        waitFor(() -> list.getAdapter().getCount() == 13);
        // recruits, then jobs, then internships, each by hits
        assertTrue(row(list, 2).startsWith("华为技术有限公司\n一教A101\n"));
        assertTrue(row(list, 3).startsWith("字节跳动\n"));
        // Five talks fill positions 2 to 6, so the first job is at 7 and the first internship at
        // 10.
        assertEquals("腾讯科技\n后台开发工程师\n2026-11-20\n热门就业\n", row(list, 7));
        assertEquals("京东\n算法实习生\n2026-12-05\n热门实习\n", row(list, 10));
        View jobRow = list.getAdapter().getView(7, null, list);
        // Job rows use the same icon as the jobs page.
        assertEquals(R.drawable.ic_demand, shadowOf(jobRow.findViewById(R.id.iv_remenlist_ic).getBackground()).getCreatedFromResId());

        final View header = list.getAdapter().getView(1, null, list);
        MyBanner banner = header.findViewById(R.id.banner_adv);
        assertEquals(2, banner.getChildCount());
        final ImageView ad1 = header.findViewById(R.id.iv_ad1);
        // Both ad images load asynchronously from the stub, so the wait lasts until each holds a
        // bitmap.
        waitFor(() -> ad1.getDrawable() instanceof BitmapDrawable
                && ((ImageView) header.findViewById(R.id.iv_ad2)).getDrawable() instanceof BitmapDrawable);
        // getView above builds detached copies; the banner on screen is found among the attached
        // children by subtracting the first visible position, and only that one flips.
        MyBanner shown = list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.banner_adv);
        assertTrue(shown.isFlipping());
        ad1.performClick();
        // Clicking an ad opens the web screen at that ad's link.
        WebActivity web = next(main, WebActivity.class);
        assertEquals("http://www.scu.example/ad/1", shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Clicking the ad row itself starts nothing.
        list.performItemClick(header, 1, 1);
        assertNull(shadowOf(main).getNextStartedActivity());
        list.performItemClick(null, 3, 3);
        InfActivity inf = next(main, InfActivity.class);
        assertEquals(3, ((Information) inf.getIntent().getSerializableExtra("inf")).getId());
        assertEquals(3, ((Information) list.getItemAtPosition(3)).getId());
        // Position 11 is the second internship.
        assertEquals("美团", ((Information) list.getItemAtPosition(11)).getTitle());

        click(main.getWindow().getDecorView(), R.id.btn_user_inf);
        UserInfoActivity user = next(main, UserInfoActivity.class);
        // The user screen finishes at once when nobody is logged in and opens login.
        assertTrue(user.isFinishing());
        next(user, LoginActvity.class);
        assertEquals("请先登录", toast());
    }

    @Test
    public void pullingRefreshesTheHotList() throws Exception {
        MainActivity main = start(MainActivity.class);
        PullToRefreshListView pull = main.findViewById(R.id.list_remen);
        final ListView list = pull.getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() == 13);
        // Raising internship 1's hits to 100 should move it to the head of the internship rows
        // after a refresh.
        stub.find("internships", "id", 1).put("hit", 100);
        pull(pull);
        waitFor(() -> list.getAdapter().getCount() == 13 && row(list, 10).startsWith("美团"));
    }

    @Test
    public void failedRefreshEndsThePull() throws Exception {
        MainActivity main = start(MainActivity.class);
        final PullToRefreshListView pull = main.findViewById(R.id.list_remen);
        final ListView list = pull.getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() == 13);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Every hot list request to the stub now fails.
        stub.failing.add("hot_home.php");
        pull(pull);
        waitFor(() -> "加载信息失败，请检查你的网络环境".equals(toast()));
        // A failed refresh must still end the pull's refreshing state.
        assertFalse(pull.isRefreshing());
    }

    private static String row(ListView list, int position) {
        // A new row view is built for the position, so rows off screen can be read too.
        return texts(list.getAdapter().getView(position, null, list));
    }
}
