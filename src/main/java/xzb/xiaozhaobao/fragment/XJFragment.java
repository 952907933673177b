/*
 * Shows one day's recruitment talks, either as a grid grouped by place and time of day or as a
 * flat list, and lets the user switch between the two. The chosen day lives in year, mouth and
 * day, with mouth zero-based as in Calendar. The previous and next buttons and the date picker
 * change the day and call loadData, which clears both views and rebuilds them from the server's
 * reply. onCreateView must run findViewById and initView before loadData, because loadData uses
 * the list and adapter that initView creates. Requests are tagged with the fragment, so cancelAll
 * in loadData and onDestroy drops any reply still pending.
 */
package xzb.xiaozhaobao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xzb.xiaozhaobao.Controller;
import xzb.xiaozhaobao.R;
import xzb.xiaozhaobao.activity.InfActivity;
import xzb.xiaozhaobao.adapter.XJListAdapter;
import xzb.xiaozhaobao.dailog.DatePickDialog;
import xzb.xiaozhaobao.entity.Information;
import xzb.xiaozhaobao.entity.Recruit;

public class XJFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private LinearLayout btn_qian;
    private LinearLayout btn_hou;
    private TextView btn_datapick;

    private int year;
    /**
     * Zero-based month, 0 for January, to match Calendar.MONTH; 1 is added wherever the month is
     * shown or sent.
     */
    private int mouth;
    private int day;

    private LinearLayout layout_xj_grid;
    private LinearLayout layout_xj_list;
    private ListView list_recurit;
    private LinearLayout layout_recurit;
    private Button btn_switch;
    private RelativeLayout layout_content;

    /**
     * True while the grid is the child of layout_content; it starts true because initView adds the
     * grid.
     */
    private boolean isGrideShow = true;

    /**
     * The same instance backs adapter_list, so loadData refills it in place and then calls
     * notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<Information> recurit_list;

    private static final String TAG = "yjk";

    /**
     * Groups the day's records by recruitPlace; each key becomes one row of the grid.
     */
    private HashMap<String, ArrayList<Recruit>> recruit_map = new HashMap<>();

    private XJListAdapter adapter_list;

    private LinearLayout layout_wait;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_xj, container, false);
        findViewById();
        initView();
        // loadData takes a 1-based month, hence the +1 on the zero-based field.
        loadData(year, mouth + 1, day);
        setListener();
        return rootView;
    }

    /**
     * Reloads the grid and list for one day. The month here is 1-based, unlike the mouth field.
     * Both views are cleared, an earlier day's request still pending is cancelled and the loading
     * view is shown before the request is sent, so the old day's rows never mix with the new one.
     */
    private void loadData(final int year, final int mouth, final int day) {
        Controller.getInstance(getContext()).getRequest_queue().cancelAll(this);
        recurit_list.clear();
        adapter_list.notifyDataSetChanged();
        recruit_map.clear();
        layout_recurit.removeAllViews();
        layout_wait.setVisibility(View.VISIBLE);

        String str_url = "http://203.0.113.10/scujoo/recruit_date.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, str_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The loading view is hidden before parsing, so it also disappears when the reply
                // is rejected. A code other than 200 shows a toast, and a reply that is not JSON
                // is only logged; both leave the views empty.
                int code = 0;
                layout_wait.setVisibility(View.INVISIBLE);
                JSONObject obj;
                try {
                    obj = new JSONObject(s);
                    code = obj.getInt("code");
                    if (code != 200) {
                        Toast.makeText(getContext(), "连接超时，请检查你的网络状态", Toast.LENGTH_SHORT).show();
                        return;
                    }

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                    return;
                }

                try {
                    JSONArray data = obj.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        Recruit recruit = new Recruit(json.getInt("id"), json.getString("name"), json.getString("recruitTime"), json.getString("recruitPlace"));
                        recurit_list.add(recruit);
                        // Records that share a place end up in one list. Two records at place A
                        // and one at place B give the keys A (two records) and B (one record).
                        if (recruit_map.size() == 0) {
                            ArrayList<Recruit> arry_temp = new ArrayList<>();
                            arry_temp.add(recruit);
                            recruit_map.put(recruit.getRecruitPlace(), arry_temp);
                        } else {
                            ArrayList<Recruit> temp = recruit_map.get(recruit.getRecruitPlace());
                            if (temp != null) {
                                temp.add(recruit);
                            } else {
                                ArrayList<Recruit> arry_temp = new ArrayList<Recruit>();
                                arry_temp.add(recruit);
                                recruit_map.put(recruit.getRecruitPlace(), arry_temp);
                            }
                        }
                    }


                    // HashMap iteration order decides the order of grid rows, so rows need not
                    // follow the order of the reply.
                    Set set = recruit_map.keySet();
                    Iterator itr = set.iterator();
                    while (itr.hasNext()) {
                        // One grid row is inflated and added for each place before its cells are
                        // filled.
                        View item_xj = View.inflate(getContext(), R.layout.item_grid_xj, null);
                        layout_recurit.addView(item_xj);
                        TextView tv_place = (TextView) item_xj.findViewById(R.id.tv_place);
                        TextView tv_moring = (TextView) item_xj.findViewById(R.id.tv_morning);
                        TextView tv_noon = (TextView) item_xj.findViewById(R.id.tv_noon);
                        TextView tv_afternoon = (TextView) item_xj.findViewById(R.id.tv_afternoon);
                        TextView tv_evening = (TextView) item_xj.findViewById(R.id.tv_evening);
                        String key = (String) itr.next();
                        ArrayList<Recruit> value = recruit_map.get(key);
                        tv_place.setText(key);
                        Log.i(TAG,"key");
                        for (int i = 0; i < value.size(); i++) {
                            // Declared final so that each cell's click listener opens this exact
                            // record.
                            final Recruit r = value.get(i);
                            // Takes the hour from recruitTime: the part after the first space,
                            // then the part before the first colon. A value ending in " 14:30"
                            // yields 14.
                            int time = Integer.parseInt(r.getRecruitTime().split(" ")[1].split(":")[0]);

                            Log.i(TAG, "公司名：" + r.getCompany_name() + "  时间：" + time);
                            // Hours 9 to 11 go to morning, 12 to 14 to noon, 15 and 16 to
                            // afternoon, and every other hour, including 8 and below and 17 and
                            // above, goes to evening. So 14 goes to noon and 17 to evening. A
                            // later record in the same slot overwrites the earlier one's title and
                            // click target.
                            if (8 < time && time <= 11) {
                                tv_moring.setText(r.getTitle());
                                tv_moring.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        InfActivity.startAction(getContext(), r);
                                        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.hold);
                                    }
                                });
                            } else if (11 < time && time <= 14) {
                                tv_noon.setText(r.getTitle());
                                tv_noon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        InfActivity.startAction(getContext(), r);
                                        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.hold);
                                    }
                                });
                            } else if (14 < time && time < 17) {
                                tv_afternoon.setText(r.getTitle());
                                tv_afternoon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        InfActivity.startAction(getContext(), r);
                                        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.hold);
                                    }
                                });
                            } else {
                                tv_evening.setText(r.getTitle());
                                tv_evening.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        InfActivity.startAction(getContext(), r);
                                        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.hold);
                                    }
                                });
                            }
                        }

                    }

                    // A blank view of at least 160 pixels is appended after all place rows, at the
                    // end of the grid.
                    View view = new View(getContext());
                    view.setMinimumHeight(160);
                    layout_recurit.addView(view);
                    adapter_list.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A malformed entry stops the loop and the grid is not built, but the list
                    // still shows the records added before the failure.
                    adapter_list.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error no records are shown, because both views were already cleared
                // before the request was sent.
                Log.e(TAG, error.getMessage(), error);
                layout_wait.setVisibility(View.INVISIBLE);
                Toast.makeText(getContext(), "连接超时，请检查你的网络状态", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map getParams() {
                Map map = new HashMap<String, String>();
                map.put("date", year + "-" + mouth + "-" + day);
                return map;
            }
        };
        // The tag lets cancelAll(this) find this request.
        stringRequest.setTag(this);
        Controller.getInstance(getContext()).getRequest_queue().add(stringRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy keeps a late reply from touching views or a context that are gone.
        Controller.getInstance(getContext()).getRequest_queue().cancelAll(this);
    }

    private void findViewById() {
        btn_qian = (LinearLayout) rootView.findViewById(R.id.btn_qian);
        btn_hou = (LinearLayout) rootView.findViewById(R.id.btn_hou);
        btn_datapick = (TextView) rootView.findViewById(R.id.btn_datapick);
        // Both layouts are inflated detached, and only one is put into layout_content at a time.
        // Their inner views are therefore found in their own layout, not in rootView.
        layout_xj_grid = (LinearLayout) View.inflate(getContext(), R.layout.layout_xuanjiang_grid, null);
        layout_xj_list = (LinearLayout) View.inflate(getContext(), R.layout.layout_xuanjiang_list, null);
        layout_wait = (LinearLayout) rootView.findViewById(R.id.layout_loading);
        list_recurit = (ListView) layout_xj_list.findViewById(R.id.list_xj);
        layout_recurit = (LinearLayout) layout_xj_grid.findViewById(R.id.layout_recruit);
        btn_switch = (Button) rootView.findViewById(R.id.btn_switch);
        layout_content = (RelativeLayout) rootView.findViewById(R.id.layout_content);
    }

    private void initView() {
        // Today's date is read as yyyy-MM-dd, and the month is stored minus one. A month part of
        // "03" becomes mouth 2. The picker label starts zero-padded, while later labels are built
        // without padding.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(new Date(System.currentTimeMillis()));
        String[] dates = date.split("-");
        year = Integer.parseInt(dates[0]);
        mouth = Integer.parseInt(dates[1]) - 1;
        day = Integer.parseInt(dates[2]);
        btn_datapick.setText(date);
        layout_content.addView(layout_xj_grid);
        // Must exist before loadData runs, because loadData clears and fills it.
        recurit_list = new ArrayList<Information>();
        adapter_list = new XJListAdapter(getActivity(), recurit_list);
        list_recurit.setAdapter(adapter_list);


    }

    private void setListener() {
        btn_qian.setOnClickListener(this);
        btn_hou.setOnClickListener(this);
        btn_datapick.setOnClickListener(this);
        btn_switch.setOnClickListener(this);
        list_recurit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes recurit_list directly, because this plain ListView has no
                // header row.
                InfActivity.startAction(getContext(), recurit_list.get(i));
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.hold);
            }
        });
    }

    @Override
    public void onClick(View view) {
        Calendar calender = Calendar.getInstance();
        switch (view.getId()) {
            case R.id.btn_qian:
                // Calendar handles month and year rollover. Month 0, day 1 minus one day gives
                // month 11, day 31 of the previous year, which then flows back into the fields.
                calender.set(year, mouth, day);
                calender.add(Calendar.DAY_OF_MONTH, -1);
                year = calender.get(Calendar.YEAR);
                mouth = calender.get(Calendar.MONTH);
                day = calender.get(Calendar.DAY_OF_MONTH);
                btn_datapick.setText(year + "-" + (mouth + 1) + "-" + day);
                loadData(year, mouth + 1, day);
                break;

            case R.id.btn_hou:
                calender.set(year, mouth, day);
                calender.add(Calendar.DAY_OF_MONTH, 1);
                year = calender.get(Calendar.YEAR);
                mouth = calender.get(Calendar.MONTH);
                day = calender.get(Calendar.DAY_OF_MONTH);
                btn_datapick.setText(year + "-" + (mouth + 1) + "-" + day);
                loadData(year, mouth + 1, day);
                break;

            case R.id.btn_datapick:
                new DatePickDialog(getActivity(), new DatePickDialog.OnOkClickListener() {
                    @Override
                    public void OnOkClick(int year, int mouth, int day) {
                        // The picker is handed and returns a 1-based month. The label and loadData
                        // use it as given, and the field stores it minus one.
                        btn_datapick.setText(year + "-" + mouth + "-" + day);
                        XJFragment.this.year = year;
                        XJFragment.this.mouth = mouth - 1;
                        XJFragment.this.day = day;
                        loadData(year, mouth, day);
                    }
                }, year, mouth + 1, day).show();
                break;
            case R.id.btn_switch:
                // The current view is removed before the other is added, so layout_content never
                // holds both.
                layout_content.removeAllViews();
                isGrideShow = !isGrideShow;
                if (isGrideShow)
                    layout_content.addView(layout_xj_grid);
                else
                    layout_content.addView(layout_xj_list);
                break;

        }
    }
}
