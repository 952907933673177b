/*
 * Tests of the detail screen for each kind of Information: the fields it shows, the hit count it
 * raises on the stub, saving for a logged-in user, the redirect when logged out, and the web pages
 * it opens. open passes the entity in the "inf" extra and waits for the detail rows; the server
 * supplies the details by id, since an internship opened with a blank title still shows its
 * company.
 */
package xzb.xiaozhaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import xzb.xiaozhaobao.activity.InfActivity;
import xzb.xiaozhaobao.activity.LoginActvity;
import xzb.xiaozhaobao.activity.WebActivity;
import xzb.xiaozhaobao.entity.Demand;
import xzb.xiaozhaobao.entity.Information;
import xzb.xiaozhaobao.entity.Internship;
import xzb.xiaozhaobao.entity.Recruit;

public class DetailTest extends AppTest {

    private static InfActivity open(Information inf) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfActivity.class).putExtra("inf", inf);
        final InfActivity activity = launch(InfActivity.class, intent);
        final LinearLayout rows = activity.findViewById(R.id.layout_inf);
        // The detail rows arrive asynchronously, so the screen is returned only once some are laid
        // out.
        waitFor(() -> rows.getChildCount() > 0);
        return activity;
    }

    private static int collectIcon(InfActivity inf) {
        // The resource the collect button's background was made from tells the saved icon from the
        // unsaved one.
        return shadowOf(inf.findViewById(R.id.iv_collect).getBackground()).getCreatedFromResId();
    }

    @Test
    public void recruitShowsEveryFieldAndCountsHits() throws Exception {
        InfActivity inf = open(new Recruit(1, "华为技术有限公司", "", ""));
        String shown = texts(inf.findViewById(R.id.layout_parent));
        assertTrue(shown, shown.contains("\n华为技术有限公司\n"));
        assertTrue(shown, shown.contains("\n经营范围\n通信设备研发、生产与销售\n是否经营异常\n否\n"));
        assertTrue(shown, shown.contains("\n其他\n该数据正在努力获取中\n"));
        // A recruit fills 13 detail rows, while jobs and internships below fill 6.
        assertEquals(13, ((LinearLayout) inf.findViewById(R.id.layout_inf)).getChildCount());
        // Opening the screen raises the stub's stored hit count; the test waits for it to reach
        // 51.
        waitFor(() -> stub.find("recruits", "id", 1).getInt("hit") == 51);

        click(inf.getWindow().getDecorView(), R.id.btn_share);
        // Sharing only shows a placeholder toast.
        assertEquals("分享功能即将推出,敬请期待", toast());
        click(inf.getWindow().getDecorView(), R.id.btn_jyw);
        WebActivity web = next(inf, WebActivity.class);
        // The job-site button opens the web screen at the link the stub holds for recruit 1.
        assertEquals("http://jy.scu.example/recruit/1", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void savingFollowsTheServerForLoggedInUser() throws Exception {
        login("student", "123456");
        final InfActivity inf = open(new Demand(2, "阿里巴巴", "", ""));
        assertEquals(6, ((LinearLayout) inf.findViewById(R.id.layout_inf)).getChildCount());
        assertEquals(R.drawable.ic_collect_n, collectIcon(inf));
        View root = inf.getWindow().getDecorView();
        click(root, R.id.btn_collect);
        waitFor(() -> collectIcon(inf) == R.drawable.ic_collect_s);
        // A new screen for the same id reads the saved state from the server and shows the saved
        // icon.
        assertEquals(R.drawable.ic_collect_s, collectIcon(open(new Demand(2, "", "", ""))));
        click(root, R.id.btn_collect);
        waitFor(() -> collectIcon(inf) == R.drawable.ic_collect_n);
        assertEquals(R.drawable.ic_collect_n, collectIcon(open(new Demand(2, "", "", ""))));

        click(root, R.id.btn_jyw);
        // This job has no job-site link, so only a toast appears and no screen starts.
        assertEquals("抱歉，暂未收录该消息的就业网资料", toast());
        InfActivity internship = open(new Internship(2, "", "", ""));
        assertTrue(texts(internship.findViewById(R.id.layout_parent)).contains("\n京东\n"));
        assertEquals(6, ((LinearLayout) internship.findViewById(R.id.layout_inf)).getChildCount());
        assertNull(shadowOf(inf).getNextStartedActivity());
    }

    @Test
    public void savingWithoutLoginGoesToLogin() throws Exception {
        InfActivity inf = open(new Demand(1, "腾讯科技", "", ""));
        click(inf.getWindow().getDecorView(), R.id.btn_collect);
        // Saving while logged out finishes the detail screen and opens login with a toast.
        assertTrue(inf.isFinishing());
        next(inf, LoginActvity.class);
        assertEquals("请先登录", toast());
    }

    @Test
    public void webPageShowsTitleAndUrlAndGoesBack() {
        LoginActvity from = start(LoginActvity.class);
        // startAction only starts the intent; next launches it and checks its target.
        WebActivity.startAction(from, "http://www.scu.example/a", "广告详情");
        WebActivity web = next(from, WebActivity.class);
        assertEquals("广告详情\n", texts(web.findViewById(R.id.tv_title)));
        assertEquals("http://www.scu.example/a", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        click(web.getWindow().getDecorView(), R.id.btn_back);
        assertTrue(web.isFinishing());
    }
}
