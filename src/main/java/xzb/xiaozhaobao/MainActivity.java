/*
 * Main screen with three tabs, each tied to the fragment at the same array index. Tapping a tab
 * label hides the previous fragment, shows the chosen one (adding it into layout_main the first
 * time) and recolors the labels. The fragments are created once in initData and kept for the
 * activity's life, so switching tabs keeps each one.
 */
package xzb.xiaozhaobao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import xzb.xiaozhaobao.fragment.RMFragment;
import xzb.xiaozhaobao.fragment.XJFragment;
import xzb.xiaozhaobao.fragment.ZPFragment;

/**
 * 主界面:热门、宣讲、招聘三个标签,各显示一个Fragment
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private TextView[] tabs;
    private Fragment[] fragments;
    /**
     * Index of the visible tab. It is -1 before the first showTab, so nothing is hidden on
     * startup.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, which calls findView.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        fragments = new Fragment[]{new RMFragment(), new XJFragment(), new ZPFragment()};
    }

    @Override
    protected void findView() {
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_rm), (TextView) findViewById(R.id.tab_xj),
                (TextView) findViewById(R.id.tab_zp)};
    }

    @Override
    protected void initView() {
        showTab(0);
    }

    @Override
    protected void setListener() {
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The clicked view is matched by identity, and its index picks the fragment: tab 0 shows
        // fragments[0], and so on.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == view) {
                showTab(i);
            }
        }
    }

    /**
     * 显示第index个标签的Fragment,第一次显示时才添加
     */
    private void showTab(int index) {
        // Tapping the visible tab again does nothing, which avoids an empty commit and a second
        // add.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
            tabs[current].setTextColor(Color.WHITE);
        }
        // A fragment is added only on its first visit and just shown afterwards, so its views are
        // not rebuilt. Example: going from 0 to 2 adds fragments[2]; going back from 2 to 0 hides
        // 2 and shows 0.
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.layout_main, fragments[index]);
        }
        transaction.commit();
        // The selected tab turns yellow; the tab just left was reset to white above.
        tabs[index].setTextColor(getResources().getColor(R.color.yellow));
        current = index;
    }

    public static void startAction(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }
}
