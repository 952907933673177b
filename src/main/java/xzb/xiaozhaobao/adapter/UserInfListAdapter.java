/*
 * Backs a ListView whose first row is a profile header built from the user that Controller holds.
 * Each remaining row shows one Collection, wrapped in a Data entry that carries an expand flag.
 * Tapping a row's switch flips that flag, re-measures every row to resize the list, and redraws.
 * An expanded row shows an edit area whose deadline, status and position fields each open a picker
 * or dialog and send the chosen value through the Controller's Volley queue. Only a reply whose
 * code is not 201 writes the value into the Collection and its TextView, while layout_wait stays
 * visible until the reply or error arrives.
 */
package xzb.xiaozhaobao.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import xzb.xiaozhaobao.Controller;
import xzb.xiaozhaobao.R;
import xzb.xiaozhaobao.activity.ReviseInfActivity;
import xzb.xiaozhaobao.activity.SettingActivity;
import xzb.xiaozhaobao.dailog.DatePickDialog;
import xzb.xiaozhaobao.dailog.InputDailog;
import xzb.xiaozhaobao.dailog.SelectPopMenu;
import xzb.xiaozhaobao.entity.Collection;

/**
 * Also serves as the click listener for the three header buttons, dispatching on view id in
 * onClick.
 */
public class UserInfListAdapter extends BaseAdapter implements View.OnClickListener {

    final private static String TAG = "yjk";
    private Activity context;
    /**
     * Header views, reassigned each time row 0 is inflated, so they always point at the newest
     * header.
     */
    private TextView tv_userName, tv_major;
    private ImageView iv_header;
    private LinearLayout btn_back;
    private LinearLayout btn_setting;
    private Button btn_revise_inf;
    /**
     * One Data per Collection in the given order; list position p maps to index p - 1 because
     * position 0 is the header.
     */
    private ArrayList<Data> data_list;
    /**
     * The ListView this adapter fills; its layout height is set directly whenever a row is
     * expanded or collapsed.
     */
    private ListView list;
    /**
     * Busy indicator, shown just before each edit request is queued and hidden in both the success
     * and error callbacks.
     */
    private final LinearLayout layout_wait;

    /**
     * Status labels indexed by the Collection's apply_status, so status 0 shows the first label
     * and 5 the last; the status popup returns an index into this same array, and that index is
     * what gets sent.
     */
    private String[] states = {"未投递","已投递", "已笔试", "已初面", "已终面", "OFFER"};
    /**
     * Most recent status popup, kept so the list's touch listener can dismiss it.
     */
    private SelectPopMenu window;

    /**
     * Wraps each Collection in a collapsed Data entry; only the elements are taken, so later adds
     * or removes on the caller's list don't reach the adapter.
     */
    public UserInfListAdapter(Activity context, ArrayList<Collection> collection_list
            ,ListView list,LinearLayout layout_wait) {
        this.context = context;
        data_list = new ArrayList<>();
        this.layout_wait = layout_wait;
        for (Collection collection : collection_list) {
            Data d = new Data();
            d.isExpand = false;
            d.collection = collection;
            data_list.add(d);
        }
        this.list = list;
        // Any touch on the list closes an open status popup; returning false lets the ListView
        // still handle the scroll or click.
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(window != null){
                    window.dismiss();
                }
                return false;
            }
        });
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty collection list still gives a count of 1.
        return data_list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The header yields null; position 3, for example, yields data_list index 2.
        return position == 0 ? null : data_list.get(position - 1);//0是用户信息
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (position == 0) {

            // The header is inflated fresh on every call, ignoring convertView, and its views
            // overwrite the header fields.
            convertView = View.inflate(context, R.layout.layout_userinf_top, null);

            btn_back = (LinearLayout) convertView.findViewById(R.id.btn_back);
            btn_setting = (LinearLayout) convertView.findViewById(R.id.btn_setting);
            btn_revise_inf = (Button) convertView.findViewById(R.id.btn_revise_inf);
            tv_userName = (TextView) convertView.findViewById(R.id.tv_userName);
            tv_major = (TextView) convertView.findViewById(R.id.tv_major);
            iv_header = (ImageView) convertView.findViewById(R.id.iv_user_head);
            btn_back.setOnClickListener(this);
            btn_setting.setOnClickListener(this);
            btn_revise_inf.setOnClickListener(this);

            //设置用户信息
            tv_userName.setText(Controller.getInstance(context).getUser().getName());
            tv_major.setText(Controller.getInstance(context)
                    .getUser().getAcademy()
                    + " " + Controller.getInstance(context).getUser().getMajor());
            String header_url = Controller
                    .getInstance(context)
                    .getUser().getHeader_url();
            // The avatar is fetched only when the URL is neither the literal text "null" nor
            // empty; otherwise the ImageView keeps its layout default.
            if (!header_url.equals("null")
                    && !TextUtils.isEmpty(header_url)) {
                // Volley's listener shows the loading drawable while fetching and the failure
                // drawable on error.
                ImageLoader.ImageListener listener = ImageLoader
                        .getImageListener(iv_header,
                                R.drawable.ic_pic_loading,
                                R.drawable.ic_pic_load_fail);
                Controller.getInstance(context).getImageloader().get(header_url, listener);
            }

        } else {
            ViewHolder viewHolder;
            // Item rows are reused through the ViewHolder kept in the view's tag.
            if(convertView == null){
                convertView = View.inflate(context,R.layout.item_my_zp,null);
                viewHolder = new ViewHolder();
                viewHolder.iv_ic = (ImageView) convertView.findViewById(R.id.iv_ic);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

                viewHolder.btn_switch = (LinearLayout) convertView.findViewById(R.id.btn_switch);
                viewHolder.layout_edit = (LinearLayout) convertView.findViewById(R.id.layout_edit);
                viewHolder.tv_TDtime = (TextView) convertView.findViewById(R.id.tv_TDtime);
                viewHolder.tv_TDstate = (TextView) convertView.findViewById(R.id.tv_TDstate);
                viewHolder.tv_TDjob = (TextView) convertView.findViewById(R.id.tv_TDjob);

                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();

                // A recycled view with no ViewHolder tag, such as a header view (whose tag is
                // never set), is discarded and a new item view is inflated in its place.
                if(viewHolder == null){
                    convertView = View.inflate(context,R.layout.item_my_zp,null);
                    viewHolder = new ViewHolder();
                    viewHolder.iv_ic = (ImageView) convertView.findViewById(R.id.iv_ic);
                    viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                    viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

                    viewHolder.btn_switch = (LinearLayout) convertView.findViewById(R.id.btn_switch);
                    viewHolder.layout_edit = (LinearLayout) convertView.findViewById(R.id.layout_edit);
                    viewHolder.tv_TDtime = (TextView) convertView.findViewById(R.id.tv_TDtime);
                    viewHolder.tv_TDstate = (TextView) convertView.findViewById(R.id.tv_TDstate);
                    viewHolder.tv_TDjob = (TextView) convertView.findViewById(R.id.tv_TDjob);

                    convertView.setTag(viewHolder);
                }
            }

            // Shift by one past the header row.
            final Data data = data_list.get(position - 1);
            // Picks the icon by the collection's kind; TAG_DEMAND and TAG_INTERNSHIP share one
            // drawable, and an unmatched tag leaves whatever icon the recycled view last had.
            switch (data.collection.getTag()) {
                case Collection.TAG_RECRUIT:
                    viewHolder.iv_ic.setBackgroundResource(R.drawable.ic_recruit);
                    break;
                case Collection.TAG_DEMAND:
                    viewHolder.iv_ic.setBackgroundResource(R.drawable.ic_internship);
                    break;
                case Collection.TAG_INTERNSHIP:
                    viewHolder.iv_ic.setBackgroundResource(R.drawable.ic_internship);
                    break;
                case Collection.TAG_PERSONAL:
                    viewHolder.iv_ic.setBackgroundResource(R.drawable.ic_demand);
                    break;
                default:
                    break;
            }
            viewHolder.tv_title.setText(data.collection.getName());
            viewHolder.tv_time.setText(data.collection.getPublishTime());
            // A position stored as the text "null" is shown blank.
            if (data.collection.getPosition().equals("null")) {
                viewHolder.tv_content.setText("");
            } else {
                viewHolder.tv_content.setText(data.collection.getPosition());
            }

            // The toggle flips the flag on the shared Data object, so the expanded state follows
            // the item, not the recycled view.
            viewHolder.btn_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.isExpand = !data.isExpand;
                    ///////计算listview高度
                    int totalHeight = 0;
                    for (int i = 0; i < getCount(); i++) {
                        View listItem = getView(i, null, list);
                        listItem.measure(0, 0);
                        totalHeight += listItem.getMeasuredHeight();
                    }
                    ViewGroup.LayoutParams params = list.getLayoutParams();
                    // Adds one divider between each pair of rows, e.g. 4 rows of 100 px with 2 px
                    // dividers give 400 + 2 * 3 = 406.
                    params.height = totalHeight + (list.getDividerHeight() * (list.getCount() - 1));
                    list.setLayoutParams(params);
                    // Redraws so the toggled row's edit area shows or hides according to the new
                    // flag.
                    notifyDataSetChanged();
                }
            });

            // A zeroed or empty deadline is shown blank, which the date handler below treats as
            // "start from today".
            if(data.collection.getDeadLine().equals("0000-00-00")
                    || TextUtils.isEmpty(data.collection.getDeadLine())){
                viewHolder.tv_TDtime.setText("");
            }else{
                viewHolder.tv_TDtime.setText(data.collection.getDeadLine());
            }
            // apply_status is used directly as the index into states.
            viewHolder.tv_TDstate.setText(states[data.collection.getApply_status()]);
            if(data.collection.getAppyly_position().equals("null")){
                viewHolder.tv_TDjob.setText("");
            }else{
                viewHolder.tv_TDjob.setText(data.collection.getAppyly_position());
            }

            // Edit listeners are attached only while the row is expanded; when collapsed the area
            // is GONE, so listeners left from an earlier binding can't be reached.
            if (data.isExpand) {
                viewHolder.layout_edit.setVisibility(View.VISIBLE);

                viewHolder.tv_TDtime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker starts at the shown date, or at today's date when the field
                        // is blank.
                        String str = ((TextView)v).getText().toString();
                        if(TextUtils.isEmpty(str)){
                            SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");
                            str = formate.format(new Date(System.currentTimeMillis()));
                        }
                        // The text is split on '-', so its parts must be in year-month-day order
                        // and numeric.
                        int year = Integer.parseInt(str.split("-")[0]);
                        int mouth = Integer.parseInt(str.split("-")[1]);
                        int day = Integer.parseInt(str.split("-")[2]);
                        final TextView view = (TextView)v;
                        // On OK the date is built by plain concatenation, so month 3 and day 7
                        // become "-3-7" with no zero padding; that same unpadded text is sent,
                        // stored and displayed.
                        DatePickDialog dialog = new DatePickDialog(context, new DatePickDialog.OnOkClickListener() {
                            @Override
                            public void OnOkClick(final int year, final int mouth, final int day) {
                                Log.i(TAG,"修改deadline"+data.collection.getId());
                                Log.i(TAG,"修改deadline"+data.collection.getTag());
                                StringRequest request = new StringRequest(
                                        "http://203.0.113.1/scujoo/edit_collect_deadline.php?type="
                                                + data.collection.getTag() + "&id=" + data.collection.getId() + "&deadline=" + year+"-"+mouth+"-"+day
                                        , new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // Hidden first so the busy indicator clears on every
                                        // reply, including ones that fail to parse.
                                        layout_wait.setVisibility(View.INVISIBLE);
                                        try {
                                            JSONObject result = new JSONObject(response);
                                            // Code 201 counts as failure; any other code is taken
                                            // as success, and only then are the Collection and the
                                            // field updated.
                                            if(result.getInt("code") == 201){
                                                Toast.makeText(context,"操作失败，请检查你的网络状况",Toast.LENGTH_SHORT).show();
                                            }else{
                                                data.collection.setDeadLine(year+"-"+mouth+"-"+day);
                                                view.setText(year+"-"+mouth+"-"+day);
                                            }
                                        } catch (JSONException e) {
                                            Toast.makeText(context,"操作失败，请检查你的网络状况",Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        layout_wait.setVisibility(View.INVISIBLE);
                                        Toast.makeText(context,"操作失败，请检查你的网络状况",Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // Shown just before queuing; the callbacks run later on the main
                                // thread and hide it.
                                layout_wait.setVisibility(View.VISIBLE);
                                Controller.getInstance(context).getRequest_queue().add(request);
                            }
                        },year,mouth,day);
                        dialog.show();
                    }
                });

                viewHolder.tv_TDstate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The popup is as wide as the tapped field and lists the same labels as
                        // states.
                        window = new SelectPopMenu(context, v.getWidth(), states,
                                new SelectPopMenu.OnSelectListener() {
                                    @Override
                                    public void OnSelect(final int result) {
                                        // result is the chosen index, sent unchanged as
                                        // apply_status.
                                        StringRequest request = new StringRequest(
                                                "http://203.0.113.1/scujoo/edit_collect_apply_status.php?type="
                                                        + data.collection.getTag() + "&id="
                                                        + data.collection.getId() + "&apply_status=" + result
                                                , new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                layout_wait.setVisibility(View.INVISIBLE);
                                                try {
                                                    JSONObject result1 = new JSONObject(response);
                                                    if(result1.getInt("code") == 201){
                                                        Toast.makeText(context,"操作失败，请检查你的网络状况",Toast.LENGTH_SHORT).show();
                                                    }else{
                                                        // The stored status and label change only after the
                                                        // server accepts.
                                                        data.collection.setApply_status(result);
                                                        ((TextView)v).setText(states[result]);
                                                    }
                                                } catch (JSONException e) {
                                                    Toast.makeText(context,"操作失败，请检查你的网络状况",Toast.LENGTH_SHORT).show();
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                layout_wait.setVisibility(View.INVISIBLE);
                                                Toast.makeText(context,"操作失败，请检查你的网络状况",Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        layout_wait.setVisibility(View.VISIBLE);
                                        Controller.getInstance(context).getRequest_queue().add(request);
                                    }
                                });
                        window.show(v);
                    }
                });

                viewHolder.tv_TDjob.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Opens a text input prefilled with the current position text.
                        InputDailog dailog = new InputDailog(context, "投递岗位",
                                ((TextView)v).getText().toString(), new InputDailog.OnOkClickListener() {
                            @Override
                            public void onOKClick(final String result) {
                                // Uri.encode percent-escapes the free text, including non-ASCII
                                // characters and '&', so it arrives as one query value; the
                                // unencoded text is what gets stored and displayed.
                                StringRequest request = new StringRequest(
                                        "http://203.0.113.1/scujoo/edit_collect_apply_position.php?type="
                                        + data.collection.getTag() + "&id="
                                        + data.collection.getId() + "&apply_position=" + Uri.encode(result)
                                        , new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        layout_wait.setVisibility(View.INVISIBLE);
                                        try {
                                            JSONObject result1 = new JSONObject(response);
                                            if(result1.getInt("code") == 201){
                                                Toast.makeText(context,"操作失败，请检查你的网络状况",Toast.LENGTH_SHORT).show();
                                            }else{
                                                data.collection.setAppyly_position(result);
                                                ((TextView)v).setText(result);
                                            }
                                        } catch (JSONException e) {
                                            Toast.makeText(context,"操作失败，请检查你的网络状况",Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        layout_wait.setVisibility(View.INVISIBLE);
                                        Toast.makeText(context,"操作失败，请检查你的网络状况",Toast.LENGTH_SHORT).show();
                                    }
                                });
                                layout_wait.setVisibility(View.VISIBLE);
                                Controller.getInstance(context).getRequest_queue().add(request);
                            }
                        });
                        dailog.show();
                    }
                });
            } else {
                viewHolder.layout_edit.setVisibility(View.GONE);
            }
        }


        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Handles only the header's three buttons, which get this listener each time the header is
        // inflated.
        switch (v.getId()) {
            case R.id.btn_back://返回
                // Back closes the hosting Activity and slides it out to the right; settings and
                // profile editing open their screens sliding in from the right.
                context.finish();
                context.overridePendingTransition(R.anim.hold, R.anim.push_right_out);
                break;
            case R.id.btn_setting://设置
                SettingActivity.startAction(context);
                context.overridePendingTransition(R.anim.push_right_in, R.anim.hold);
                break;

            case R.id.btn_revise_inf://修改个人信息
                ReviseInfActivity.startAction(context);
                context.overridePendingTransition(R.anim.push_right_in, R.anim.hold);
                break;
            default:
                break;
        }
    }

    /**
     * Pairs a Collection with its expanded state; the flag lives here rather than in the row views
     * so it survives view recycling.
     */
    class Data {
        public boolean isExpand = false;
        public Collection collection;
    }

    /**
     * Caches an item row's child views in the row's tag so findViewById runs once per inflated
     * row.
     */
    class ViewHolder {
        public ImageView iv_ic;
        public TextView tv_title;
        public TextView tv_content;
        public TextView tv_time;
        public LinearLayout btn_switch;
        public LinearLayout layout_edit;
        public TextView tv_TDtime;
        public TextView tv_TDstate;
        public TextView tv_TDjob;
    }
}
