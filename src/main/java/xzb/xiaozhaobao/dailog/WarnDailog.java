/*
 * Shows a titled message dialog with an OK button, plus a cancel button except when built through
 * the constructor that takes no listener. The constructors store the title, content, optional
 * button labels and listener. onCreate then applies them to the layout and wires both buttons.
 * Each button notifies the listener when one is set and always dismisses.
 */
package xzb.xiaozhaobao.dailog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import xzb.xiaozhaobao.R;

public class WarnDailog extends Dialog {
	private Context context;
	private Button btn_ok, btn_cancel;
	private OnOkClickListener listenner;
	private String content, title, oktext, canceltext;
	private TextView tv_content, tv_title;
	/**
	 * True only for the constructor without a listener; it hides the cancel button.
	 */
	private boolean isSinglebtn;

	public WarnDailog(Context context, String title, String content) {
		super(context);
		this.context = context;
		this.title = title;
		this.content = content;
		isSinglebtn = true;
	}

	public WarnDailog(Context context, String title, String content,
			OnOkClickListener listenner) {
		super(context);
		this.context = context;
		this.title = title;
		this.content = content;
		this.listenner = listenner;
		isSinglebtn = false;
	}

	public WarnDailog(Context context, String title, String content,
			String okText, String cancelText, OnOkClickListener listenner) {
		super(context);
		this.context = context;
		this.title = title;
		this.content = content;
		this.listenner = listenner;
		this.oktext = okText;
		this.canceltext = cancelText;
		isSinglebtn = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_warn);
		findView();
		initView();
		setListener();
	}

	private void findView() {
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
	}

	private void initView() {
		tv_title.setText(title);
		tv_content.setText(content);
		// A null label keeps the layout's own button text.
		if (oktext != null) {
			btn_ok.setText(oktext);
		}
		if (canceltext != null) {
			btn_cancel.setText(canceltext);
		}
		if (isSinglebtn) {
			btn_cancel.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the buttons only dismiss.
				if (listenner != null)
					listenner.onOKClick();
				dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listenner != null)
					listenner.onCancelClick();
				dismiss();
			}
		});
	}

	/**
	 * 单击确定按钮的接口回调
	 */
	public interface OnOkClickListener {
		public void onOKClick();

		public void onCancelClick();
	}

}
