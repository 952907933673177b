/*
 * Robolectric tests of the campus-talk tab of MainActivity. The tab shows a grid of talk places
 * for one date, and btn_switch swaps it for a list of the same talks. btn_qian and btn_hou step
 * the date back or forward by a day, and btn_datapick opens a dialog that pages by month. A
 * further test checks that only the reply for the last day asked for is shown. Each test sets main
 * and root before it calls grid or pick. grid waits for loading to end and then returns the grid's
 * texts, so each step is checked only after its reply has arrived.
 */
package xzb.xiaozhaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import xzb.xiaozhaobao.activity.InfActivity;
import xzb.xiaozhaobao.entity.Information;

public class TalksTest extends AppTest {

    private MainActivity main;
    private View root;

    private String grid() throws Exception {
        waitFor(() -> root.findViewById(R.id.layout_loading).getVisibility() != View.VISIBLE);
        return texts(root.findViewById(R.id.layout_recruit));
    }

    private static String label(LocalDate day) {
        // Unpadded, for example 2026-3-5, which is how the date button is expected to label the
        // day.
        return day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
    }

    /** Opens the date dialog, pages forward by months (through two steps on and one back), taps the day, presses OK. */
    private void pick(int months, int day) throws Exception {
        click(root, R.id.btn_datapick);
        View page = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Runs months + 1 times; the single back press after it leaves the dialog months ahead, so
        // pick(1, d) goes two months on and one back.
        for (int i = 0; i <= months; i++) {
            click(page, R.id.btn_hou);
        }
        click(page, R.id.btn_qian);
        // Two seconds of looper time let the paging animation run before the pager's scroll is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewPager pager = page.findViewById(R.id.vp_data_pick);
        pager.computeScroll(); // ends the page scroll, as drawing a frame would
        pager.computeScroll();
        GridView grid = null;
        // The page on screen is the child whose left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                grid = (GridView) pager.getChildAt(i);
            }
        }
        // The search runs from the last cell so that a same-numbered day of the previous month,
        // shown at the grid's start, is not chosen.
        int position = grid.getAdapter().getCount() - 1;
        while (!String.valueOf(day).equals(grid.getAdapter().getItem(position))) {
            position--;
        }
        // A view is built for the cell because the grid may not have laid out its children.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        click(page, R.id.btn_ok);
    }

    @Test
    public void talksOfADayByPlaceAndTimeOfDay() throws Exception {
        main = start(MainActivity.class);
        root = main.getWindow().getDecorView();
        click(root, R.id.tab_xj);
        String grid = grid();
        // Each place is followed by its time-slot cells, and an empty slot gives an empty line.
        assertTrue(grid, grid.contains("一教A101\n华为技术有限公司\n中国银行四川分行\n\n\n"));
        assertTrue(grid, grid.contains("综合楼B203\n\n\n\n字节跳动\n"));
        TextView evening = null;
        // The touchable cells of the grid are searched for the one that reads 字节跳动; tapping it
        // must open the detail screen for talk id 3.
        for (View v : root.findViewById(R.id.layout_recruit).getTouchables()) {
            if (((TextView) v).getText().equals("字节跳动")) {
                evening = (TextView) v;
            }
        }
        evening.performClick();
        assertEquals(3, ((Information) next(main, InfActivity.class).getIntent().getSerializableExtra("inf")).getId());
        // The list view of the same day must hold the same three talks; tapping row 1 must open
        // talk id 2.
        click(root, R.id.btn_switch);
        ListView list = root.findViewById(R.id.list_xj);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("中国银行四川分行\n一教A101\n13:30\n", texts(list.getAdapter().getView(1, null, list)));
        list.performItemClick(null, 1, 1);
        assertEquals(2, ((Information) next(main, InfActivity.class).getIntent().getSerializableExtra("inf")).getId());
        click(root, R.id.btn_switch);
        assertTrue(root.findViewById(R.id.layout_recruit).isShown());

        LocalDate today = LocalDate.now();
        // One day forward and then two days back leaves the screen on yesterday, and grid waits
        // out each load in between.
        click(root, R.id.btn_hou);
        assertEquals(label(today.plusDays(1)) + "\n", texts(root.findViewById(R.id.btn_datapick)));
        assertEquals("综合楼B203\n\n\n国家电网四川公司\n\n", grid());
        click(root, R.id.btn_qian);
        grid();
        click(root, R.id.btn_qian);
        assertEquals("一教A101\n成都银行\n\n\n\n", grid());

        // Counted from yesterday, the day now shown, one month on, and then moved to that month's
        // last day. For example, today 2026-01-31 gives 2026-01-30, then 2026-02-28 because
        // plusMonths clamps, and 28 is already that month's last day.
        LocalDate end = today.minusDays(1).plusMonths(1);
        end = end.withDayOfMonth(end.lengthOfMonth());
        pick(1, end.getDayOfMonth());
        assertEquals(label(end) + "\n", texts(root.findViewById(R.id.btn_datapick)));
        // No talks on that day, so the grid texts are empty and the list is empty too.
        assertEquals("", grid());
        assertEquals(0, list.getAdapter().getCount());
        // One step forward from a month's last day must roll over into the next month.
        click(root, R.id.btn_hou);
        assertEquals(label(end.plusDays(1)) + "\n", texts(root.findViewById(R.id.btn_datapick)));
    }

    @Test
    public void onlyTheLastDayAskedForIsShown() throws Exception {
        main = start(MainActivity.class);
        root = main.getWindow().getDecorView();
        click(root, R.id.tab_xj);
        String today = grid();
        click(root, R.id.btn_switch);
        ListView list = root.findViewById(R.id.list_xj);
        // With the latch closed, the server holds every reply, so the forward and back requests
        // are both pending.
        stub.gate = new CountDownLatch(1);
        click(root, R.id.btn_hou);
        click(root, R.id.btn_qian);
        // The list is expected to empty as soon as a new day is asked for, before any reply.
        waitFor(() -> list.getChildCount() == 0);
        // Both replies are released together and may come in either order, yet the screen must
        // show today's talks, the last day asked for.
        stub.gate.countDown();
        click(root, R.id.btn_switch);
        assertEquals(today, grid());
        assertEquals(3, list.getAdapter().getCount());

        // Requests now go to another address, and the next day's load is expected to end with the
        // timeout toast.
        System.setProperty("xzb.server", "http://127.0.0.1:9");
        click(root, R.id.btn_hou);
        grid();
        assertEquals("连接超时，请检查你的网络状态", toast());
    }
}
