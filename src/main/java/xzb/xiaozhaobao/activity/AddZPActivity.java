/*
 * Form for adding the user's own job posting. The company, the position and a deadline picked in a
 * date dialog are sent as query parameters of a GET through sendRequest, together with the
 * logged-in user's id. On a code-200 reply the screen shows a success toast and closes with a
 * slide-out animation.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import xzb.xiaozhaobao.BaseActivity;
import xzb.xiaozhaobao.Controller;
import xzb.xiaozhaobao.R;
import xzb.xiaozhaobao.dailog.DatePickDialog;

/**
 * 添加一条自己的招聘信息
 */
public class AddZPActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit_company;
    private EditText edit_position;
    private TextView tv_deadline;
    private Button btn_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_zp);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findView() {
        edit_company = (EditText) findViewById(R.id.edit_company);
        edit_position = (EditText) findViewById(R.id.edit_position);
        tv_deadline = (TextView) findViewById(R.id.tv_deadline);
        btn_ok = (Button) findViewById(R.id.btn_ok);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {
        tv_deadline.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_deadline:
                // The dialog opens on today's date. Calendar.MONTH counts from zero, so 1 is
                // added: in March it returns 2 and the dialog receives 3.
                Calendar calendar = Calendar.getInstance();
                new DatePickDialog(this, new DatePickDialog.OnOkClickListener() {
                    @Override
                    public void OnOkClick(int year, int mouth, int day) {
                        // The deadline text is year-month-day with no zero padding, so March 5
                        // ends in "-3-5". This text is sent as the deadline parameter exactly as
                        // shown.
                        tv_deadline.setText(year + "-" + mouth + "-" + day);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.btn_ok:
                String company = edit_company.getText().toString();
                // Only the company name is required. An empty position is sent as an empty value,
                // and an untouched deadline sends whatever text the TextView has from the layout.
                if (TextUtils.isEmpty(company)) {
                    Toast.makeText(this, "请输入公司名称", Toast.LENGTH_SHORT).show();
                    break;
                }
                // getUser must be non-null here, so this screen expects a logged-in user. Company
                // and position go through Uri.encode so that spaces and Chinese characters survive
                // in the query string.
                String url = "http://203.0.113.1/api/add_self.php?userId=" + Controller.getInstance(this).getUser().getId()
                        + "&name=" + Uri.encode(company) + "&position=" + Uri.encode(edit_position.getText().toString())
                        + "&deadline=" + tv_deadline.getText();
                sendRequest(url, "操作失败，请检查你的网络状况", new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AddZPActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        // finish is called first, then overridePendingTransition, so the exit uses
                        // the hold/push_right_out pair instead of the default animation.
                        finish();
                        overridePendingTransition(R.anim.hold, R.anim.push_right_out);
                    }
                });
                break;
            default:
                break;
        }
    }

    public static void startAction(Context context) {
        Intent intent = new Intent(context, AddZPActivity.class);
        context.startActivity(intent);
    }
}
