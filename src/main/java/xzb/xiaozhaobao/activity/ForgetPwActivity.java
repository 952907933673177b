/*
 * Password reset: the account, the registered email and a new password are sent in one GET, the
 * password as the value returned by MD5.GetMD5Code. A code-200 reply closes the screen with a
 * prompt to log in again; any other reply is shown as an account/email mismatch.
 */
package xzb.xiaozhaobao.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import xzb.xiaozhaobao.BaseActivity;
import xzb.xiaozhaobao.R;
import xzb.xiaozhaobao.utils.MD5;

/**
 * 忘记密码:用账号和注册邮箱设置新密码
 */
public class ForgetPwActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit_id;
    private EditText edit_email;
    private EditText edit_pw;
    private Button btn_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget_pw);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findView() {
        edit_id = (EditText) findViewById(R.id.edit_id);
        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_pw = (EditText) findViewById(R.id.edit_pw);
        btn_ok = (Button) findViewById(R.id.btn_ok);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String user_id = edit_id.getText().toString();
        String email = edit_email.getText().toString();
        String user_pw = edit_pw.getText().toString();
        // All three fields are required. TextUtils.isEmpty rejects "", but input made only of
        // spaces passes.
        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(email) || TextUtils.isEmpty(user_pw)) {
            Toast.makeText(this, "请填写完整的信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // Username and email are percent-encoded, and the new password travels only as its MD5
        // result.
        String url = "http://203.0.113.10/scujoo/forget_pw.php?username=" + Uri.encode(user_id)
                + "&email=" + Uri.encode(email) + "&password=" + MD5.GetMD5Code(user_pw);
        // Any non-200 or unparseable reply shows this mismatch text. Transport errors get
        // BaseActivity's connection message instead.
        sendRequest(url, "账号与注册邮箱不匹配", new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ForgetPwActivity.this, "密码已重置，请重新登录", Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.hold, R.anim.push_right_out);
            }
        });
    }

    public static void startAction(Context context) {
        Intent intent = new Intent(context, ForgetPwActivity.class);
        context.startActivity(intent);
    }
}
