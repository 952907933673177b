/*
 * Keyword search over the demand and internship lists already held in Controller, with no network
 * request. Matches are collected into result_list, which the adapter displays, and tapping a
 * result opens InfActivity for that item.
 */
package xzb.xiaozhaobao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import xzb.xiaozhaobao.BaseActivity;
import xzb.xiaozhaobao.Controller;
import xzb.xiaozhaobao.R;
import xzb.xiaozhaobao.adapter.ZPListAdapter;
import xzb.xiaozhaobao.entity.Information;

/**
 * 在已加载的就业和实习列表中按公司或职位搜索
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit_input;
    private Button btn_search;
    private ListView list_search;

    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<Information> result_list;
    private ZPListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        result_list = new ArrayList<Information>();
    }

    @Override
    protected void findView() {
        edit_input = (EditText) findViewById(R.id.edit_input);
        btn_search = (Button) findViewById(R.id.btn_search);
        list_search = (ListView) findViewById(R.id.list_search);
    }

    @Override
    protected void initView() {
        // The adapter receives result_list itself; assigning a new list to the field would leave
        // the adapter showing the old one.
        adapter = new ZPListAdapter(this, result_list);
        list_search.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        btn_search.setOnClickListener(this);
        list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes result_list directly, since the list has no header rows.
                InfActivity.startAction(SearchActivity.this, result_list.get(i));
                overridePendingTransition(R.anim.push_right_in, R.anim.hold);
            }
        });
    }

    @Override
    public void onClick(View view) {
        String key = edit_input.getText().toString();
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
            return;
        }
        // Clearing first makes each search replace the previous results instead of adding to them.
        result_list.clear();
        Controller controller = Controller.getInstance(this);
        // Demand items are added before internship items, so results keep that order. An item
        // present in both lists appears twice.
        for (ArrayList<Information> list : new ArrayList[]{controller.getDemand_list(), controller.getInternship_list()}) {
            for (Information inf : list) {
                // Case-sensitive substring match on title or intro: the key "Java" matches "Java
                // intern" but not "java".
                if (inf.getTitle().contains(key) || inf.getIntro().contains(key)) {
                    result_list.add(inf);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Even when nothing matches, the list was refreshed to empty above before this toast.
        if (result_list.isEmpty()) {
            Toast.makeText(this, "没有找到相关信息", Toast.LENGTH_SHORT).show();
        }
    }

    public static void startAction(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }
}
