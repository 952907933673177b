/*
 * Registration form: account, password and email must all be non-empty and are sent in one GET,
 * with the password MD5-hashed. On a code-200 reply the account name goes back to the caller as
 * the "id" extra with RESULT_OK, so the launching screen can fill it in. Any other code is
 * reported as the account already being taken.
 */
package xzb.xiaozhaobao.activity;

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
 * 注册界面,注册成功后把账号作为"id"返回给登录界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit_id;
    private EditText edit_pw;
    private EditText edit_email;
    private Button btn_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findView() {
        edit_id = (EditText) findViewById(R.id.edit_id);
        edit_pw = (EditText) findViewById(R.id.edit_pw);
        edit_email = (EditText) findViewById(R.id.edit_email);
        btn_register = (Button) findViewById(R.id.btn_register);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {
        btn_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Declared final so the success Runnable can put it into the result Intent when the reply
        // arrives later.
        final String user_id = edit_id.getText().toString();
        String user_pw = edit_pw.getText().toString();
        String email = edit_email.getText().toString();
        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(user_pw) || TextUtils.isEmpty(email)) {
            Toast.makeText(this, "请填写完整的注册信息", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = "http://203.0.113.10/scujoo/register.php?username=" + Uri.encode(user_id)
                + "&password=" + MD5.GetMD5Code(user_pw) + "&email=" + Uri.encode(email);
        sendRequest(url, "该账号已被注册", new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                // The result must be set before finish to reach the caller, and only a launch
                // through startActivityForResult receives it.
                setResult(RESULT_OK, new Intent().putExtra("id", user_id));
                finish();
                overridePendingTransition(R.anim.hold, R.anim.push_right_out);
            }
        });
    }
}
