/*
 * Shows internship and demand listings as two pull-to-refresh lists on a two-page ViewPager, with
 * two tabs that follow and set the page. Each loader posts a request whose reply stores the raw
 * JSON array in a field and sends a message code to handler. On the thread that created the
 * fragment, handler turns that array into entities, refills the list taken from Controller, and
 * notifies the matching adapter. Pulling either list reruns only its own loader. Requests are
 * tagged with the fragment, and onDestroy cancels them.
 */
package xzb.xiaozhaobao.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xzb.xiaozhaobao.Controller;
import xzb.xiaozhaobao.R;
import xzb.xiaozhaobao.activity.InfActivity;
import xzb.xiaozhaobao.activity.SearchActivity;
import xzb.xiaozhaobao.activity.UserInfoActivity;
import xzb.xiaozhaobao.adapter.ZPListAdapter;
import xzb.xiaozhaobao.entity.Demand;
import xzb.xiaozhaobao.entity.Information;
import xzb.xiaozhaobao.entity.Internship;

public class ZPFragment extends Fragment implements View.OnClickListener {

    private View view;
    private LinearLayout btn_inf, btn_search;
    private TextView tab_shixi, tab_jiuye;
    private ViewPager vp_zhaoping;

    private LinearLayout layout_wait;

    private PullToRefreshListView list_demand;
    private PullToRefreshListView list_internship;

    private ZPListAdapter demand_adapter;
    private ZPListAdapter internship_adapter;

    private ArrayList<Information> demand_list;
    private ArrayList<Information> internship_list;

    /**
     * Handoff from the reply callbacks to handler. The messages carry only a code, so these fields
     * must be set before the message is sent.
     */
    private JSONArray demand_data;
    private JSONArray internship_data;

    private static final String TAG = "yjk";
    /**
     * Message codes for handler. A failure from either request uses the same code, so the handler
     * cannot tell which one failed.
     */
    private final int REQUEST_INTERNSHIP_SUCCESS = 1;
    private final int REQUEST_DEMAND_SUCCESS = 2;
    private final int REQUEST_FAIL = 3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_zp, container, false);
        initView();
        // Shown once for both first loads. The first message of any kind hides it, even if the
        // other request is still pending.
        layout_wait.setVisibility(View.VISIBLE);
        loadData_demand();
        loadData_internship();

        return view;
    }

    private void loadData_demand() {
        String demand_url = "http://203.0.113.10/scujoo/demand.php";
        StringRequest demand_request = new StringRequest(Request.Method.POST, demand_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A reply counts as a demand success only if it parses and has a "data" array.
                // Otherwise it is sent on as a failure.
                int code;
                try {
                    JSONObject obj = new JSONObject(s);
                    code = obj.getInt("code");
                    Log.i(TAG, "Demand code" + code);
                    // Only code 201 counts as failure, and any other code is read as success with
                    // a "data" array. If parsing throws, that is a failure too.
                    if (code == 201) {
                        handler.sendEmptyMessage(REQUEST_FAIL);

                    } else {
                        demand_data = obj.getJSONArray("data");
                        handler.sendEmptyMessage(REQUEST_DEMAND_SUCCESS);
                    }


                } catch (JSONException e) {
                    Log.e(TAG, "e", e);
                    handler.sendEmptyMessage(REQUEST_FAIL);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.sendEmptyMessage(REQUEST_FAIL);
            }
        });
        // The tag lets cancelAll(this) in onDestroy find this request.
        demand_request.setTag(this);
        Controller.getInstance(getContext()).getRequest_queue().add(demand_request);
    }

    private void loadData_internship() {
        String internship_url = "http://203.0.113.10/scujoo/internship.php";
        StringRequest internship_request = new StringRequest(Request.Method.POST, internship_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                int code;
                try {
                    JSONObject obj = new JSONObject(s);
                    code = obj.getInt("code");
                    Log.i(TAG, "internship   " + code);
                    if (code == 201) {
                        handler.sendEmptyMessage(REQUEST_FAIL);
                    } else {
                        // The same rule as the demand loader applies: only code 201 is a failure,
                        // and a missing "data" array falls into the catch below.
                        internship_data = obj.getJSONArray("data");
                        handler.sendEmptyMessage(REQUEST_INTERNSHIP_SUCCESS);
                    }


                } catch (JSONException e) {
                    Log.e(TAG, "internship erro", e);
                    handler.sendEmptyMessage(REQUEST_FAIL);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.sendEmptyMessage(REQUEST_FAIL);
            }
        });
        internship_request.setTag(this);
        Controller.getInstance(getContext()).getRequest_queue().add(internship_request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops replies from posting to handler after the fragment is gone.
        Controller.getInstance(getContext()).getRequest_queue().cancelAll(this);
    }

    private void initView() {
        btn_inf = (LinearLayout) view.findViewById(R.id.btn_user_inf);
        btn_inf.setOnClickListener(this);
        btn_search = (LinearLayout) view.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        layout_wait = (LinearLayout) view.findViewById(R.id.layout_loading);
        // The lists come from the Controller singleton, so their contents outlive this fragment.
        // Handler clears and refills these same instances.
        demand_list = Controller.getInstance(getContext()).getDemand_list();
        internship_list = Controller.getInstance(getContext()).getInternship_list();
        demand_adapter = new ZPListAdapter(getActivity(), demand_list);
        internship_adapter = new ZPListAdapter(getActivity(), internship_list);
        // Both lists are built in code rather than found in the layout. The pager adds and removes
        // these exact instances.
        list_demand = new PullToRefreshListView(getActivity());
        list_internship = new PullToRefreshListView(getActivity());
        list_internship.setAdapter(internship_adapter);
        list_demand.setAdapter(demand_adapter);
        list_demand.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData_demand();
            }
        });

        list_internship.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData_internship();
            }
        });

        vp_zhaoping = (ViewPager) view.findViewById(R.id.vp_zhaoping);
        // Page 0 is the internship list and page 1 the demand list. instantiateItem adds the
        // prebuilt view and destroyItem removes it, so re-creating a page reuses the same view and
        // its loaded rows.
        vp_zhaoping.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (position == 0) {
                    container.addView(list_internship);
                    return list_internship;
                } else {
                    container.addView(list_demand);
                    return list_demand;

                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (position == 0)
                    container.removeView(list_internship);
                else
                    container.removeView(list_demand);
            }
        });
        // Keeps the tab styles in step with swipes: the selected tab gets the "_s" background and
        // yellow text, and the other gets "_n" and white.
        vp_zhaoping.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        tab_shixi.setBackgroundResource(R.drawable.ic_tab_l_s);
                        tab_shixi.setTextColor(getResources().getColor(R.color.yellow));
                        tab_jiuye.setBackgroundResource(R.drawable.ic_tab_r_n);
                        tab_jiuye.setTextColor(Color.WHITE);
                        break;
                    case 1:
                        tab_shixi.setBackgroundResource(R.drawable.ic_tab_l_n);
                        tab_shixi.setTextColor(Color.WHITE);
                        tab_jiuye.setBackgroundResource(R.drawable.ic_tab_r_s);
                        tab_jiuye.setTextColor(getResources().getColor(R.color.yellow));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The tabs are assigned after the page listener is set, which works because that listener
        // runs only on a later page change.
        tab_shixi = (TextView) view.findViewById(R.id.tab_shixi);
        tab_shixi.setOnClickListener(this);
        tab_jiuye = (TextView) view.findViewById(R.id.tab_jiuye);
        tab_jiuye.setOnClickListener(this);

        list_demand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position is reduced by one before indexing demand_list, so the row
                // reported as 1 maps to element 0.
                InfActivity.startAction(getContext(), demand_list.get(i - 1));
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.hold);
            }
        });

        list_internship.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The same one-position shift as the demand list applies here.
                InfActivity.startAction(getContext(), internship_list.get(i - 1));
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.hold);
            }
        });

    }

    @Override
    public void onClick(View view) {

        // The tabs only move the pager, and the page listener above then restyles them.
        switch (view.getId()) {
            case R.id.btn_user_inf:
                UserInfoActivity.startAction(getActivity());
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.hold);
                break;
            case R.id.btn_search:
                SearchActivity.startAction(getActivity());
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.hold);
                break;
            case R.id.tab_shixi:
                vp_zhaoping.setCurrentItem(0);
                break;
            case R.id.tab_jiuye:
                vp_zhaoping.setCurrentItem(1);
                break;
        }
    }

    /**
     * Created without a Looper during the fragment's construction, so it handles messages on that
     * thread's looper, where touching views is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hidden for every message, so a refresh that fails or succeeds always ends the
            // loading state.
            layout_wait.setVisibility(View.INVISIBLE);
            switch (msg.what) {
                case REQUEST_INTERNSHIP_SUCCESS:
                    internship_list.clear();
                    // An entry that fails to parse is skipped and the rest are kept. If "data" is
                    // empty, the list ends up empty.
                    for (int i = 0; i < internship_data.length(); i++) {
                        try {
                            JSONObject internship = (JSONObject) internship_data.get(i);
                            Internship internship1 = new Internship(internship.getInt("id"), internship.getString("name"), internship.getString("publishTime"), internship.getString("position"));
                            internship_list.add(internship1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (list_internship != null) {
                        // Ending the refresh 1000 ms later keeps the pull indicator visible for at
                        // least a second after new data arrives.
                        list_internship.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                list_internship.onRefreshComplete();
                            }
                        }, 1000);
                    }
                    internship_adapter.notifyDataSetChanged();
                    break;
                case REQUEST_DEMAND_SUCCESS:
                    demand_list.clear();
                    for (int i = 0; i < demand_data.length(); i++) {
                        try {
                            JSONObject demand = (JSONObject) demand_data.get(i);
                            Demand demand1 = new Demand(demand.getInt("id"), demand.getString("name"), demand.getString("publishTime"), demand.getString("position"));
                            demand_list.add(demand1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (list_demand != null) {
                        list_demand.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                list_demand.onRefreshComplete();
                            }
                        }, 1000);
                    }
                    demand_adapter.notifyDataSetChanged();
                    break;
                // Both lists end their refresh, because the failure message does not say which
                // request failed.
                case REQUEST_FAIL:
                    list_demand.onRefreshComplete();
                    list_internship.onRefreshComplete();
                    Toast.makeText(getContext(), "操作失败，请检查你的网络环境", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };
}
