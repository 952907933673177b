/*
 * Shows the logged-in user's saved entries in a list, fetched from four server endpoints one after
 * another. Each time the screen resumes, collection_list is emptied and load_Data runs. load_Data
 * builds four StringRequests through sendRequest but queues only the first. Each success callback
 * parses its JSON array into Collection objects tagged by source, then queues the next request, so
 * the list fills in a fixed order and the adapter is built only in the last callback. sendRequest
 * unwraps the server's envelope and turns every failure into an empty array. A click on btn_add
 * opens AddZPActivity.
 */
package xzb.xiaozhaobao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xzb.xiaozhaobao.BaseActivity;
import xzb.xiaozhaobao.Controller;
import xzb.xiaozhaobao.R;
import xzb.xiaozhaobao.adapter.UserInfListAdapter;
import xzb.xiaozhaobao.entity.Collection;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout btn_add;

    private ListView list_user_inf;
    /**
     * Shared by all four callbacks, each of which appends to it, so it has to be emptied before a
     * new load or entries would appear twice.
     */
    private ArrayList<Collection> collection_list;
    private UserInfListAdapter adapter;

    /**
     * Loading indicator: shown when load_Data starts and hidden in the recruit callback once the
     * last request has answered; the adapter receives it too.
     */
    private LinearLayout layout_wait;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // finish() does not return from this method, so even when the login screen is started, the
        // window feature, layout and super.onCreate below still run.
        if (!Controller.getInstance(null).getIsLogin()) {
            Log.i(TAG, "onCreate ");
            LoginActvity.startAction(this);
            finish();
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            overridePendingTransition(R.anim.push_right_in, R.anim.hold);
        }
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_inf);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        // Cleared on every resume because each load_Data run appends all four results again, for
        // example when coming back from AddZPActivity.
        collection_list.clear();
        super.onResume();
        load_Data();
    }

    @Override
    protected void initData() {
        collection_list = new ArrayList<Collection>();
    }

    @Override
    protected void findView() {
        list_user_inf = (ListView) findViewById(R.id.list_user_inf);
        layout_wait = (LinearLayout) findViewById(R.id.layout_loading);
        btn_add = (LinearLayout) findViewById(R.id.btn_add);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {
        btn_add.setOnClickListener(this);
    }

    // Requests are chained: personal -> demand -> internship -> recruit, the last one fills the list;
    // a failed request counts as an empty one, so the chain still goes on
    private void load_Data() {
        layout_wait.setVisibility(View.VISIBLE);
        // The user id goes into the query string, so Controller has to hold a user here; getUser()
        // is dereferenced for all four URLs.
        StringRequest request_recruit = sendRequest("http://203.0.113.1/api/recruit_collect.php"+"?userId=" + Controller.getInstance(this).getUser().getId(), new OnRequestListenner() {

            @Override
            public void OnSuccess(String json) {
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject j = (JSONObject) array.get(i);
                        // Every element needs all seven keys with matching types; a missing key
                        // throws JSONException, which ends the loop, keeping the items added
                        // before it and dropping the rest.
                        Collection collection = new Collection(j.getInt("id"), j.getString("name"), j.getString("position"), j.getString("publishTime"), j.getString("deadline"),j.getInt("apply_status"),j.getString("apply_position"),Collection.TAG_RECRUIT);
                        collection_list.add(collection);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 全部加载完毕，刷新数据
                Log.i(TAG, "全部下载完毕，刷新数据");
                layout_wait.setVisibility(View.INVISIBLE);
                // A new adapter is created on every load over the same collection_list instead of
                // updating the old one.
                adapter = new UserInfListAdapter(UserInfoActivity.this, collection_list, list_user_inf, layout_wait);
                list_user_inf.setAdapter(adapter);
            }
        });
        StringRequest request_internship = sendRequest("http://203.0.113.1/api/internship_collect.php"+"?userId=" + Controller.getInstance(this).getUser().getId(), new OnRequestListenner() {
            @Override
            public void OnSuccess(String json) {
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject j = (JSONObject) array.get(i);
                        Collection collection = new Collection(j.getInt("id"), j.getString("name"), j.getString("position"), j.getString("publishTime"), j.getString("deadline"),j.getInt("apply_status"),j.getString("apply_position"),Collection.TAG_INTERNSHIP);
                        collection_list.add(collection);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "开始下载recurit");
                // Queued only after the internship results are in, so recruit entries follow
                // internship entries in the list.
                Controller.getInstance(UserInfoActivity.this).getRequest_queue().add(request_recruit);
            }
        });
        StringRequest request_demand = sendRequest("http://203.0.113.1/api/demand_collect.php"+"?userId=" + Controller.getInstance(this).getUser().getId(), new OnRequestListenner() {
            @Override
            public void OnSuccess(String json) {
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject j = (JSONObject) array.get(i);
                        Collection collection = new Collection(j.getInt("id"), j.getString("name"), j.getString("position"), j.getString("publishTime"), j.getString("deadline"),j.getInt("apply_status"),j.getString("apply_position"),Collection.TAG_DEMAND);
                        collection_list.add(collection);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "开始下载inetrnship");
                // Queued from inside this callback, so demand entries are already in the list
                // before internship ones are fetched.
                Controller.getInstance(UserInfoActivity.this).getRequest_queue().add(request_internship);

            }
        });
        StringRequest request_personal = sendRequest("http://203.0.113.1/api/query_self_add.php"+"?userId=" + Controller.getInstance(this).getUser().getId(), new OnRequestListenner() {
            @Override
            public void OnSuccess(String json) {
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject j = (JSONObject) array.get(i);
                        Collection collection = new Collection(j.getInt("id"), j.getString("name"), j.getString("position"), j.getString("publishTime"), j.getString("deadline"),j.getInt("apply_status"),j.getString("apply_position"),Collection.TAG_PERSONAL);
                        collection_list.add(collection);
                    }
                } catch (JSONException e) {
                }
                Log.i(TAG, "开始下载demand");
                // Personal entries come first in the list because this request heads the chain.
                Controller.getInstance(UserInfoActivity.this).getRequest_queue().add(request_demand);
            }
        });
        Log.i(TAG, "开始下载personal");
        // Only the head of the chain is queued here; each of the other three is queued by the
        // callback before it.
        Controller.getInstance(this).getRequest_queue().add(request_personal);
    }

    /**
     * Wraps a GET StringRequest whose body is a JSON object with a code and a data field. Code
     * 201, an unparsable body or a network error each show a toast and pass "[]" to the listener,
     * so the callback still runs and the next request is still queued. Any other code passes data,
     * read as a string. The request is returned without being queued; the caller decides when to
     * add it.
     */
    private StringRequest sendRequest(String url, final OnRequestListenner listener) {
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                JSONObject object = null;
                try {
                    object = new JSONObject(json);
                    // Example: {"code":201} gives the toast and an empty array, while
                    // {"code":0,"data":[...]} passes the array text on.
                    if (object.getInt("code") == 201) {
                        Toast.makeText(UserInfoActivity.this, "数据加载失败，请检查你的网络状况", Toast.LENGTH_SHORT).show();
                        listener.OnSuccess("[]");
                    } else if (listener != null)
                        listener.OnSuccess(object.getString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UserInfoActivity.this, "数据加载失败，请检查你的网络状况", Toast.LENGTH_SHORT).show();
                    listener.OnSuccess("[]");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(UserInfoActivity.this, "数据加载失败，请检查你的网络状况", Toast.LENGTH_SHORT).show();
                listener.OnSuccess("[]");
            }
        });
        return request;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                AddZPActivity.startAction(this);
                overridePendingTransition(R.anim.push_right_in, R.anim.hold);
                break;
        }
    }

    public static void startAction(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * One step of the chain; it receives a JSON array string, which is "[]" after any failure.
     */
    interface OnRequestListenner {
        void OnSuccess(String json);
    }
}
