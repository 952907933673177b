/*
 * Tests of the main screen: each tab click leaves exactly one fragment visible, of that tab's
 * class, and replies that arrive after the screen is destroyed must produce no toast. The second
 * test sets every list request to fail and holds the stub's replies until the activity is gone.
 */
package xzb.xiaozhaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import xzb.xiaozhaobao.fragment.RMFragment;
import xzb.xiaozhaobao.fragment.XJFragment;
import xzb.xiaozhaobao.fragment.ZPFragment;

public class MainTest extends AppTest {

    @Test
    public void tabsShowTheirFragments() {
        MainActivity main = start(MainActivity.class);
        View root = main.getWindow().getDecorView();
        assertEquals("热门\n宣讲\n招聘\n", texts((View) root.findViewById(R.id.tab_rm).getParent()));
        assertShown(main, RMFragment.class);
        click(root, R.id.tab_xj);
        assertShown(main, XJFragment.class);
        click(root, R.id.tab_zp);
        assertShown(main, ZPFragment.class);
        click(root, R.id.tab_rm);
        assertShown(main, RMFragment.class);
    }

    @Test
    public void repliesAfterLeavingAreDropped() throws Exception {
        // Each of these four requests would otherwise end in a failure toast.
        stub.failing.addAll(Arrays.asList("hot_home.php", "recruit_date.php", "demand.php", "internship.php"));
        stub.gate = new CountDownLatch(1);
        // setup runs the whole lifecycle from create to resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        click(root, R.id.tab_xj);
        click(root, R.id.tab_zp);
        controller.pause().stop().destroy();
        // Released only after destroy, so the failure replies arrive after the screen is gone.
        stub.gate.countDown();
        // A second of running the looper gives late replies time to post a toast; waitFor is not
        // used since nothing should happen.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNull(toast());
    }

    private static void assertShown(MainActivity main, Class<?> type) {
        // Every visible fragment is counted and must be of the expected class, and exactly one may
        // be visible.
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        int shown = 0;
        for (Fragment fragment : fragments) {
            if (fragment.isVisible()) {
                shown++;
                assertEquals(type, fragment.getClass());
            }
        }
        assertEquals(1, shown);
    }
}
