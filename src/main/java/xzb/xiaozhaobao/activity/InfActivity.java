/*
 * Shows the full text of one recruitment, job or internship notice and lets the user bookmark it.
 * initData reads the Information passed by startAction, picks a content endpoint and a type from
 * its tag, and queues a hit-count request and a content request. The other setup hooks bind the
 * views and show the loading layer. Network callbacks report back through handler by message code.
 * A load success fills layout_inf with label/value rows and sets the bookmark icon, while a
 * bookmark success or any failure only shows a toast. isCollect starts from the loaded data and is
 * flipped by each successful bookmark request, which decides the endpoint the next click uses.
 */
package xzb.xiaozhaobao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import xzb.xiaozhaobao.BaseActivity;
import xzb.xiaozhaobao.Controller;
import xzb.xiaozhaobao.R;
import xzb.xiaozhaobao.entity.Information;
import xzb.xiaozhaobao.entity.User;

/**
 * 消息的详细内容
 *
 */
public class InfActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout btn_back;
    private TextView tv_title;

    private LinearLayout btn_collect;
    private LinearLayout btn_share;
    private Button btn_jyw;
    private ImageView iv_collect;
    private ImageView iv_logo;

    private LinearLayout layout_inf;
    private LinearLayout layout_wait;
    private RelativeLayout layout_parent;

    /**
     * Row labels for internship and job notices; each entry pairs by index with the key at the
     * same position in other_get_str, so both arrays must keep the same length (six).
     */
    private String[] other_str={"发布时间","实习介绍","职位","薪水","工作地点","其他"};
    /**
     * JSON keys read from data for the non-recruitment rows, in the same order as other_str.
     */
    private String[] other_get_str={"publishTime","intro","position","pay","workPlace","others"};

    /**
     * JSON keys for recruitment notices, matched by index to recruit_str; index 1, for example,
     * reads recruitPlace and shows it under the second label of recruit_str.
     */
    private String[] recruit_get_str={"recruitTime","recruitPlace","intro","position","pay","workPlace",
            "others","type","capital","createTime","local","scope","scopeError"};
    /**
     * Labels for recruitment rows, thirteen entries like recruit_get_str, since handleMessage
     * walks both arrays with one counter.
     */
    private String[] recruit_str={"宣讲时间","宣讲地点","宣讲介绍","职位","薪水","工作地点","其他",
            "公司类型","注册资本","成立日期","公司地址","经营范围","是否经营异常"};


    /**
     * The data object of the content response; it is set in the load callback before
     * REQUEST_LOAD_SUCCESS is sent, and the handler reads its fields.
     */
    private JSONObject data;//解析数据

    private  String request_url;//请求的url

    /**
     * Chosen in initData from the notice tag; it is also sent as the type parameter of the
     * hit-count request, and it picks the logo, the row set and the bookmark endpoint.
     */
    private  int type;//当前消息的类型
    private final int TYPE_RECURIT=0;
    private final int TYPE_DEMAND=1;
    private final int TYPE_INTERNSHIP=2;

    private  int id;//这个消息的id

    /**
     * Whether the current user has bookmarked this notice; it decides whether a bookmark click
     * sends the add request or the delete request.
     */
    private boolean isCollect;
    /**
     * Message codes sent to handler; the values are distinct so handleMessage can switch on
     * msg.what.
     */
    private final  int REQUEST_COLLECT_SUCCESS=1;
    private final  int REQUEST_LOAD_SUCCESS=3;
    private final  int REQUEST_FAIL=2;

    /**
     * Zero when no user is logged in; it is sent with the content request and the bookmark
     * requests.
     */
    private int userId;//用户id

    /**
     * Both links come from the content response; a JSON null reaches this field as the text null,
     * which onClick checks for.
     */
    private String jyw_url;//就业网资料
    private String baike_url;//搜索词条链接



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inf);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {

        // Visitors get user id 0 so the query strings can still be built.
        User user=Controller.getInstance(this).getUser();
        if(user!=null){
            userId=user.getId();
        }else{
            userId=0;
        }

        Intent intent=getIntent();
        if (intent!=null){
            // Reads the notice placed by startAction under the key inf. Its tag picks the content
            // endpoint and the type constant; for example, the tag 热门实习 selects the internship
            // endpoint and TYPE_INTERNSHIP (2).
            Information inf= (Information) intent.getSerializableExtra("inf");
            String tag=inf.getTag();
            id=inf.getId();
            if(tag.equals("热门宣讲")){
                request_url="http://203.0.113.10/scujoo/content_recruit.php?id="+id+"&userId="+userId;
                type=TYPE_RECURIT;
            }else if(tag.equals("热门实习")){
                request_url="http://203.0.113.10/scujoo/content_internship.php?id="+id+"&userId="+userId;
                type=TYPE_INTERNSHIP;
            }else if(tag.equals("热门就业")){
                request_url="http://203.0.113.10/scujoo/content_demand.php?id="+id+"&userId="+userId;
                type=TYPE_DEMAND;
            }

            // The response must hold a data object with baike and jiuyewang strings. If any of
            // these is missing, the JSONException is only printed, no message reaches handler and
            // the loading layer stays visible.
            StringRequest request=new StringRequest(request_url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.i(TAG,"onResponse "+s);
                    try {
                        JSONObject obj=new JSONObject(s);
                        data=obj.getJSONObject("data");
                        baike_url=data.getString("baike");
                        jyw_url=data.getString("jiuyewang");
                        handler.sendEmptyMessage(REQUEST_LOAD_SUCCESS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network failures reach the handler as REQUEST_FAIL, which hides the loading
                    // layer and shows a toast.
                    handler.sendEmptyMessage(REQUEST_FAIL);
                }
            });

            //消息的点击量+1
            StringRequest addHit_request=new StringRequest("http://203.0.113.10/scujoo/auto_increase_hit.php?type="+type+"&id="+id, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject json=new JSONObject(s);
                        // Code 201 means the server did not count the hit; this is only logged and
                        // does not affect the page.
                        if(json.getInt("code")==201){
                            Log.i(TAG,"onResponse 增加点击量失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });

            // The hit request is queued before the content request; nothing on the page waits for
            // the hit request's reply.
            Controller.getInstance(this).getRequest_queue().add(addHit_request);
            Controller.getInstance(this).getRequest_queue().add(request);
        }
    }

    @Override
    protected void findView() {
        btn_back= (LinearLayout) findViewById(R.id.btn_back);
        iv_logo= (ImageView) findViewById(R.id.iv_logo);
        tv_title= (TextView) findViewById(R.id.tv_title);
        btn_jyw= (Button) findViewById(R.id.btn_jyw);
        btn_collect= (LinearLayout) findViewById(R.id.btn_collect);
        btn_share= (LinearLayout) findViewById(R.id.btn_share);
        iv_collect= (ImageView) findViewById(R.id.iv_collect);
        layout_inf= (LinearLayout) findViewById(R.id.layout_inf);
        layout_wait= (LinearLayout) findViewById(R.id.layout_loading);
        layout_parent= (RelativeLayout) findViewById(R.id.layout_parent);
    }

    @Override
    protected void initView() {
        // Chooses the header icon by notice type; job notices and internship notices share one
        // icon.
        switch (type){
            case TYPE_RECURIT:
                iv_logo.setBackgroundResource(R.drawable.ic_recruit);
                break;
            case TYPE_DEMAND:
                iv_logo.setBackgroundResource(R.drawable.ic_internship);
                break;
            case TYPE_INTERNSHIP:
                iv_logo.setBackgroundResource(R.drawable.ic_internship);
                break;
            default:
                break;
        }

        // The loading layer stays visible until handler receives a message of any code.
        layout_wait.setVisibility(View.VISIBLE);
        layout_parent.setFocusable(false);
    }

    @Override
    protected void setListener() {
        btn_back.setOnClickListener(this);
        btn_collect.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_jyw.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.hold,R.anim.push_right_out);
                break;
            case R.id.btn_collect:

                // Visitors are sent to the login screen and this screen is closed; no bookmark
                // request is sent.
                if(!Controller.getInstance(this).getIsLogin()){
                    LoginActvity.startAction(this);
                    finish();
                    Toast.makeText(this,"请先登录",Toast.LENGTH_SHORT).show();
                    overridePendingTransition(R.anim.push_right_in,R.anim.hold);
                    break;
                }

                // Base path; the switches below append the add or delete script for the notice
                // type, plus userId and messageId.
                String url="http://203.0.113.10/scujoo/";

                // Shown again while the bookmark request runs; the handler hides it when the
                // result message arrives.
                layout_wait.setVisibility(View.VISIBLE);
                layout_parent.setFocusable(false);


                if (isCollect){
                    //发出取消收藏的请求
                    switch (type){
                        case TYPE_RECURIT:
                            url+="collect_delete_recurit.php?userId="+userId+"&messageId="+id;
                            break;
                        case TYPE_DEMAND:
                            url+="collect_delete_demand.php?userId="+userId+"&messageId="+id;
                            break;
                        case TYPE_INTERNSHIP:
                            url+="collect_delete_internship.php?userId="+userId+"&messageId="+id;
                            break;
                        default:
                            break;
                    }

                    StringRequest cancel_collect=new StringRequest(url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.i(TAG,"onResponse "+s);
                            try {
                                JSONObject obj=new JSONObject(s);
                                int code=obj.getInt("code");
                                // 201 is the server's failure code. Any other code counts as
                                // success, which sets isCollect back to false and shows the empty
                                // icon.
                                if (code==201){
                                    handler.sendEmptyMessage(REQUEST_FAIL);
                                }else{
                                    handler.sendEmptyMessage(REQUEST_COLLECT_SUCCESS);
                                    isCollect=false;
                                    iv_collect.setBackgroundResource(R.drawable.ic_collect_n);
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON with a code field is treated as a
                                // failure.
                                e.printStackTrace();
                                handler.sendEmptyMessage(REQUEST_FAIL);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e(TAG,"onErrorResponse ",volleyError);
                            handler.sendEmptyMessage(REQUEST_FAIL);
                        }
                    });
                    Controller.getInstance(this).getRequest_queue().add(cancel_collect);
                }else{
                    //发送收藏请求
                    switch (type){
                        case TYPE_RECURIT:
                            url+="collect_recurit.php?userId="+userId+"&messageId="+id;
                            break;
                        case TYPE_DEMAND:
                            url+="collect_demand.php?userId="+userId+"&messageId="+id;
                            break;
                        case TYPE_INTERNSHIP:
                            url+="collect_internship.php?userId="+userId+"&messageId="+id;
                            break;
                        default:
                            break;
                    }

                    Log.i(TAG,"onClick " +url);

                    StringRequest add_collect=new StringRequest(url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject json=new JSONObject(s);
                                int code=json.getInt("code");
                                // Same rule as the delete request: any code other than 201 marks
                                // the notice as bookmarked and shows the filled icon.
                                if(code==201){
                                    handler.sendEmptyMessage(REQUEST_FAIL);
                                }else{
                                    handler.sendEmptyMessage(REQUEST_COLLECT_SUCCESS);
                                    isCollect=true;
                                    iv_collect.setBackgroundResource(R.drawable.ic_collect_s);
                                }
                            } catch (JSONException e) {
                                handler.sendEmptyMessage(REQUEST_FAIL);
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            handler.sendEmptyMessage(REQUEST_FAIL);
                            Log.e(TAG,"onErrorResponse ",volleyError);
                        }
                    });
                    Controller.getInstance(this).getRequest_queue().add(add_collect);
                }
                break;
            case R.id.btn_share:
                Toast.makeText(this,"分享功能即将推出,敬请期待",Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_jyw:
                // The link is used only when it is present and is not the text null that a JSON
                // null becomes through getString.
                if(!TextUtils.isEmpty(jyw_url)&&!jyw_url.equals("null")){
                    WebActivity.startAction(this,jyw_url,tv_title.getText().toString());
                    overridePendingTransition(R.anim.push_right_in,R.anim.hold);
                }else{
                    Toast.makeText(this,"抱歉，暂未收录该消息的就业网资料",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     *动态加载数据以及data的收藏状态更新
     */
    private Handler handler=new Handler(){
        // Every message first hides the loading layer and restores focus, whatever its code.
        @Override
        public void handleMessage(Message msg) {

            layout_wait.setVisibility(View.INVISIBLE);
            layout_parent.setFocusable(true);

            switch(msg.what){
                case  REQUEST_LOAD_SUCCESS:
                    try {
                        Log.i(TAG,"onResponse 数据加载完毕");
                        // Sets the title from name. A missing name key throws before any rows are
                        // added, and the exception is only logged.
                        tv_title.setText(data.getString("name"));
                        String[] str;
                        String[] get_str;
                        // Recruitment notices use the thirteen-row set; job and internship notices
                        // use the six-row set.
                        if(type==TYPE_RECURIT){
                            str=recruit_str;
                            get_str=recruit_get_str;
                        }else{
                            str=other_str;
                            get_str=other_get_str;
                        }
                        for (int i=0;i<str.length;i++){
                            // Inflates one item_inf row per label. Rows are appended, so each load
                            // adds a new set below any rows already present.
                            View view=View.inflate(InfActivity.this,R.layout.item_inf,null);
                            TextView tv_title= (TextView) view.findViewById(R.id.tv_title);
                            TextView tv_content= (TextView) view.findViewById(R.id.tv_content);
                            tv_title.setText(str[i]);
                            String content=data.getString(get_str[i]);
                            // A JSON null comes out of getString as the text null and is replaced
                            // with a placeholder message.
                            if(content.equals("null")){
                                content="该数据正在努力获取中";
                            }
                            tv_content.setText(content);
                            layout_inf.addView(view);
                        }

                        //设置是否收藏
                        isCollect=data.getBoolean("collect");
                        Log.i(TAG,"handleMessage "+isCollect);
                        // The icon shows the bookmark state the server reported for this userId.
                        if (isCollect){
                            iv_collect.setBackgroundResource(R.drawable.ic_collect_s);
                        }else{
                            iv_collect.setBackgroundResource(R.drawable.ic_collect_n);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG,"handleMessage ",e);
                    }
                    break;
                case REQUEST_COLLECT_SUCCESS:
                    // The bookmark state and the icon were already changed in the request
                    // callback, so only a toast is left to show.
                    Toast.makeText(InfActivity.this,"操作成功",Toast.LENGTH_SHORT).show();
                    break;
                case REQUEST_FAIL:
                    Toast.makeText(InfActivity.this,"操作失败，请检查你的网络环境",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * 进入活动的入口
     * @param context 上下文
     * @param inf 消息实体类
     */
    public static void startAction(Context context, Information inf){
        // The Information goes in as a Serializable extra under inf, the key that initData reads
        // back.
        Intent intent=new Intent(context, InfActivity.class);
        intent.putExtra("inf",inf);
        context.startActivity(intent);
    }
}
