/*
 * Shows a single-choice list dialog for either sex or native province, chosen by select_type. The
 * current choice lives in result. Each row compares against it to show a check mark, tapping a row
 * replaces it and refreshes the list, and OK passes it to OnOKCilick before dismissing.
 */
package xzb.xiaozhaobao.dailog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import xzb.xiaozhaobao.R;

public class SelectDialog extends Dialog {

	private Context context;
	private int select_type;

	private ListView list;
	private TextView tv_title;
	private Button btn_ok;

	/**
	 * Values for select_type; each one picks a title and an option array in initView.
	 */
	public static final int REVISE_SEX = 0;
	public static final int REVISE_JIGUAN = 1;

	private String[] str_sex = { "男", "女" };
	private String[] str_jiguan = { "北京", "天津", "上海", "重庆", "河北", "河南", "云南", "辽宁",
			"黑龙江", "湖南", "安徽", "山东", "新疆", "江苏", "浙江", "江西", "湖北", "广西", "甘肃",
			"山西", "内蒙古", "陕西", "吉林", "福建", "贵州", "广东", "青海", "西藏", "四川", "宁夏",
			"海南", "台湾", "香港", "澳门" };
	private OnOKCilick listener;
	private String result;
	/**
	 * The options in use; left null if select_type matches neither constant.
	 */
	private String[] str_res;

	/**
	 * result is the preselected option and must not be null, because each row calls result.equals.
	 */
	public SelectDialog(Context context, int select_type, String result,
			OnOKCilick listener) {
		super(context);
		this.context = context;
		this.select_type = select_type;
		this.listener = listener;
		this.result = result;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select);
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		list = (ListView) findViewById(R.id.list_select);
		switch (select_type) {
		case REVISE_SEX:
			str_res = str_sex;
			tv_title.setText("性别");
			break;
		case REVISE_JIGUAN:
			tv_title.setText("籍贯");
			str_res = str_jiguan;
			break;
		}
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = View.inflate(context, R.layout.item_select, null);
				TextView tv_select = (TextView) v.findViewById(R.id.tv_select);
				tv_select.setText(str_res[position]);
				ImageView iv_tag = (ImageView) v.findViewById(R.id.iv_tag);
				// Only the row equal to result shows its tag; the others are INVISIBLE, so every
				// row keeps the same layout space.
				if (result.equals(str_res[position])) {
					iv_tag.setVisibility(View.VISIBLE);
				} else
					iv_tag.setVisibility(View.INVISIBLE);
				return v;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return str_res[position];
			}

			@Override
			public int getCount() {
				return str_res.length;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				result = str_res[position];
				// Redraws the rows so the tag moves to the newly tapped option.
				adapter.notifyDataSetChanged();
			}
		});
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the tapped option, or the initial result if none was tapped.
				listener.onOkClick(result);
				dismiss();
			}
		});
	}

	private BaseAdapter adapter;

	public interface OnOKCilick {
		public void onOkClick(String result);
	}
}
