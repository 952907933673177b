package xzb.xiaozhaobao;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;

import java.util.List;

import org.junit.Test;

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

    private static void assertShown(MainActivity main, Class<?> type) {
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
