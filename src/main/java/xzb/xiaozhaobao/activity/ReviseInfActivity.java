/*
 * Profile editor for the current User. The six fields are copied into values, and each is shown as
 * "label：value" in its own TextView. Tapping a field opens a dialog whose result replaces that
 * entry: sex and native place use SelectDialog choices, the other four a free-text InputDailog.
 * Saving sends all six values in one GET, and they are written back into the shared User object
 * only after a code-200 reply, so a failed save leaves it unchanged.
 */
package xzb.xiaozhaobao.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import xzb.xiaozhaobao.BaseActivity;
import xzb.xiaozhaobao.Controller;
import xzb.xiaozhaobao.R;
import xzb.xiaozhaobao.dailog.InputDailog;
import xzb.xiaozhaobao.dailog.SelectDialog;
import xzb.xiaozhaobao.entity.User;

/**
 * 修改个人资料:姓名、学院、专业、邮箱用输入框,性别、籍贯用选择框,保存后提交到服务器
 */
public class ReviseInfActivity extends BaseActivity implements View.OnClickListener {
    /**
     * LABELS, values and tv_items are parallel arrays: index i is the same field in all three.
     * This order must also match the parameter order in save.
     */
    private static final String[] LABELS = {"姓名", "性别", "籍贯", "学院", "专业", "邮箱"};
    /**
     * Indices of the two fields edited with SelectDialog instead of free text.
     */
    private static final int SEX = 1;
    private static final int JIGUAN = 2;

    private TextView[] tv_items;
    private Button btn_ok;

    private User user;
    /**
     * Working copy of the profile; edits change only this array until a save succeeds.
     */
    private String[] values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_revise_inf);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // Needs a logged-in user already set in Controller.
        user = Controller.getInstance(this).getUser();
        values = new String[]{user.getName(), user.getSex(), user.getNative_place(), user.getAcademy(),
                user.getMajor(), user.getEmail()};
        for (int i = 0; i < values.length; i++) {
            // The literal text "null" is treated as no value: it is shown blank and sent as an
            // empty parameter on save.
            if (values[i].equals("null")) {
                values[i] = "";
            }
        }
    }

    @Override
    protected void findView() {
        tv_items = new TextView[]{(TextView) findViewById(R.id.tv_userName), (TextView) findViewById(R.id.tv_sex),
                (TextView) findViewById(R.id.tv_native_place), (TextView) findViewById(R.id.tv_academy),
                (TextView) findViewById(R.id.tv_major), (TextView) findViewById(R.id.tv_email)};
        btn_ok = (Button) findViewById(R.id.btn_ok);
    }

    @Override
    protected void initView() {
        for (int i = 0; i < tv_items.length; i++) {
            showItem(i);
        }
    }

    @Override
    protected void setListener() {
        for (TextView tv : tv_items) {
            tv.setOnClickListener(this);
        }
        btn_ok.setOnClickListener(this);
    }

    private void showItem(int i) {
        // Uses a full-width colon: index 0 with an empty value shows "姓名：".
        tv_items[i].setText(LABELS[i] + "：" + values[i]);
    }

    @Override
    public void onClick(View view) {
        if (view == btn_ok) {
            save();
            return;
        }
        // A click matches at most one item by identity, and that index picks both the dialog type
        // and the entry to overwrite.
        for (int i = 0; i < tv_items.length; i++) {
            if (view == tv_items[i]) {
                edit(i);
            }
        }
    }

    /**
     * i is final so the dialog callbacks can write to values[i] and refresh only that row. SEX and
     * JIGUAN open a SelectDialog with REVISE_SEX or REVISE_JIGUAN and the current value; every
     * other index gets an InputDailog titled with its label.
     */
    private void edit(final int i) {
        if (i == SEX || i == JIGUAN) {
            new SelectDialog(this, i == SEX ? SelectDialog.REVISE_SEX : SelectDialog.REVISE_JIGUAN, values[i],
                    new SelectDialog.OnOKCilick() {
                        @Override
                        public void onOkClick(String result) {
                            values[i] = result;
                            showItem(i);
                        }
                    }).show();
        } else {
            new InputDailog(this, LABELS[i], values[i], new InputDailog.OnOkClickListener() {
                @Override
                public void onOKClick(String result) {
                    values[i] = result;
                    showItem(i);
                }
            }).show();
        }
    }

    private void save() {
        // Values map to parameters by index: 0 name, 1 sex, 2 native_place, 3 academy, 4 major, 5
        // email, each passed through Uri.encode.
        String url = "http://203.0.113.10/scujoo/revise_inf.php?id=" + user.getId()
                + "&name=" + Uri.encode(values[0]) + "&sex=" + Uri.encode(values[1])
                + "&native_place=" + Uri.encode(values[2]) + "&academy=" + Uri.encode(values[3])
                + "&major=" + Uri.encode(values[4]) + "&email=" + Uri.encode(values[5]);
        sendRequest(url, "操作失败，请检查你的网络状况", new Runnable() {
            @Override
            public void run() {
                // user is the same object Controller holds, so other screens see the new values
                // without reloading.
                user.setName(values[0]);
                user.setSex(values[1]);
                user.setNative_place(values[2]);
                user.setAcademy(values[3]);
                user.setMajor(values[4]);
                user.setEmail(values[5]);
                Toast.makeText(ReviseInfActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.hold, R.anim.push_right_out);
            }
        });
    }

    public static void startAction(Context context) {
        Intent intent = new Intent(context, ReviseInfActivity.class);
        context.startActivity(intent);
    }
}
