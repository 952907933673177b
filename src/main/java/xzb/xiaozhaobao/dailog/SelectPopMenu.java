/*
 * Shows a list of strings as a drop-down popup of the caller's width below an anchor view, and
 * reports the tapped row index to OnSelectListener. The constructor builds the ListView and sets
 * it as the popup's content. MenuAdapter draws one text row for each entry of res.
 */
package xzb.xiaozhaobao.dailog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import xzb.xiaozhaobao.R;

/**
 * 单项选择菜单
 */
public class SelectPopMenu extends PopupWindow {

	private Context context;
	private ListView list_select;
	private String[] res;
	private OnSelectListener listener;

	public SelectPopMenu(Context context, int Width, String[] res,
			OnSelectListener listener) {
		super(context);
		this.context = context;
		this.res = res;
		this.listener = listener;
		setBackgroundDrawable(null);
		// The width comes from the caller; the height wraps the list content.
		setWidth(Width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		initView();
		setContentView(list_select);
	}

	private void initView() {
		list_select = new ListView(context);
		list_select.setDivider(null);
		list_select.setAdapter(new MenuAdapter());
		list_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// With no listener a tap does nothing and the menu stays open.
				if (listener != null) {
					listener.OnSelect(position);
					dismiss();
				}
			}
		});
	}

	public void show(View v) {
		// Opens directly under the anchor view with no offset.
		showAsDropDown(v, 0, 0);
	}

	public interface OnSelectListener {
		public void OnSelect(int pos);

	}

	private class MenuAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call rather than reusing convertView.
			View view = View.inflate(context, R.layout.item_menu_select, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_select);
			tv.setText(res[position]);
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return res[position];
		}

		@Override
		public int getCount() {
			return res.length;
		}
	}
}
