/*
 * Tests of the recruitment tab: its pager holds an internship page and a job page, the job tab
 * changes colour with the page, rows open details, a pull reloads from the stub, a failed load
 * shows a toast, and search matches entries. openJobs waits until the Controller holds both lists,
 * two internships and three jobs.
 */
package xzb.xiaozhaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import xzb.xiaozhaobao.activity.InfActivity;
import xzb.xiaozhaobao.activity.SearchActivity;
import xzb.xiaozhaobao.entity.Information;

public class JobsTest extends AppTest {

    private MainActivity openJobs() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.tab_zp);
        final Controller controller = Controller.getInstance(null);
        // Opening the tab loads both lists into the Controller; their sizes show the loads
        // finished.
        waitFor(() -> controller.getInternship_list().size() == 2 && controller.getDemand_list().size() == 3);
        return main;
    }

    @Test
    public void internshipsAndJobsInTwoPages() throws Exception {
        MainActivity main = openJobs();
        View root = main.getWindow().getDecorView();
        ViewPager pager = root.findViewById(R.id.vp_zhaoping);
        TextView jiuye = root.findViewById(R.id.tab_jiuye);
        assertEquals(0, pager.getCurrentItem());
        final ListView internships = ((PullToRefreshListView) pager.getChildAt(0)).getRefreshableView();
        // Position 1 is the first entry, since position 0 is the refresh header.
        assertEquals("美团\n前端开发实习生\n2026-12-02\n", texts(internships.getAdapter().getView(1, null, internships)));
        click(root, R.id.tab_jiuye);
        assertEquals(1, pager.getCurrentItem());
        // The job tab's text turns yellow while its page is shown and white again once the pager
        // leaves it.
        assertEquals(main.getResources().getColor(R.color.yellow), jiuye.getCurrentTextColor());
        ListView demands = ((PullToRefreshListView) pager.getChildAt(1)).getRefreshableView();
        View row = demands.getAdapter().getView(3, null, demands);
        // This job has an empty second field and no hint, so texts gives an empty line there.
        assertEquals("四川航空\n\n2026-12-01\n", texts(row));
        assertEquals(R.drawable.ic_demand, shadowOf(row.findViewById(R.id.iv_ic).getBackground()).getCreatedFromResId());
        // Position 2 is the second job.
        demands.performItemClick(null, 2, 2);
        Information inf = (Information) next(main, InfActivity.class).getIntent().getSerializableExtra("inf");
        assertEquals("阿里巴巴", inf.getTitle());
        pager.setCurrentItem(0);
        assertEquals(Color.WHITE, jiuye.getCurrentTextColor());
        // Editing the stub's record, then pulling, shows the list reloads from the server.
        stub.find("internships", "id", 1).put("position", "测试实习生");
        pull((PullToRefreshListView) pager.getChildAt(0));
        waitFor(() -> texts(internships.getAdapter().getView(1, null, internships)).contains("测试实习生"));

        // Job requests now fail, so opening the tab again leads to the failure toast.
        stub.failing.add("demand.php");
        openJobs();
        waitFor(() -> "操作失败，请检查你的网络环境".equals(toast()));
    }

    @Test
    public void searchFindsCompaniesAndPositions() throws Exception {
        MainActivity main = openJobs();
        click(main.getWindow().getDecorView(), R.id.btn_search);
        SearchActivity search = next(main, SearchActivity.class);
        View root = search.getWindow().getDecorView();
        click(root, R.id.btn_search);
        // An empty keyword is refused locally, so the toast is immediate.
        assertEquals("请输入搜索关键字", toast());
        ListView list = root.findViewById(R.id.list_search);
        type(root, R.id.edit_input, "开发");
        click(root, R.id.btn_search);
        // The keyword matches three entries across both lists.
        assertEquals(3, list.getAdapter().getCount());
        type(root, R.id.edit_input, "京东");
        click(root, R.id.btn_search);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).startsWith("京东\n算法实习生"));
        list.performItemClick(null, 0, 0);
        // The result row opens details for the entry with the same id.
        assertEquals(2, ((Information) next(search, InfActivity.class).getIntent().getSerializableExtra("inf")).getId());
    }
}
