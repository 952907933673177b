/*
 * Shows a titled text-input dialog prefilled with content, and passes the entered text to
 * OnOkClickListener when OK is pressed.
 */
package xzb.xiaozhaobao.dailog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import xzb.xiaozhaobao.R;

public class InputDailog extends Dialog {

	private Context context;
	private TextView tv_title;
	private EditText edit_input;
	private Button btn_ok, btn_cancel;
	private String title;
	private OnOkClickListener listener;
	private String content;

	/**
	 * Title and content are only stored here; initView applies them once onCreate runs.
	 */
	public InputDailog(Context context, String title, String content, OnOkClickListener listener) {
		super(context);
		this.context = context;
		this.title = title;
		this.content = content;
		this.listener = listener;
	}

	/**
	 * findView must run before initView and setListener, which use the views it looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_input);
		findView();
		initView();
		setListener();
	}

	private void findView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		edit_input = (EditText) findViewById(R.id.edit_input);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
	}

	private void initView() {
		tv_title.setText(title);
		edit_input.setText(content);
	}

	private void setListener() {
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String result = edit_input.getText().toString();
				// Empty input shows a toast and keeps the dialog open; only non-empty text reaches
				// the listener and closes the dialog.
				if (!TextUtils.isEmpty(result)) {
					listener.onOKClick(result);
					dismiss();
				} else {
					Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the dialog without calling the listener.
				dismiss();
			}
		});
	}

	/**
	 * 单击确定按钮的接口回调
	 */
	public interface OnOkClickListener {
		public void onOKClick(String result);
	}
}
