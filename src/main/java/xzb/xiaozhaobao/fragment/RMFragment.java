/*
 * Shows a pull-to-refresh list of popular recruit talks, jobs and internships, fetched from a
 * server as one JSON document. onCreateView builds the shared list, wires the views and starts the
 * first load. Each load empties the list and sends a Volley request tagged with this fragment. The
 * response callback fills the list and signals a Handler, which refreshes the adapter and ends the
 * refresh animation. Tapping an entry opens its detail screen, the user button opens the user
 * screen, and onDestroy cancels pending requests by that tag.
 */
package xzb.xiaozhaobao.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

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
import xzb.xiaozhaobao.activity.UserInfoActivity;
import xzb.xiaozhaobao.adapter.RMListAdapter;
import xzb.xiaozhaobao.entity.Demand;
import xzb.xiaozhaobao.entity.Information;
import xzb.xiaozhaobao.entity.Internship;
import xzb.xiaozhaobao.entity.Recruit;

public class RMFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "yjk";

    private PullToRefreshListView list_remen;
    private LinearLayout btn_user_inf;

    /**
     * Shared by the adapter and the network callback: the callback adds entries to it in place and
     * then the adapter is notified. Replacing this instance would leave the adapter showing the
     * old list.
     */
    private ArrayList<Information> remen_list;

    private RMListAdapter adapter;

    private View view;


    /**
     * Message codes the network callbacks send to handler. Success and failure both end the
     * pull-to-refresh animation.
     */
    private final int REQUEST_SUCCESS = 1;
    private final int REQUEST_FAIL = 2;

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment, and its messages update views there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    Log.i(TAG, "onResponse 数据加载完毕");

                    adapter.notifyDataSetChanged();

                    if (list_remen != null) {
                        // On success the refresh indicator stays for one more second (1000 ms)
                        // after the data appears, and only then closes.
                        list_remen.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                list_remen.onRefreshComplete();
                            }
                        }, 1000);
                    }
                    break;
                case REQUEST_FAIL:
                    // Failure closes the indicator at once. refreshData already cleared the list
                    // before sending the request, so the list stays empty.
                    list_remen.onRefreshComplete();
                    Toast.makeText(getContext(), "加载信息失败，请检查你的网络环境", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /**
         * fragment加载的时候被创建
         */
        getActivity().
                getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        view = inflater.inflate(R.layout.fragment_rm, container, false);

        // Must exist before initView, which hands this same list to the adapter.
        remen_list = new ArrayList<Information>();
        initView();
        // refreshData runs after initView because it calls adapter.notifyDataSetChanged, which
        // needs the adapter built there.
        refreshData();
        return view;
    }

    private void initView(){
        btn_user_inf=(LinearLayout)view.findViewById(R.id.btn_user_inf);
        btn_user_inf.setOnClickListener(this);

        list_remen=(PullToRefreshListView) view.findViewById(R.id.list_remen);

        // A pull on the list reloads everything through refreshData.
        list_remen.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }
        });
        adapter=new RMListAdapter(getActivity(),remen_list);
        list_remen.setAdapter(adapter);

        list_remen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i(TAG, "onItemClick " + i);
                // Clicked position i maps to remen_list index i - 2. For example, position 2 opens
                // the first entry. Position 0 is the refresh header and 1 the ad row.
                if(i >= 2){
                    InfActivity.startAction(getContext(),remen_list.get(i - 2));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.hold);
                }
            }
        });
    }

    private void refreshData() {
        // Clearing and notifying first empties the screen while the request is pending, so entries
        // from the previous load are not shown alongside new ones.
        remen_list.clear();
        adapter.notifyDataSetChanged();
        // This constructor takes no method argument, so the request is a GET. The body comes back
        // as one string and is parsed by hand below.
        StringRequest request = new StringRequest("http://203.0.113.1/scujoo/hot_home.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try{
                    // A body that isn't JSON, or lacks a "data" object, throws here and goes to
                    // the outer catch, which reports failure.
                    JSONObject json = new JSONObject(s);
                    JSONObject data = json.getJSONObject("data");
                    Demand demand_ent;
                    Recruit recruit_ent;
                    Internship internship_ent;

                    // Each of the three arrays is parsed in its own try, so a missing or malformed
                    // array loses only that kind, and items read before a bad one stay in the
                    // list. The order of the blocks sets the display order: talks, then jobs, then
                    // internships.
                    try{
                        JSONArray recruit = data.getJSONArray("recruit");
                        Log.i(TAG, "onResponse 存储宣讲数据");
                        for (int i = 0; i < recruit.length(); i++) {
                            JSONObject newest_object = (JSONObject) recruit.get(i);
                            recruit_ent = new Recruit(
                                    newest_object.getInt("id"),
                                    newest_object.getString("name"),
                                    newest_object.getString("recuritTime"),
                                    newest_object.getString("recuritPlace"));

                            remen_list.add(recruit_ent);
                        }
                    }catch (JSONException e){
                        Log.e(TAG,"onResponse ");
                    }

                    try{
                        JSONArray demand = data.getJSONArray("demand");
                        Log.i(TAG, "onResponse 存储就业数据");
                        for (int i = 0; i < demand.length(); i++) {
                            JSONObject newest_object = (JSONObject) demand.get(i);
                            demand_ent = new Demand(newest_object.getInt("id"),
                                    newest_object.getString("name"),
                                    newest_object.getString("publishTime"),
                                    newest_object.getString("position"));

                            remen_list.add(demand_ent);
                        }
                    }catch(JSONException e){
                        Log.e(TAG,"onResponse ");
                    }

                    try{
                        JSONArray internship = data.getJSONArray("internship");
                        Log.i(TAG, "onResponse 存储实习数据");
                        for (int i = 0; i < internship.length(); i++) {
                            JSONObject newest_object = (JSONObject) internship.get(i);
                            internship_ent = new Internship(newest_object.getInt("id"),
                                    newest_object.getString("name"),
                                    newest_object.getString("publishTime"),
                                    newest_object.getString("position"));

                            remen_list.add(internship_ent);
                        }
                    }catch (JSONException e){
                        Log.e(TAG,"onResponse ");
                    }

                    // Sent even when an inner block failed, so partial data still counts as a
                    // successful load.
                    handler.sendEmptyMessage(REQUEST_SUCCESS);

                }catch(JSONException e){
                    handler.sendEmptyMessage(REQUEST_FAIL);
                    Log.e(TAG,e.getMessage(),e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG,volleyError.getMessage(),volleyError);
                handler.sendEmptyMessage(REQUEST_FAIL);
            }
        });
        // Sent through the request queue held by Controller. The callbacks above run when the
        // response arrives, unless onDestroy has cancelled the request.
        request.setTag(this);
        Controller.getInstance(getContext()).getRequest_queue().add(request);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes only the requests tagged with this fragment and leaves requests with other tags
        // in the queue untouched.
        Controller.getInstance(getContext()).getRequest_queue().cancelAll(this);
    }

    @Override
    public void onClick(View view) {
        // Only the user-info button is handled; clicks on any other view fall through with no
        // effect.
        switch (view.getId()){
            case R.id.btn_user_inf:
                UserInfoActivity.startAction(getActivity());
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.hold);
                break;
        }
    }
}
