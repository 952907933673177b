/*
 * Shows a month-calendar picker in a dialog. A ViewPager with an effectively endless page count
 * maps each page position to a year and month through getMouth, and each page holds a GridView of
 * day cells built from a Mouth. Tapping a day stores it in current_year, current_mouth and
 * current_day, and the OK button hands those to OnOkClickListener before dismissing. The
 * constructor's date fixes the middle page. onCreate must run before onClick or the pager
 * callbacks, since it builds the views they use.
 */
package xzb.xiaozhaobao.dailog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import xzb.xiaozhaobao.R;

public class DatePickDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private Button btn_ok;
	private LinearLayout btn_qian, btn_hou;
	private TextView tv_time;
	/**
	 * The selected date; it starts as the constructor date, so pressing OK without tapping a day
	 * returns that date.
	 */
	private int current_year, current_mouth, current_day;
	/**
	 * The date whose month sits on the middle page; getMouth measures every page from it, and it
	 * is never reassigned after construction.
	 */
	private int start_year, start_mouth, start_day;
	/**
	 * Pager position shown first; higher positions are later months and lower ones earlier months.
	 */
	private int mid_num;
	private OnOkClickListener listener;

	public DatePickDialog(Context context, OnOkClickListener listener,
			int year, int mouth, int day) {
		super(context);
		this.context = context;
		this.listener = listener;
		current_year = year;
		current_mouth = mouth;
		current_day = day;
		start_year = current_year;
		start_mouth = current_mouth;
		start_day = current_day;
		// start page lies in the middle of the pager, at a multiple of 12
		mid_num = 1073741820 + start_mouth;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_data_pick);
		findView();
		initView();
	}

	private void findView() {
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_qian = (LinearLayout) findViewById(R.id.btn_qian);
		btn_hou = (LinearLayout) findViewById(R.id.btn_hou);
		tv_time = (TextView) findViewById(R.id.tv_time);
	}

	private void initView() {
		// The title shows the year and month of the current page; onPageSelected rewrites it on
		// every page change.
		tv_time.setText(start_year + "  /  " + start_mouth);
		btn_qian.setOnClickListener(this);
		btn_hou.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		// Five inflated page views are reused in turn by position modulo 5, as the pager keeps
		// only pages near the current one attached.
		pager = new View[5];

		for (int i = 0; i < 5; i++) {
			pager[i] = View.inflate(context, R.layout.item_data, null);
		}

		vp_data_pick = (ViewPager) findViewById(R.id.vp_data_pick);
		vp_adapter = new DataListAdapter();
		vp_data_pick.setAdapter(vp_adapter);
		// Starting in the middle lets the user page far in either direction.
		vp_data_pick.setCurrentItem(mid_num);
		vp_data_pick.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Mouth mouth = getMouth(position);
				tv_time.setText(mouth.year + "  /  " + mouth.mouth);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Returns the day count of a month, giving February 29 days in Gregorian leap years (divisible
	 * by 4 but not 100, or divisible by 400); a month outside 1 to 12 gives 0.
	 */
	private int getdays(int year, int month) {
		int days = 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
			break;
		case 2:
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				days = 29;
			} else
				days = 28;
			break;
		}
		return days;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:

			// Reports the last tapped day, or the constructor date if none was tapped.
			listener.OnOkClick(current_year, current_mouth, current_day);
			dismiss();
			break;
		case R.id.btn_qian:
			// Each page step is one month; this case goes back and the next case goes forward.
			vp_data_pick.setCurrentItem(vp_data_pick.getCurrentItem() - 1);
			break;
		case R.id.btn_hou:
			vp_data_pick.setCurrentItem(vp_data_pick.getCurrentItem() + 1);
			break;
		}
	}

	public interface OnOkClickListener {
		public void OnOkClick(int year, int mouth, int day);
	}

	/**
	 * One month's grid data: days holds a blank string for each weekday cell before day 1, then
	 * "1" up to the month length.
	 */
	class Mouth {
		public String time;
		public int year, mouth, firstday_week;
		public String[] days;

		Mouth(int year, int mouth) {
			this.time = year + "年" + mouth + "月";
			this.year = year;
			this.mouth = mouth;

			Calendar c = Calendar.getInstance();
			// Calendar months count from 0, hence mouth - 1.
			c.set(year, mouth - 1, 1);
			// Sunday gives 0, so a month starting on Wednesday (DAY_OF_WEEK 4) gets 3 blanks, and
			// with 31 days the array has 34 cells.
			this.firstday_week = c.get(Calendar.DAY_OF_WEEK) - 1;
			int day_mouth = getdays(year, mouth);

			this.days = new String[firstday_week + day_mouth];
			for (int i = 0; i < firstday_week + day_mouth; i++) {
				if (i < firstday_week) {
					days[i] = "";
				} else
					days[i] = (i - firstday_week + 1) + "";
			}
		}
	}

	/**
	 * Maps a pager position to its month by splitting the distance from mid_num into whole years
	 * and leftover months. Forward example: with start month 11, position mid_num + 3 gives 11 + 3
	 * = 14 > 12, so month 2 of the next year. Backward example: with start month 2, position
	 * mid_num - 3 fails 2 > 3, so month 12 - (3 - 2) = 11 of the previous year. With start month 3
	 * and offset 3 the result is month 12 of the previous year.
	 */
	private Mouth getMouth(int i) {
		int year = 0, mouth = 0;
		int year_off = Math.abs(mid_num - i) / 12;
		int mouth_off = Math.abs(mid_num - i) % 12;
		if (i > mid_num) {
			if (start_mouth + mouth_off > 12) {
				year = start_year + year_off + 1;
				mouth = start_mouth + mouth_off - 12;
			} else {
				year = start_year + year_off;
				mouth = start_mouth + mouth_off;
			}
		} else if (i == mid_num) {
			year = start_year;
			mouth = start_mouth;
		} else {
			if (start_mouth > mouth_off) {
				year = start_year - year_off;
				mouth = start_mouth - mouth_off;
			} else {
				year = start_year - year_off - 1;
				mouth = 12 - (mouth_off - start_mouth);
			}
		}
		return new Mouth(year, mouth);
	}

	private ViewPager vp_data_pick;
	private View pager[];
	private DataListAdapter vp_adapter;
	/**
	 * The one highlighted day cell, shared by DataGridAdapter and the day click listener.
	 */
	private TextView last_tv;

	class DataListAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A huge page count lets the user page through months almost without bound.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the reused view that served this position.
			container.removeView(pager[position % pager.length]);
		}

		public Object instantiateItem(ViewGroup container, final int position) {
			Mouth mouth = getMouth(position);
			// The same view serves positions 5 apart, so its grid adapter and click listener are
			// replaced here each time.
			View v = pager[position % pager.length];
			GridView grid_data = (GridView) v.findViewById(R.id.grid_data);
			grid_data.setAdapter(new DataGridAdapter(mouth.days, position));
			grid_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i,
						long l) {
					TextView tv = (TextView) view.findViewById(R.id.tv_day);
					// Blank padding cells carry empty text and are ignored.
					if (!TextUtils.isEmpty(tv.getText().toString())) {
						tv.setBackgroundResource(R.drawable.bg_dots_s);

						Mouth mouth = getMouth(position);
						DatePickDialog.this.current_mouth = mouth.mouth;
						DatePickDialog.this.current_year = mouth.year;
						DatePickDialog.this.current_day = Integer.parseInt(tv.getText().toString());

						// Only one day stays highlighted: the previously marked cell is reset
						// unless it is the cell just tapped.
						if (last_tv != null && last_tv != tv) {
							last_tv.setBackgroundColor(0xffffff);
						}
						last_tv = tv;
					}
				}
			});
			// A reused view may still be attached from its last position, and adding a view that
			// already has a parent throws.
			if (v.getParent() == null) {
				container.addView(v);
			}
			return v;
		}

	}

	/**
	 * Fills one month's grid; isTag is fixed when the adapter is built and marks the month that
	 * holds the selected date.
	 */
	class DataGridAdapter extends BaseAdapter {
		String[] day_text;
		boolean isTag = false;

		DataGridAdapter(String[] day_text, int position) {
			this.day_text = day_text;
			Mouth mouth = getMouth(position);
			if (current_year == mouth.year && current_mouth == mouth.mouth) {
				isTag = true;
			}
		}

		@Override
		public int getCount() {
			return day_text.length;
		}

		@Override
		public Object getItem(int position) {
			return day_text[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View v, ViewGroup g) {
			View view = View.inflate(context, R.layout.item_day, null);
			TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
			tv_day.setText(day_text[pos]);
			if (isTag) {
				// Highlights the selected day and records it as last_tv, so a later tap elsewhere
				// can clear it.
				if ((current_day + "").equals(day_text[pos])) {
					tv_day.setBackgroundResource(R.drawable.bg_dots_s);
					last_tv = tv_day;
				}
			}
			return view;
		}
	}
}
