/*
 * Signs a user in against the server, or lets them continue as a visitor. A login click checks
 * that both fields are filled, then Login sends a GET with the URI-encoded user name and the MD5
 * hash of the password. Its callback turns the reply into a message code for handler. On success
 * the callback saves the user name to shared preferences, builds a User from the response and
 * stores it with the login flag in Controller, and then the handler opens the main screen. The
 * register screen is started for a result so a newly created account id can be put into the id
 * field.
 */
package xzb.xiaozhaobao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import xzb.xiaozhaobao.BaseActivity;
import xzb.xiaozhaobao.Controller;
import xzb.xiaozhaobao.MainActivity;
import xzb.xiaozhaobao.R;
import xzb.xiaozhaobao.entity.User;
import xzb.xiaozhaobao.utils.HttpUtils;
import xzb.xiaozhaobao.utils.MD5;

/**
 * 登录界面的Activity
 *
 */
public class LoginActvity extends BaseActivity implements View.OnClickListener{

    private EditText edit_id;
    private EditText edit_pw;
    private Button btn_login;
    private Button btn_travel;
    private Button btn_register;
    private TextView btn_forget_pw;

    private LinearLayout layout_loading;
    private TextView tv_content;

    /**
     * Preferences file XZB. It holds LastID and isLogin, and LastPw is removed from it on each
     * successful login.
     */
    private SharedPreferences sp;

    private String user_id;
    private String user_pw;

    /**
     * Request code for RegisterActivity; onActivityResult acts only on results that carry it.
     */
    private final int REGISTER_CODE=1;//注册上界面传递过来的数据的返回码

    /**
     * Message codes posted to handler. Server error types map onto the first three, a successful
     * login onto TYPE_SUCCESS and a transport failure onto TYPE_NETWRONG.
     */
    private static final int TYPE_SYSTEMBUSY=0;
    private static final int TYPE_IDNOTFOUND=1;
    private static final int TYPE_PWWRONG=2;
    private static final int TYPE_SUCCESS=3;
    private static final int TYPE_NETWRONG=4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findView() {
        edit_id= (EditText) findViewById(R.id.edit_id);
        edit_pw= (EditText) findViewById(R.id.edit_pw);
        btn_login= (Button) findViewById(R.id.btn_login);
        btn_travel= (Button) findViewById(R.id.btn_travel);
        btn_register= (Button) findViewById(R.id.btn_register);
        btn_forget_pw= (TextView) findViewById(R.id.btn_forget_pw);
        layout_loading= (LinearLayout) findViewById(R.id.layout_loading);
        tv_content= (TextView) findViewById(R.id.tv_content);
    }

    @Override
    protected void initView() {
        //获取上一次登录的用户名
        sp=getSharedPreferences("XZB",MODE_PRIVATE);
        // Prefills the user name of the last successful login; the field is empty when none has
        // been saved.
        edit_id.setText(sp.getString("LastID",""));
        tv_content.setText("正在登录");
    }

    @Override
    protected void setListener() {
        btn_login.setOnClickListener(this);
        btn_travel.setOnClickListener(this);
        btn_forget_pw.setOnClickListener(this);
        btn_register.setOnClickListener(this);
    }


    /**
     * 进入到登录界面
     */
    public static void startAction(Context context){
        Intent intent=new Intent(context, LoginActvity.class);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_login:
                user_id=edit_id.getText().toString();
                user_pw=edit_pw.getText().toString();
                // Both fields must be non-empty; otherwise a toast names the missing one and no
                // request is sent.
                if(TextUtils.isEmpty(user_id)){
                    Toast.makeText(LoginActvity.this,"请输入账号",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(user_pw)){
                    Toast.makeText(LoginActvity.this,"请输入密码",Toast.LENGTH_SHORT).show();
                }else{
                    Login();
                }
                break;
            case R.id.btn_forget_pw:
                ForgetPwActivity.startAction(LoginActvity.this);
                overridePendingTransition(R.anim.push_right_in,R.anim.hold);
                break;
            case R.id.btn_travel:
                // Visitor mode clears any stored user and the login flag before it opens the main
                // screen.
                Controller.getInstance(this).setIsLogin(false);
                Controller.getInstance(this).setUser(null);
                MainActivity.startAction(LoginActvity.this);
                overridePendingTransition(R.anim.push_right_in,R.anim.hold);
                finish();
                break;
            case R.id.btn_register:
                // Started for a result so that onActivityResult can receive the new account id.
                startActivityForResult(new Intent(LoginActvity.this,RegisterActivity.class),REGISTER_CODE);
                overridePendingTransition(R.anim.push_right_in,R.anim.hold);
                break;
            default:
                break;
        }
    }


    /**
     * 处理登录的请求事件
     */
    private void Login(){
        layout_loading.setVisibility(View.VISIBLE);
        // The password is sent as its MD5 digest. The user name is URI-encoded so that characters
        // such as & or spaces cannot break the query.
        String address="http://203.0.113.10/scujoo/login.php?username="+Uri.encode(user_id)+"&password="+ MD5.GetMD5Code(user_pw);
        Log.i(TAG,"Login");
        HttpUtils.sendHttpRequest(address, new HttpUtils.HttpListener() {
            @Override
            public void onFinish(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    Log.i(TAG,"onFinish "+response);
                    // Code 201 marks a failed login, and the type field gives the reason: 100 and
                    // 101 show the busy message, 102 means an unknown user and 103 means a wrong
                    // password.
                    if(jsonObject.getString("code").equals("201")){
                        int type=Integer.parseInt(jsonObject.getString("type"));
                        switch (type){
                            case 100:
                                Log.i(TAG,"onFinish 参数错误");
                                handler.sendEmptyMessage(TYPE_SYSTEMBUSY);
                                break;
                            case 101:
                                handler.sendEmptyMessage(TYPE_SYSTEMBUSY);
                                break;
                            case 102:
                                handler.sendEmptyMessage(TYPE_IDNOTFOUND);
                                break;
                            case 103:
                                handler.sendEmptyMessage(TYPE_PWWRONG);
                                break;
                            default:
                                break;
                        }
                    }else{
                        //数据登陆成功,存入登陆全局变量中
                        //把当前用户名存入sp中,不保存密码
                        SharedPreferences.Editor editor=sp.edit();
                        // Only the user name is remembered; removing LastPw drops any password
                        // stored before.
                        editor.putString("LastID",user_id);
                        editor.remove("LastPw");
                        editor.putBoolean("isLogin",true);
                        editor.commit();

                        // The data field is parsed again as its own object. Every field read below
                        // must be present, or the JSONException path reports a busy system.
                        JSONObject data=new JSONObject(jsonObject.get("data").toString());
                        User user=new User(data.getInt("id"),data.getString("username"),data.getString("password"));
                        user.setEmail(data.getString("email"));
                        user.setName(data.getString("name"));
                        user.setSex(data.getString("sex"));
                        user.setNative_place(data.getString("native_place"));
                        user.setAcademy(data.getString("academy"));
                        user.setMajor(data.getString("major"));
                        user.setHeader_url(data.getString("header"));

                        //设置controller全局变量
                        Controller.getInstance(LoginActvity.this).setIsLogin(true);
                        Controller.getInstance(LoginActvity.this).setUser(user);
                        handler.sendEmptyMessage(TYPE_SUCCESS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(TYPE_SYSTEMBUSY);
                }
            }

            @Override
            public void onErro(Exception e) {
                // Transport errors from HttpUtils become TYPE_NETWRONG.
                handler.sendEmptyMessage(TYPE_NETWRONG);
            }
        },"GET");
    }

    /**
     * 对登陆请求后响应的操作
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // The loading layer is removed for every message before its code is handled.
            layout_loading.setVisibility(View.GONE);

            switch (msg.what){
                case TYPE_IDNOTFOUND:
                    Toast.makeText(LoginActvity.this,"用户名不存在",Toast.LENGTH_SHORT).show();
                    break;
                case TYPE_PWWRONG:
                    Toast.makeText(LoginActvity.this,"密码错误",Toast.LENGTH_SHORT).show();
                    break;
                case TYPE_SYSTEMBUSY:
                    Toast.makeText(LoginActvity.this,"系统忙，请稍后再试",Toast.LENGTH_SHORT).show();
                    break;
                case TYPE_SUCCESS:
                    Toast.makeText(LoginActvity.this, "登陆成功", Toast.LENGTH_SHORT).show();
                    // Opens the main screen and closes this one, so pressing back does not return
                    // to the login form.
                    MainActivity.startAction(LoginActvity.this);
                    finish();
                    overridePendingTransition(R.anim.push_right_in,R.anim.hold);
                    break;
                case TYPE_NETWRONG:
                    Toast.makeText(LoginActvity.this, "链接超时，请检测你的网络状态", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 当从RegisterActivity中返回data时,把对应的id赋给edit_id中
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked; any returned intent is read for its id extra, which goes
        // into the id field.
        if(requestCode==REGISTER_CODE&&data!=null) {
            user_id=data.getStringExtra("id");
            edit_id.setText(user_id);
        }
    }

}
