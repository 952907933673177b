/*
 * Settings screen with a back button and logout. Logout first asks for confirmation in a
 * WarnDailog. It then clears the login state in Controller and in the "XZB" shared preferences and
 * opens the login screen as a fresh task.
 */
package xzb.xiaozhaobao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import xzb.xiaozhaobao.BaseActivity;
import xzb.xiaozhaobao.Controller;
import xzb.xiaozhaobao.R;
import xzb.xiaozhaobao.dailog.WarnDailog;

/**
 * 设置:退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout btn_back;
    private TextView tv_title;
    private Button btn_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findView() {
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_logout = (Button) findViewById(R.id.btn_logout);
    }

    @Override
    protected void initView() {
        tv_title.setText("设置");
    }

    @Override
    protected void setListener() {
        btn_back.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                // Paired with finish so the screen slides out to the right instead of using the
                // default transition.
                overridePendingTransition(R.anim.hold, R.anim.push_right_out);
                break;
            case R.id.btn_logout:
                new WarnDailog(this, "退出登录", "确定要退出当前账号吗？", new WarnDailog.OnOkClickListener() {
                    @Override
                    public void onOKClick() {
                        logout();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * 清除登录状态,回到登录界面并关闭其他界面
     */
    private void logout() {
        // The flag and the user are both cleared, so getUser returns null until the next login.
        Controller.getInstance(this).setIsLogin(false);
        Controller.getInstance(this).setUser(null);
        // The stored "isLogin" flag is set to false as well. commit writes it synchronously,
        // before the login screen starts.
        getSharedPreferences("XZB", MODE_PRIVATE).edit().putBoolean("isLogin", false).commit();
        Intent intent = new Intent(this, LoginActvity.class);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the task, so pressing back
        // from the login screen cannot return to screens that expect a user.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public static void startAction(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }
}
